package com.torrotra.security.v2.exceptions;

/**
 * Defines an exception that occurred while a key manager was being configured.
 */
public class KeyManagerConfigurationException extends Exception {
  /**
   * Defines an exception that occurred while a key manager was being configured.
   * @param message The message describing the exception.
   */
  public KeyManagerConfigurationException(String message) {
    super(message);
  }
  
  /**
   * Defines an exception that occurred while a key manager was being configured.
   * @param message The message describing the exception.
   * @param throwable Inner exception.
   */
  public KeyManagerConfigurationException(String message, Throwable throwable) {
    // Use this overload to keep the underlying failure reachable through getCause.
    super(message, throwable);
  }
}

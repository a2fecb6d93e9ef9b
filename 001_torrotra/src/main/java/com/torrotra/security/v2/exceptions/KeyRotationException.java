package com.torrotra.security.v2.exceptions;

/**
 * Defines an exception that occurred while a RESA server was being rotated.
 */
public class KeyRotationException extends Exception {
  /**
   * Defines an exception that occurred while a RESA server was being rotated.  
   * @param message The message describing the exception.
   */
  public KeyRotationException(String message) {
    // This constructor has no cause; use the two-argument form to keep one.
    super(message);
  }

  /**
   * Defines an exception that occurred while a RESA server was being rotated.  
   * @param message The message describing the exception.
   * @param cause The cause.
   */
  public KeyRotationException(String message, Throwable cause) {
    // The cause stays reachable through getCause.
    super(message, cause);
  }
}

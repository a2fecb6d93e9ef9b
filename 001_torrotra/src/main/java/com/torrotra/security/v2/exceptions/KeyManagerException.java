package com.torrotra.security.v2.exceptions;

/**
 * Defines an exception that occurred while a key manager was calculating something.
 */
public class KeyManagerException extends Exception {
  /**
   * Defines an exception that occurred while a key manager was calculating something.
   * @param message The message describing the exception.
   */
  public KeyManagerException(String message) {
    // This is checked and carries only a message, with no cause.
    super(message);
  }
}

package com.torrotra.security.v2.exceptions;

/**
 * Defines an error thrown if a ciphertext transport is deemed empty.
 *
 */
public class CiphertextTransportIsEmptyException extends Exception {
  /**
   * Defines a new instance of the {@link CiphertextTransportIsEmptyException} class.
   * @param message The message describing the exception.
   */
  public CiphertextTransportIsEmptyException(String message) {
    // This is checked and carries only a message, so no cause can be attached.
    super(message);
  }
}

package com.torrotra.security.v2.exceptions;

/**
 * Defines an error thrown if the version field of a CiphertextTransport is invalid in comparison with expected.
 */
public class CiphertextTransportVersionException extends Exception {
  /**
   * Defines a new instance of the {@link CiphertextTransportVersionException} class.
   * @param message The message describing the exception.
   */
  public CiphertextTransportVersionException(String message) {
    // This is checked and carries only a message, so no underlying cause is kept.
    super(message);
  }
}

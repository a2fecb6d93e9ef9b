package com.torrotra.security.v2.exceptions;

/**
 * Defines an exception that occurred during certificate authority operations.
 */
public class CertificateAuthorityException extends Exception {
  /**
   * Defines a new instance of the {@link CertificateAuthorityException} class.
   * @param message The message describing the exception.
   */
  public CertificateAuthorityException(String message) {
    // This is a checked exception that carries only a message and no cause.
    super(message);
  }
}

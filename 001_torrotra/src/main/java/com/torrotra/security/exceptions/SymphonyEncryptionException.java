package com.torrotra.security.exceptions;

/**
 * Thrown when an encryption, decryption or key wrapping operation fails.
 */
public class SymphonyEncryptionException extends Exception {

  public SymphonyEncryptionException(String message) {
    super(message);
  }

  public SymphonyEncryptionException(String message, Throwable cause) {
    super(message, cause);
  }

  public SymphonyEncryptionException(Throwable cause) {
    super(cause);
  }
}

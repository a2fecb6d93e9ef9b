package com.torrotra.security.exceptions;

/**
 * Thrown when a signature cannot be made or checked.
 */
public class SymphonySignatureException extends Exception {

  public SymphonySignatureException(String message) {
    super(message);
  }

  public SymphonySignatureException(Throwable cause) {
    super(cause);
  }
}

package com.torrotra.security.exceptions;

/**
 * Thrown when a certificate extension cannot be built.
 */
public class SymphonyExtensionException extends Exception {

  public SymphonyExtensionException(String message) {
    super(message);
  }

  public SymphonyExtensionException(Throwable cause) {
    super(cause);
  }
}

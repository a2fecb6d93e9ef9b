package com.torrotra.security.exceptions;

/**
 * Thrown when the native crypto library fails.
 */
public class SymphonyNativeException extends Exception {

  public SymphonyNativeException(String message) {
    super(message);
  }

  public SymphonyNativeException(Throwable cause) {
    super(cause);
  }
}

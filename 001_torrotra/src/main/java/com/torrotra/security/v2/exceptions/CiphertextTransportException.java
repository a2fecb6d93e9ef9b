package com.torrotra.security.v2.exceptions;

/**
 * Exception thrown if a CiphertextTransport fails to be serialized.
 */
public class CiphertextTransportException extends RuntimeException {
  /**
   * It is unchecked; getRawData wraps JSON serialization failures in it.
   */
  public CiphertextTransportException(String message, Throwable cause) {
    super(message, cause);
  }
}

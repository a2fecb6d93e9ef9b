package com.torrotra.security.exceptions;

/**
 * Thrown when a PEM string cannot be read.
 */
public class SymphonyPEMFormatException extends Exception {

  public SymphonyPEMFormatException(String message) {
    super(message);
  }

  public SymphonyPEMFormatException(Throwable cause) {
    super(cause);
  }
}

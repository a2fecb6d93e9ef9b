package com.torrotra.security.exceptions;

/**
 * Thrown when data does not have the expected form.
 */
public class InvalidDataException extends Exception {

  public InvalidDataException(String message) {
    super(message);
  }

  public InvalidDataException(Throwable cause) {
    super(cause);
  }
}

package com.torrotra.security.v2.exceptions;

/**
 * Thrown when data does not have the expected form.
 */
public class InvalidDataException extends Exception {

  public InvalidDataException(String message) {
    super(message);
  }
}

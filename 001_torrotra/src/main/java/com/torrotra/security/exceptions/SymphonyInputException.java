package com.torrotra.security.exceptions;

/**
 * Thrown when the input handed to a crypto operation is invalid.
 */
public class SymphonyInputException extends Exception {

  public SymphonyInputException(String message) {
    super(message);
  }
}

package com.torrotra.security.v2.exception;

/**
 * Exception for dates in the wrong format
 */
public class WrongDateFormatException extends Exception {
  /**
   * Constructor
   * @param message Message from the exception.
   */
  public WrongDateFormatException(final String message) {
    // A checked exception, so callers that parse dates must handle or declare it.
    super(message);
  }
}

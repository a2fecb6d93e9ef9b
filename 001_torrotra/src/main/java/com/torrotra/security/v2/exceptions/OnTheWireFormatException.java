package com.torrotra.security.v2.exceptions;

/**
 * It extends Throwable rather than Exception, so catch (Exception) does not catch it.
 */
public class OnTheWireFormatException extends Throwable {
  /**
   * Defines a new instance of the {@link OnTheWireFormatException} class.
   * @param message The message describing the exception.
   */
  public OnTheWireFormatException(String message) {
    super(message);
  }
}

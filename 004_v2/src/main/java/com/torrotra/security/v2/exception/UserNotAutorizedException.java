package com.torrotra.security.v2.exception;

import com.torrotra.security.v2.exceptions.KeyStoreException;

/**
 * Exception for when a user is not authorized for something
 */
public class UserNotAutorizedException extends KeyStoreException {
  /**
   * Constructor
   * @param message Message from the exception.
   */
  public UserNotAutorizedException(final String message) {
    // Carries only a message, so put what was refused in the text.
    super(message);
  }
}

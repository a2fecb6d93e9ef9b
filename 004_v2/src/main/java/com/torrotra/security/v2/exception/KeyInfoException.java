package com.torrotra.security.v2.exception;

import com.torrotra.security.v2.exceptions.KeyStoreException;

/**
 * Exception thrown when a requested key or IV is not found
 */
public class KeyInfoException  extends KeyStoreException {
  /**
   * Constructor
   * @param message Message from the exception.
   */
  public KeyInfoException(final String message) {
    // Carries only a message; no underlying cause is chained.
    super(message);
  }
}

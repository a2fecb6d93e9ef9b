package com.torrotra.security.v2.exception;

import com.torrotra.security.v2.exceptions.KeyStoreException;

/**
 * Exception thrown from issue with a wrapped object or null key object
 */
public class WrappedKeyException extends KeyStoreException {
  /**
   * Constructor
   * @param e Exception thrown elsewhere that is being re-thrown here.
   */
  public WrappedKeyException(final Throwable e) {
    // Re-throws the underlying failure as a KeyStoreException subtype, keeping it as the cause.
    super(e);
  }

  /**
   * Constructor
   * @param message Message from the exception.
   */
  public WrappedKeyException(final String message) {
    // For failures that have no underlying exception to chain.
    super(message);
  }

}

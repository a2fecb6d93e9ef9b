/*
 * A KeyStoreException subtype built either from a message or by wrapping an underlying cause.
 */
package com.torrotra.security.exception;

import com.torrotra.security.exceptions.KeyStoreException;

public class WrappedKeyException extends KeyStoreException {
  public WrappedKeyException(Throwable e) {
    super(e);
  }

  public WrappedKeyException(String s) {
    super(s);
  }
}

package com.torrotra.security.v2.exceptions;

/**
 * Thrown by the key store; the project's own type, not java.security.KeyStoreException.
 */
public class KeyStoreException extends Exception {

  public KeyStoreException(String message) {
    super(message);
  }

  public KeyStoreException(Throwable cause) {
    super(cause);
  }
}

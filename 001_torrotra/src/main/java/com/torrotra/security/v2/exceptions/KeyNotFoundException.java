package com.torrotra.security.v2.exceptions;

/**
 * Exception to be thrown when the key is not found in the keystore provided.
 */
public class KeyNotFoundException extends KeyStoreException {
  /**
   * It extends KeyStoreException, so handlers for that type also catch it.
   */
  public KeyNotFoundException(String message) {
    super(message);
  }
}

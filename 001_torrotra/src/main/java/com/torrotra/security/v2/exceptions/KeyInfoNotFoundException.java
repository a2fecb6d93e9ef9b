/*
 * Checked exception that carries only a message when key information is not found.
 */
package com.torrotra.security.v2.exceptions;

public class KeyInfoNotFoundException extends Exception {
  public KeyInfoNotFoundException(String message) {
    super(message);
  }
}

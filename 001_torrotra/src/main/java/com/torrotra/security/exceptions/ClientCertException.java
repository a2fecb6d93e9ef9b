package com.torrotra.security.exceptions;

/**
 * Thrown when a client certificate is missing or invalid.
 */
public class ClientCertException extends Exception {

  public ClientCertException(String message) {
    super(message);
  }
}

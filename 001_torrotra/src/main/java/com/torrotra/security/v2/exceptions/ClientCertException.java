package com.torrotra.security.v2.exceptions;

/**
 * Thrown when a client certificate is missing or invalid.
 */
public class ClientCertException extends Exception {

  public ClientCertException(String message) {
    super(message);
  }
}

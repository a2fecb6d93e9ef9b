package com.torrotra.security.v2.exceptions;

/**
 * Defines an exception thrown when a key derivation algorithm is not supported.
 */
public class UnsupportedKeyDerivationAlgorithmException extends Exception {
  /**
   * Defines a new instance of the {@link UnsupportedKeyDerivationAlgorithmException} class.  
   * @param message The message describing the exception.
   */
  public UnsupportedKeyDerivationAlgorithmException(String message) {
    // This is checked and carries only a message, with no cause.
    super(message);
  }
}

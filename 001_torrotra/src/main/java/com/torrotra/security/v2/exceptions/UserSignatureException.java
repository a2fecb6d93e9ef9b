package com.torrotra.security.v2.exceptions;

/**
 * Defines an exception to be thrown when a signature for the user can't be verified.
 */
public class UserSignatureException extends Exception {
  /**
   * The UID is fixed so that serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = -8934147119461881655L;

  /**
   * Defines a new instance of the {@link UserSignatureException} class.
   * @param message The exception details.
   */
  public UserSignatureException(String message) {
    super(message);
  }
}

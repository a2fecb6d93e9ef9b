package com.torrotra.security.v2.exception;

/**
 * Security Library Exception over instances of NetworkManager
 */

public class NetworkManagerException extends Exception {

  /**
   * Exception with reason
   * @param failedReason why the exception was thrown
   */
  public NetworkManagerException(final Throwable failedReason) {
    // Throwable sets the detail message to the cause's toString().
    super(failedReason);
  }

  /**
   * Exception with message
   * @param msg message
   */
  public NetworkManagerException(final String msg) {
    super(msg);
  }

  /**
   * Exception with message and reason
   * @param msg message
   * @param failedReason why the exception is thrown
   */
  public NetworkManagerException(final String msg, final Throwable failedReason) {
    // Keeps both the caller's message and the original cause in the stack trace.
    super(msg, failedReason);
  }

}

/*
 * Checked exception for hardware security module failures, built from either a message or a cause.
 */
package com.torrotra.security.exceptions;

/**
 * Thrown when the HSM fails.
 */
public class SymphonyHSMException extends Exception {

  public SymphonyHSMException(String message) {
    super(message);
  }

  public SymphonyHSMException(Throwable cause) {
    super(cause);
  }
}

/*
 * Declares an unchecked exception with only the implicit no-argument constructor.
 */
package com.torrotra.security.hsm.soft.exceptions;

public class CryptoProviderAlreadyExistsException extends RuntimeException {
}

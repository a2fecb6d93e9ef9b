/*
 * Unchecked marker exception with no fields and only the default constructor.
 */
package com.torrotra.security.v2.hsm.soft.exceptions;

public class CryptoProviderAlreadyExistsException extends RuntimeException {

}

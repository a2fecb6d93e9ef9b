package com.torrotra.security.clientsdk.client;

/**
 * Unchecked, thrown when a client cannot log in with its auth method.
 */
public class UnauthorizedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message) {
        super(message);
    }

    public UnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Exception type under KeyStoreException that carries only a message and passes it straight to the
 * parent.
 */
package com.torrotra.security.v2.exception;

import com.torrotra.security.v2.exceptions.KeyStoreException;

public class UnknownException extends KeyStoreException {

    public UnknownException(String message) {
        super(message);
    }

}

/*
 * A KeyStoreException subtype built from a message only.
 */
package com.torrotra.security.exception;

import com.torrotra.security.exceptions.KeyStoreException;

public class UnknownException extends KeyStoreException {

    public UnknownException(String s) {
        super(s);
    }
}

/*
 * A KeyStoreException subtype for key info errors, built from a message only.
 */
package com.torrotra.security.exception;

import com.torrotra.security.exceptions.KeyStoreException;

public class KeyInfoException extends KeyStoreException {

    public KeyInfoException(String s) {
        super(s);
    }
}

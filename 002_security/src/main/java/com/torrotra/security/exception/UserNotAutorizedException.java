/*
 * A KeyStoreException subtype for an unauthorized user, built from a message.
 */
package com.torrotra.security.exception;

import com.torrotra.security.exceptions.KeyStoreException;

public class UserNotAutorizedException extends KeyStoreException {

    public UserNotAutorizedException(String s) {
        super(s);
    }
}

/*
 * Checked exception signalling that a client authentication step failed, carrying a message, a
 * cause, or both.
 */
package com.torrotra.security.clientsdk.client;

@SuppressWarnings("nls")
public class ClientAuthenticatorException extends Exception {

    private static final long serialVersionUID = -4950839410224838787L;

    public ClientAuthenticatorException(String msg) {
        super(msg);
    }

    public ClientAuthenticatorException(Exception e) {
        super(e);
    }

    public ClientAuthenticatorException(String msg, Exception e) {
        super(msg, e);
    }

}

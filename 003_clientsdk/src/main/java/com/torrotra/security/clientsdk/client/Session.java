/*
 * Immutable pair of a session key and an optional CSRF token; the one-argument constructor leaves
 * the token null, so callers must allow for its absence.
 */
package com.torrotra.security.clientsdk.client;

public class Session {

    private final String sKey;
    private final String csrfToken;

    public Session(String sKey) {
        this.sKey = sKey;
        this.csrfToken = null;
    }

    public Session(String sKey, String csrfToken) {
        this.sKey = sKey;
        this.csrfToken = csrfToken;
    }

    public String getSKey() {
        return sKey;
    }

    public String getCsrfToken() {
        return csrfToken;
    }
}

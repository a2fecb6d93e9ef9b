/*
 * Immutable wrapper around a single wrapped key byte array, stored and returned as given with no
 * validation.
 */
package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedEntityKey {
    private final byte[] wrappedKey;

    public AESWrappedEntityKey(byte[] wrappedKey) {
        this.wrappedKey = wrappedKey;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }
}

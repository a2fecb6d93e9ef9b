/*
 * Immutable holder that pairs a key's bytes with its string key ID and the key-derivation version
 * it was produced with.
 */
package com.torrotra.security.model;

import com.torrotra.security.model.metadata.KDFVersion;

public class WrappedKeyAndKeyId {
    private final byte[] key;
    private final String keyId;
    private final KDFVersion kdfVersion;

    public WrappedKeyAndKeyId(String keyId, KDFVersion kdfVersion, byte[] key) {
        this.keyId = keyId;
        this.key = key;
        this.kdfVersion = kdfVersion;
    }

    public byte[] getKey() {
        return key;
    }

    public String getKeyId() {
        return keyId;
    }

    public KDFVersion getKdfVersion() {
        return kdfVersion;
    }

    /**
     * Casts the enum's numeric version, 0 or 1, to a byte; a null kdfVersion throws
     * NullPointerException.
     */
    public byte getKdfVersionAsByte() {
        return (byte)kdfVersion.get();
    }
}

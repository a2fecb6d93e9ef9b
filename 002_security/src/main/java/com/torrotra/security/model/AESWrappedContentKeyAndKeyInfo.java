/*
 * Adds a string key id and an optional KDF version to a wrapped content key. There is one
 * constructor for each parent form: one with a relay signature, and one without, which leaves the
 * signature null. The two extra fields are stored unchecked, while the thread id length and null
 * rules come from the parent.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.exception.WrappedKeyException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedContentKeyAndKeyInfo extends AESWrappedContentKey {
    private String keyId;
    private Byte kdfVersion;

    public AESWrappedContentKeyAndKeyInfo(Long userId, long rotationId, byte[] threadId, int version, byte[] wrappedKey,
                    byte[] relaySignature, String keyId, Byte kdfVersion) throws WrappedKeyException {
        super(userId, rotationId, threadId, version, wrappedKey, relaySignature);
        this.keyId = keyId;
        this.kdfVersion = kdfVersion;
    }

    public AESWrappedContentKeyAndKeyInfo(Long userId, long rotationId, byte[] threadId, int version, byte[] wrappedKey,
                    String keyId, Byte kdfVersion) throws WrappedKeyException {
        super(userId, rotationId, threadId, version, wrappedKey);
        this.keyId = keyId;
        this.kdfVersion = kdfVersion;
    }

    public String getKeyId() {
        return keyId;
    }


    public Byte getKdfVersion() {
        return kdfVersion;
    }

    @JsonIgnore
    @Override
    public String toString() {
        // Appends keyId and kdfVersion to the parent's text, so key bytes stay out of this output
        // as well.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", keyId: ").append(keyId);
        sb.append(", kdfVersion: ").append(kdfVersion);
        return sb.toString();
    }
}

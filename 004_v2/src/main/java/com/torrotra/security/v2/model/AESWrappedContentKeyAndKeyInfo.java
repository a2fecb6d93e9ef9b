/*
 * Adds a key id string and a KDF version to the wrapped content key. Both constructors run the
 * superclass threadId checks first. The two extra fields take no part in equals or hashCode, so
 * two instances that differ only in keyId or kdfVersion compare equal.
 */
package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.exception.WrappedKeyException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedContentKeyAndKeyInfo extends AESWrappedContentKey {

    private final String keyId;
    private final Byte kdfVersion;

    public AESWrappedContentKeyAndKeyInfo(Long userId, long rotationId, byte[] threadId, int version,
                                          byte[] wrappedKey, byte[] relaySignature, String keyId, Byte kdfVersion) throws WrappedKeyException {
        super(userId, rotationId, threadId, version, wrappedKey, relaySignature);
        this.keyId = keyId;
        this.kdfVersion = kdfVersion;
    }

    public AESWrappedContentKeyAndKeyInfo(Long userId, long rotationId, byte[] threadId, int version,
                                          byte[] wrappedKey, String keyId, Byte kdfVersion) throws WrappedKeyException {
        // userId.longValue() throws NullPointerException when userId is null, and the value is
        // then boxed back into the superclass's Long field.
        super(userId.longValue(), rotationId, threadId, version, wrappedKey);
        this.keyId = keyId;
        this.kdfVersion = kdfVersion;
    }

    @Override
    @JsonIgnore
    public String toString() {
        // Appends keyId and kdfVersion to the superclass text, so the key bytes stay out of the
        // output.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", keyId: ").append(keyId);
        sb.append(", kdfVersion: ").append(kdfVersion);
        return sb.toString();
    }

    public String getKeyId() {
        return keyId;
    }

    public Byte getKdfVersion() {
        return kdfVersion;
    }
}

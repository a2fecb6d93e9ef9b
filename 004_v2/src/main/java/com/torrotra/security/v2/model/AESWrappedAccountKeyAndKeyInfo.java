/*
 * Extends the wrapped account key with a key id and a KDF version, both stored as given and
 * exposed through Lombok getters. The shorter constructor leaves the wrapping-key fingerprint
 * null.
 */
package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;

import org.apache.commons.codec.binary.Base64;

@Getter
@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedAccountKeyAndKeyInfo extends AESWrappedAccountKey {
    private final byte[] keyId;
    /**
     * Boxed, so it can hold null, in which case toString prints "null".
     */
    private final Byte kdfVersion;
    
    public AESWrappedAccountKeyAndKeyInfo(long userId, long rotationId, byte[] wrappedKey, byte[] wrappingKeyFingerprint, 
            byte[] keyId, Byte kdfVersion) {
        super(userId, rotationId, wrappedKey, wrappingKeyFingerprint);
        this.keyId = keyId;
        this.kdfVersion = kdfVersion;
    }
    
    /**
     * Delegates to the full constructor with a null wrapping-key fingerprint.
     */
    public AESWrappedAccountKeyAndKeyInfo(long userId, long rotationId, byte[] wrappedKey, byte[] keyId, Byte kdfVersion) {
        this(userId, rotationId, wrappedKey, null, keyId, kdfVersion);
    }
    
    @Override
    @JsonIgnore
    public String toString() {
        // The inherited fields are read through the superclass getters because they are private
        // there.
        return "AESWrappedAccountKeyAndKeyInfo{" +
                "keyId=" + Base64.encodeBase64String(keyId) +
                ", kdfVersion=" + kdfVersion +
                ", userId=" + getUserId() +
                ", rotationId=" + getRotationId() +
                ", version=" + getKdfVersion() +
                ", wrappedKey=" + Base64.encodeBase64String(getWrappedKey()) +
                ", wrappingKeyFingerprint=" + Base64.encodeBase64String(getWrappingKeyFingerprint()) +
                '}';
    }
}

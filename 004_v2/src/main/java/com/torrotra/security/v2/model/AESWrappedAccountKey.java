/*
 * Immutable holder for an account key in wrapped form, tagged with the owning user id, a rotation
 * id and an optional fingerprint of the wrapping key. Lombok @Getter generates one accessor per
 * field, and toString prints the byte arrays as Base64.
 */
package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.model.metadata.AESWrappedAccountKeyIdentifier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Getter;

import org.apache.commons.codec.binary.Base64;

@Getter
@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedAccountKey {
    private final long userId;
    private final long rotationId;

    /**
     * Null when the object is built through the three-argument constructor, which passes null
     * here.
     */
    @Nullable
    private final byte[] wrappingKeyFingerprint;

    private final byte[] wrappedKey;

    public AESWrappedAccountKey(long userId, long rotationId, @Nonnull byte[] wrappedKey,
                                @Nullable byte[] wrappingKeyFingerprint) {
        this.wrappedKey = wrappedKey;
        this.userId = userId;
        this.rotationId = rotationId;
        this.wrappingKeyFingerprint = wrappingKeyFingerprint;
    }

    public AESWrappedAccountKey(long userId, long rotationId, byte[] wrappedKey) {
        this(userId, rotationId, wrappedKey, null);
    }

    /**
     * Takes the user id, rotation id and fingerprint from the identifier, so the result matches
     * the four-argument form called with the identifier's values.
     */
    public AESWrappedAccountKey(AESWrappedAccountKeyIdentifier keyIdentifier, @Nonnull byte[] wrappedKey) {
        this.wrappedKey = wrappedKey;
        this.userId = keyIdentifier.getUserId();
        this.rotationId = keyIdentifier.getRotationId();
        this.wrappingKeyFingerprint = keyIdentifier.getWrappingKeyFingerprint();
    }

    @Override
    @JsonIgnore
    public String toString() {
        // The arrays are shown as Base64 text instead of the default array identity string.
        return "AESWrappedAccountKey{" +
                "userId=" + userId +
                ", rotationId=" + rotationId +
                ", wrappedKey=" + Base64.encodeBase64String(wrappedKey) +
                ", wrappingKeyFingerprint=" + Base64.encodeBase64String(wrappingKeyFingerprint) +
                '}';
    }
}

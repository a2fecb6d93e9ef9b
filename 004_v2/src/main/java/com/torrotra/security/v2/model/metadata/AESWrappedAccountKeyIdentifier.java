package com.torrotra.security.v2.model.metadata;

import java.util.Arrays;
import java.util.Objects;

import lombok.Generated;

import org.apache.commons.codec.binary.Base64;

/**
 * Identifies an AES-wrapped V2 account key by user, rotation and wrapping key fingerprint.
 */
@Deprecated
@Generated
public class AESWrappedAccountKeyIdentifier extends DerivedAccountKeyIdentifier {

    private final byte[] wrappingKeyFingerprint;

    public AESWrappedAccountKeyIdentifier(long userId, long rotationId, byte[] wrappingKeyFingerprint) {
        super(userId, rotationId);
        this.wrappingKeyFingerprint = wrappingKeyFingerprint;
    }

    public AESWrappedAccountKeyIdentifier(long userId, long rotationId) {
        this(userId, rotationId, null);
    }

    public AESWrappedAccountKeyIdentifier(DerivedAccountKeyIdentifier derivedAccountKeyIdentifier, byte[] wrappingKeyFingerprint) {
        this(derivedAccountKeyIdentifier.getUserId(), derivedAccountKeyIdentifier.getRotationId(), wrappingKeyFingerprint);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        AESWrappedAccountKeyIdentifier that = (AESWrappedAccountKeyIdentifier)obj;
        return this.userId == that.userId && this.rotationId == that.rotationId && this.version == that.version
            && Arrays.equals(this.wrappingKeyFingerprint, that.wrappingKeyFingerprint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, rotationId, version, Arrays.hashCode(wrappingKeyFingerprint));
    }

    @Override
    public String toString() {
        return "AESWrappedAccountKeyIdentifier{" + ", userId=" + userId + ", hashCode=" + hashCode + ", rotationId="
            + rotationId + ", version=" + version + ", wrappingKeyFingerprint="
            + Base64.encodeBase64String(wrappingKeyFingerprint) + "}";
    }

    /**
     * Gets the wrapping key fingerprint.
     * @return wrappingKeyFingerprint
     */
    public byte[] getWrappingKeyFingerprint() {
        return wrappingKeyFingerprint;
    }
}

/*
 * Extends the user, rotation and version identity with a certificate ID, and redefines equality
 * and hashing so that all four fields must match. Only exact instances of this class compare
 * equal, so it never equals a plain DerivedAccountKeyIdentifier.
 */
package com.torrotra.security.model.metadata;

import java.util.Objects;

public class AESWrappedAccountKeyIdentifier extends DerivedAccountKeyIdentifier {

    private long certificateId;

    /**
     * Private, so only this class or reflection can call it; every field gets the sentinel -1.
     */
    private AESWrappedAccountKeyIdentifier() {
        super(-1, -1, -1);
        certificateId = -1;
    }

    public AESWrappedAccountKeyIdentifier(long userId, long rotationId, int version, long certificateId) {
        super(userId, rotationId, version);
        this.certificateId = certificateId;
    }

    public AESWrappedAccountKeyIdentifier(DerivedAccountKeyIdentifier derivedAccountKeyIdentifier, long certificateId) {
        super(derivedAccountKeyIdentifier.getUserId(), derivedAccountKeyIdentifier.getRotationId(), derivedAccountKeyIdentifier.getVersion());
        this.certificateId = certificateId;

    }

    /**
     * Compares the fields directly instead of calling the parent's equals, which would ignore
     * certificateId.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AESWrappedAccountKeyIdentifier that = (AESWrappedAccountKeyIdentifier) obj;
        return userId == that.userId &&
                rotationId == that.rotationId &&
                version == that.version &&
                certificateId == that.certificateId;
    }

    /**
     * Recomputed on each call from all four fields rather than taken from the parent's cached
     * hash, which leaves out certificateId.
     */
    @Override
    public int hashCode() {
        return Objects.hash(userId, rotationId, version, certificateId);
    }

    public long getCertificateId() {
        return certificateId;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder(" AESWrappedAccountKeyIdentifier{");
        sb.append("userId=").append(userId).append(",rotationId=").append(rotationId);
        sb.append(",version=").append(version);
        sb.append(",certificateId=").append(certificateId).append('}');

        return sb.toString();
    }
}

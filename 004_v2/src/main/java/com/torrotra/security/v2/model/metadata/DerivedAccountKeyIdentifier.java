package com.torrotra.security.v2.model.metadata;

import java.util.Objects;

/**
 * Identifies a derived account key by user ID and rotation ID. The hash code is computed once at construction.
 */
@Deprecated
public class DerivedAccountKeyIdentifier extends DerivedKeyIdentifier {

    long userId;
    /**
     * Computed once at construction. The fields are non-final, so a later change to userId,
     * rotationId or version leaves hashCode stale.
     */
    int hashCode;

    public DerivedAccountKeyIdentifier(long userId, long rotationId) {
        // This constructor always uses version 1.
        super(rotationId, 1);
        this.userId = userId;
        this.hashCode = Objects.hash(this.userId, this.rotationId, this.version);
    }

    /**
     * Deserialization-only constructor.
     */
    private DerivedAccountKeyIdentifier() {
        // Leaves every field at zero, including the cached hash, until something sets them.
        super();
    }

    @Override
    public String toString() {
        return "DerivedAccountKeyIdentifier{" + "userId=" + userId + ",rotationId=" + rotationId + ",version="
            + version + "}";
    }

    @Override
    public boolean equals(Object obj) {
        // Only the same class matches, as in AESWrappedAccountKeyIdentifier, which also compares
        // the fingerprint.
        if (obj != null && getClass() == obj.getClass()) {
            DerivedAccountKeyIdentifier other = (DerivedAccountKeyIdentifier)obj;
            return this.userId == other.userId && this.rotationId == other.rotationId
                    && this.version == other.version;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * Gets the user ID.
     * @return userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Gets the hash code value.
     * @return hashCode
     */
    public int getHashCode() {
        return hashCode;
    }
}

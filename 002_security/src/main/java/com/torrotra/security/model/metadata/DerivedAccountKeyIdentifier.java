/*
 * Identifies an account-derived key by user, rotation and version. All fields are final and the
 * hash is computed once in the constructor, so an instance's hash never changes while it sits in a
 * map.
 */
package com.torrotra.security.model.metadata;

import java.util.Objects;

public class DerivedAccountKeyIdentifier extends DerivedKeyIdentifer {

    final long userId;
    /**
     * Cached hash of userId, rotationId and version; it stays valid because all three are final.
     */
    final int hashCode;

    /**
     * The parent constructor sets rotationId and version to -1 before this body runs, so the
     * cached hash covers (-1, -1, -1).
     */
    private DerivedAccountKeyIdentifier() {
        super(-1,-1);
        userId = -1;
        hashCode = Objects.hash(userId, rotationId, version);
    }

    public DerivedAccountKeyIdentifier(long userId, long rotationId, int version) {
        super(rotationId, version);
        this.userId = userId;
        this.hashCode = Objects.hash(userId, rotationId, version);
    }

    public long getUserId() {
        return userId;
    }

    public String toString() {
        return "DerivedAccountKeyIdentifier{userId=" + userId + ",rotationId=" + rotationId + ",version=" + version + '}';
    }

    @Override
    public boolean equals(Object obj) {

        // Only the same class matches, so a subclass that adds certificateId never equals a base
        // identifier, in either direction.
        if (obj != null && getClass() == obj.getClass()) {
            DerivedAccountKeyIdentifier other = (DerivedAccountKeyIdentifier) obj;
            return (userId == other.userId &&
                    rotationId == other.rotationId &&
                    version == other.version);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}

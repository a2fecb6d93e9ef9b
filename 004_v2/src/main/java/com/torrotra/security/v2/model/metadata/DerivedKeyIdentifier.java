/*
 * Base for derived key identifiers, holding a rotation ID and a version that subclasses set
 * through the protected constructors and that equals and hashCode compare.
 */
package com.torrotra.security.v2.model.metadata;

/**
 * Identifies a derived key by rotation ID and version.
 */
public abstract class DerivedKeyIdentifier {

    long rotationId;

    int version;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DerivedKeyIdentifier)) {
            return false;
        }

        DerivedKeyIdentifier that = (DerivedKeyIdentifier) o;

        if (getRotationId() != that.getRotationId()) {
            return false;
        }
        return getVersion() == that.getVersion();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit rotation ID into an int by XORing its halves: rotationId 2^32+3 gives
        // 1^3 = 2, and with version 2 the result is 31*2+2 = 64.
        int result = (int) (getRotationId() ^ (getRotationId() >>> 32));
        result = 31 * result + getVersion();
        return result;
    }

    public long getRotationId() {
        return rotationId;
    }

    public int getVersion() {
        return version;
    }

    /**
     * No-arg constructor for deserialization
     */
    protected DerivedKeyIdentifier() {}

    /**
     * Explicit constructor
     * @param rotationId {@link #rotationId}
     * @param version {@link #version}
     */
    protected DerivedKeyIdentifier(long rotationId, int version) {
        this.rotationId = rotationId;
        this.version = version;
    }
}

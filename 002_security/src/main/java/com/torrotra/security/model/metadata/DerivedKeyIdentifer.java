/*
 * Abstract base holding a rotation ID and version, with equality and hashing over just those two
 * fields; subclasses add an owner field and extend or replace both.
 */
package com.torrotra.security.model.metadata;

public abstract class DerivedKeyIdentifer {

    final long rotationId;
    final int version;

    private DerivedKeyIdentifer() {
        rotationId = -1;
        version = -1;
    }

    public DerivedKeyIdentifer(long rotationId, int version) {
        this.rotationId = rotationId;
        this.version = version;
    }

    public long getRotationId() {
        return rotationId;
    }
    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DerivedKeyIdentifer)) return false;

        DerivedKeyIdentifer that = (DerivedKeyIdentifer) o;

        if (getRotationId() != that.getRotationId()) return false;
        return getVersion() == that.getVersion();
    }

    /**
     * Folds the long rotation ID into an int by XORing its high and low halves, then mixes in the
     * version; rotationId 5 and version 2 give 31 times 5 plus 2, which is 157.
     */
    @Override
    public int hashCode() {
        int result = (int) (getRotationId() ^ (getRotationId() >>> 32));
        result = 31 * result + getVersion();
        return result;
    }
}

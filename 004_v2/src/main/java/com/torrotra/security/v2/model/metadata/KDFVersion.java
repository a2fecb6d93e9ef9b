package com.torrotra.security.v2.model.metadata;

import com.torrotra.security.v2.exception.WrappedKeyException;

/**
 * Methods of key derivation.
 */
public enum KDFVersion {
    /**
     * These numbers are what getKDFVersion reads back from persisted bytes. Renumbering would
     * misread stored values.
     */
    SHA256(0),
    NIST_800_108_AES_CMAC_COUNTERMODE(1);

    private final int version;

    public int get() { return version; }

    @Override
    public String toString() {
        return "KDFVersion{" +
                "version=" + version +
                '}';
    }

    public byte getByte() {
        // The narrowing cast loses nothing because both versions, 0 and 1, fit in a byte.
        return (byte) version;
    }

    KDFVersion(int version) {
        this.version = version;
    }

    /**
     * Returns a KDFVersion from a provided Byte. This can be used to unmarshall a persisted
     * KDF version.
     * @param kdfVersion Byte KDF version
     * @return KDFVersion, or null if kdfVersion is null
     * @throws WrappedKeyException If unknown KDF version is provided
     */
    public static KDFVersion getKDFVersion(Byte kdfVersion) throws WrappedKeyException {
        // A null input yields null rather than an exception, so callers must handle an absent
        // version.
        if (kdfVersion == null) return null;

        // Only 0 and 1 map to a value. Any other byte, such as 2 or -1, throws
        // WrappedKeyException.
        int kdfInt = kdfVersion.intValue();
        if (kdfInt == 0) {
            return SHA256;
        } else if(kdfInt == 1) {
            return NIST_800_108_AES_CMAC_COUNTERMODE;
        } else {
            throw new WrappedKeyException("Unknown KDFVersion of " + kdfInt);
        }
    }
}

/*
 * Lists the supported key-derivation functions, each tied to the numeric code stored as a single
 * byte; getKDFVersion maps a stored byte back to its constant.
 */
package com.torrotra.security.model.metadata;

import com.torrotra.security.exception.WrappedKeyException;

public enum KDFVersion {
    SHA256(0),
    NIST_800_108_AES_CMAC_COUNTERMODE(1);

    private int version;

    public int get() {
        return this.version;
    }

    private KDFVersion(int version) {
        this.version = version;
    }

    public String toString() {
        return "KDFVersion{" +
                "version=" + this.version +
                '}';
    }

    public byte getByte() {
        return (byte)this.version;
    }

    /**
     * A null input gives null rather than an error, and any code other than 0 or 1, such as 2,
     * throws WrappedKeyException.
     */
    public static KDFVersion getKDFVersion(Byte kdfVersion) throws WrappedKeyException{
        if(kdfVersion == null) {
            return null;
        }

        int kdfInt = kdfVersion.intValue();

        if(kdfInt == 0) {
            return SHA256;
        } else if(kdfInt == 1) {
            return NIST_800_108_AES_CMAC_COUNTERMODE;
        } else {
            throw new WrappedKeyException("Unknown KDFVersion of " + kdfInt);
        }
    }
}

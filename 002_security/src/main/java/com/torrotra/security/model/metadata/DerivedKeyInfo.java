/*
 * Generic holder for any derived key identifier with its identity bytes and KDF version, exposed
 * as public final fields instead of getters.
 */
package com.torrotra.security.model.metadata;

import org.apache.commons.codec.binary.Base64;

public class DerivedKeyInfo {
    public final DerivedKeyIdentifer derivedKeyIdentifer;
    public final byte[] keyIdentity;
    public final KDFVersion kdfVersion;

    private DerivedKeyInfo() {
        this.derivedKeyIdentifer = null;
        this.keyIdentity = null;
        this.kdfVersion = null;
    }

    public DerivedKeyInfo(DerivedKeyIdentifer derivedKeyIdentifer, byte[] keyIdentity, KDFVersion kdfVersion) {
        this.derivedKeyIdentifer = derivedKeyIdentifer;
        this.keyIdentity = keyIdentity;
        this.kdfVersion = kdfVersion;
    }

    /**
     * Each part is null-checked, so an instance from the private constructor prints "null" for all
     * three; the identity bytes appear as Base64.
     */
    public String toString() {
        return "DerivedKeyInfo{" +
                "derivedKeyIdentifer=" + (derivedKeyIdentifer != null ? derivedKeyIdentifer.toString() : "null") +
                ", keyIdentity=" + (keyIdentity != null ? Base64.encodeBase64String(keyIdentity) : "null") +
                ", kdfVersion=" + (kdfVersion != null ? kdfVersion.toString() : "null") +
                '}';
    }
}

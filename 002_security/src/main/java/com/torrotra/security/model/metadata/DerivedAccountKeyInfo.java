/*
 * Immutable bundle of an account key identifier, the key's identity bytes and its KDF version. The
 * public constructor accepts null for any field. toString handles each null separately and prints
 * the identity bytes as Base64.
 */
package com.torrotra.security.model.metadata;

import org.apache.commons.codec.binary.Base64;

public class DerivedAccountKeyInfo {
    private final DerivedAccountKeyIdentifier  derivedAccountKeyIdentifier;
    private final byte[] keyIdentity;
    private final KDFVersion kdfVersion;

    /**
     * Private and sets every field to null; only this class or reflection can call it.
     */
    private DerivedAccountKeyInfo() {
        this.derivedAccountKeyIdentifier = null;
        this.keyIdentity = null;
        this.kdfVersion = null;
    }

    public byte[] getKeyIdentity() {
        return keyIdentity;
    }

    public KDFVersion getKdfVersion() {
        return kdfVersion;
    }

    public DerivedAccountKeyIdentifier getDerivedAccountKeyIdentifer() {
        return derivedAccountKeyIdentifier;
    }

    /**
     * The array reference is stored as given, so any later change the caller makes to keyIdentity
     * shows through getKeyIdentity.
     */
    public DerivedAccountKeyInfo(DerivedAccountKeyIdentifier derivedAccountKeyIdentifier, byte[] keyIdentity, KDFVersion kdfVersion) {
        this.derivedAccountKeyIdentifier = derivedAccountKeyIdentifier;
        this.keyIdentity = keyIdentity;
        this.kdfVersion = kdfVersion;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DerivedAccountKeyInfo{ ");
        sb.append("derivedAccountKeyIdentifer=").append(derivedAccountKeyIdentifier != null ? derivedAccountKeyIdentifier.toString() : "null");
        // Base64 makes the binary identity printable as text.
        sb.append(", keyIdentity=").append(keyIdentity != null ? Base64.encodeBase64String(keyIdentity) : "null");
        sb.append(", kdfVersion=").append(kdfVersion != null ? kdfVersion.toString() : "null");
        sb.append('}');
        return sb.toString();
    }

}

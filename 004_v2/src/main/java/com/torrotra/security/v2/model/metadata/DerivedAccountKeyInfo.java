package com.torrotra.security.v2.model.metadata;

import org.apache.commons.codec.binary.Base64;

/**
 * Container for the identifier, key identity and KDF version of a derived account key.
 */
public class DerivedAccountKeyInfo {

    /**
     * No constructor checks for null, so any field may be null. toString prints "null" for each
     * missing one.
     */
    private DerivedAccountKeyIdentifier derivedAccountKeyIdentifier;
    private byte[] keyIdentity;
    private KDFVersion kdfVersion;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DerivedAccountKeyInfo{ ");
        sb.append("derivedAccountKeyIdentifer=")
                .append(derivedAccountKeyIdentifier != null ? derivedAccountKeyIdentifier.toString() : "null");
        // Key identity bytes are shown as Base64 text.
        sb.append(", keyIdentity=").append(keyIdentity != null ? Base64.encodeBase64String(keyIdentity) : "null");
        sb.append(", kdfVersion=").append(kdfVersion != null ? kdfVersion.toString() : "null");
        sb.append('}');
        return sb.toString();
    }

    /**
     * Gets the derived account key identifier.
     * @return derivedAccountKeyIdentifer
     */
    public DerivedAccountKeyIdentifier getDerivedAccountKeyIdentifier() {
        return derivedAccountKeyIdentifier;
    }

    /**
     * Gets the key identity.
     * @return keyIdentity
     */
    public byte[] getKeyIdentity() {
        return keyIdentity;
    }

    /**
     * Gets the KDF version.
     * @return kdfVersion
     */
    public KDFVersion getKdfVersion() {
        return kdfVersion;
    }

    /**
     * Deserialization-only constructor.
     */
    private DerivedAccountKeyInfo() {
    }

    /**
     * Arrays and objects are stored as given, not copied.
     */
    public DerivedAccountKeyInfo(DerivedAccountKeyIdentifier derivedAccountKeyIdentifier, byte[] keyIdentity, KDFVersion kdfVersion) {
        this.derivedAccountKeyIdentifier = derivedAccountKeyIdentifier;
        this.keyIdentity = keyIdentity;
        this.kdfVersion = kdfVersion;
    }
}

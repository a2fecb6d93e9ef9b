/*
 * Bundles a content key identifier with the key's identity bytes and KDF version. Unlike the
 * account variant, both public constructors insist on identifier data. One takes a ready
 * identifier and rejects null. The other builds the identifier from thread, rotation and version
 * and rejects a null threadId. keyIdentity and kdfVersion may be null, and toString prints them as
 * "null".
 */
package com.torrotra.security.model.metadata;

import com.torrotra.security.exception.KeyInfoException;

import org.apache.commons.codec.binary.Base64;

public class DerivedContentKeyInfo {
    private final DerivedContentKeyIdentifier derivedContentKeyIdentifier;
    private final byte[] keyIdentity;
    private final KDFVersion kdfVersion;

    /**
     * Private and leaves every field null; only this class or reflection can reach it.
     */
    private DerivedContentKeyInfo() {
        this.derivedContentKeyIdentifier = null;
        this.keyIdentity = null;
        this.kdfVersion = null;
    }

    public DerivedContentKeyInfo(DerivedContentKeyIdentifier derivedContentKeyIdentifier, byte[] keyIdentity, KDFVersion kdfVersion) throws KeyInfoException {
        if (derivedContentKeyIdentifier==null) {
            throw new KeyInfoException("Must provide content key identifier data.");
        }
        this.derivedContentKeyIdentifier = derivedContentKeyIdentifier;
        this.keyIdentity = keyIdentity;
        this.kdfVersion = kdfVersion;
    }

    /**
     * The null check runs before the identifier is built, so an identifier made through this path
     * never holds a null threadId.
     */
    public DerivedContentKeyInfo(byte[] threadId, long rotationId, int version, byte[] keyIdentity, KDFVersion kdfVersion) throws KeyInfoException {
        if (threadId==null) {
            throw new KeyInfoException("Content key information must contain threadId data.");
        }
        this.derivedContentKeyIdentifier = new DerivedContentKeyIdentifier(threadId, rotationId, version);
        this.keyIdentity = keyIdentity;
        this.kdfVersion = kdfVersion;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DerivedAccountKeyInfo{ ");
        sb.append("derivedAccountKeyIdentifer=").append(getDerivedContentKeyIdentifier());
        sb.append(", keyIdentity=").append(getKeyIdentity() != null ? Base64.encodeBase64String(getKeyIdentity()) : "null");
        sb.append(", kdfVersion=").append(getKdfVersion() != null ? getKdfVersion().toString() : "null");
        sb.append('}');
        return sb.toString();
    }

    public DerivedContentKeyIdentifier getDerivedContentKeyIdentifier() {
        return derivedContentKeyIdentifier;
    }

    public byte[]  getKeyIdentity() {
        return keyIdentity;
    }

    public KDFVersion getKdfVersion() {
        return kdfVersion;
    }
}

package com.torrotra.security.v2.model.metadata;

import com.torrotra.security.v2.exception.KeyInfoException;

import org.apache.commons.codec.binary.Base64;

/**
 * Container object for information that uniquely identifies a derived content key.
 */
public class DerivedContentKeyInfo {

    private DerivedContentKeyIdentifier derivedContentKeyIdentifier;
    private byte[] keyIdentity;
    private KDFVersion kdfVersion;

    /**
     * Builds a {@code DerivedContentKeyInfo} containing provided data
     * @param derivedContentKeyIdentifier {@link DerivedContentKeyIdentifier} to be used
     * @param keyIdentity Key ID for the content key
     * @param kdfVersion KDF version
     * @throws KeyInfoException If content key identifier is missing
     */
    public DerivedContentKeyInfo(DerivedContentKeyIdentifier derivedContentKeyIdentifier, byte[] keyIdentity, KDFVersion kdfVersion) throws KeyInfoException {
        // Only the identifier is required. keyIdentity and kdfVersion may be null, and toString
        // prints "null" for them.
        if(derivedContentKeyIdentifier == null) {
            throw new KeyInfoException("Must provide content key identifier data.");
        }
        this.derivedContentKeyIdentifier = derivedContentKeyIdentifier;
        this.keyIdentity = keyIdentity;
        this.kdfVersion = kdfVersion;
    }

    /**
     * Builds a {@code DerivedContentKeyInfo} with the provided data. This will create a new
     * {@link DerivedContentKeyIdentifier} with the provided data.
     * @param threadId Thread ID for the content key
     * @param rotationId Rotation ID
     * @param version Version of the content key identifier
     * @param keyIdentity Key ID for the content key
     * @param kdfVersion KDF version
     * @throws KeyInfoException If thread ID is missing
     */
    public DerivedContentKeyInfo(byte[] threadId, long rotationId, int version, byte[] keyIdentity, KDFVersion kdfVersion) throws KeyInfoException {
        // Only threadId is checked. rotationId and version are accepted as given, with no range
        // check.
        if(threadId == null) {
            throw new KeyInfoException("Content key information must contain threadId data.");
        }
        // The new identifier holds the caller's threadId array itself, not a copy.
        this.derivedContentKeyIdentifier = new DerivedContentKeyIdentifier(threadId, rotationId, version);
        this.keyIdentity = keyIdentity;
        this.kdfVersion = kdfVersion;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DerivedAccountKeyInfo{ ");
        // StringBuilder prints "null" when the identifier is absent, which can happen only through
        // the private constructor.
        sb.append("derivedAccountKeyIdentifer=").append(this.getDerivedContentKeyIdentifier());
        sb.append(", keyIdentity=").append(this.getKeyIdentity() != null ? Base64.encodeBase64String(this.getKeyIdentity()) : "null");
        sb.append(", kdfVersion=").append(this.getKdfVersion() != null ? this.getKdfVersion().toString() : "null");
        sb.append('}');
        return sb.toString();
    }

    /**
     * Gets the content key identifier.
     * @return derivedContentKeyIdentifer
     */
    public DerivedContentKeyIdentifier getDerivedContentKeyIdentifier() {
        return derivedContentKeyIdentifier;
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
    private DerivedContentKeyInfo() {
    }
}

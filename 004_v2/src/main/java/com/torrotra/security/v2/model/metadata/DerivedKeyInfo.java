/*
 * Groups a derived key identifier, key identity bytes and a KDF version, with Lombok generating
 * getters, a private no-argument constructor and a public constructor taking the three fields in
 * declared order.
 */
package com.torrotra.security.v2.model.metadata;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.codec.binary.Base64;

/**
 * Container object for information that uniquely identifies a derived key.
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class DerivedKeyInfo {

    public DerivedKeyIdentifier derivedKeyIdentifier;
    public byte[] keyIdentity;
    public KDFVersion kdfVersion;

    @Override
    public String toString() {
        // Null parts print as "null" and the key identity as Base64 text.
        return "DerivedKeyInfo{" +
            "derivedKeyIdentifier=" + (derivedKeyIdentifier != null ? derivedKeyIdentifier.toString() : "null") +
            ", keyIdentity=" + (keyIdentity != null ? Base64.encodeBase64String(keyIdentity) : "null") +
            ", kdfVersion=" + (kdfVersion != null ? kdfVersion.toString() : "null") +
            '}';
    }
}

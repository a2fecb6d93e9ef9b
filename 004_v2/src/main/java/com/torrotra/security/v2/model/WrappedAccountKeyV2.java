/*
 * Holds an account key that has been wrapped, as a CiphertextTransportV4, together with the owning
 * user ID, the rotation ID and an optional fingerprint of the wrapping key, and maps it to and
 * from JSON with Jackson. Jackson builds instances through the four-argument creator, while code
 * can also build one from an AESWrappedAccountKeyIdentifier or without a fingerprint. Every
 * constructor rejects a null transport with WrappedKeyException. The wrapped bytes and wrapper key
 * ID are read through the transport rather than stored, and toString renders the object as its
 * JSON form.
 */
package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;
import com.torrotra.security.v2.exception.WrappedKeyException;
import com.torrotra.security.v2.model.metadata.AESWrappedAccountKeyIdentifier;

import javax.annotation.Nullable;

/**
 * V2 version of a wrapped account key.
 */
@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class WrappedAccountKeyV2 {

    /**
     * Package-private, but written to JSON under this name through its public getter, which
     * matches the creator's property so the object round-trips.
     */
    CiphertextTransportV4 packagedWrappedAccountKey;
    protected long userId;
    protected long rotationId;
    /**
     * Null when built through the three-argument constructor or from an identifier made without
     * one; NON_EMPTY then leaves it out of the JSON.
     */
    @Nullable
    protected byte[] wrappingKeyFingerprint;

    @JsonCreator
    public WrappedAccountKeyV2(@JsonProperty("userId") long userId, @JsonProperty("rotationId") long rotationId,
             @Nullable @JsonProperty("wrappingKeyFingerprint") byte[] wrappingKeyFingerprint,
             @JsonProperty("packagedWrappedAccountKey") CiphertextTransportV4 packagedWrappedAccountKey) throws WrappedKeyException {
        if (packagedWrappedAccountKey == null) {
            throw new WrappedKeyException("Packaged Wrapped Account Key cannot be null");
        }
        this.packagedWrappedAccountKey = packagedWrappedAccountKey;
        this.userId = userId;
        this.rotationId = rotationId;
        this.wrappingKeyFingerprint = wrappingKeyFingerprint;
    }

    public WrappedAccountKeyV2(@JsonProperty("userId") long userId, @JsonProperty("rotationId") long rotationId,
                               @JsonProperty("packagedWrappedAccountKey") CiphertextTransportV4 packagedWrappedAccountKey) throws WrappedKeyException {
        this(userId, rotationId, null, packagedWrappedAccountKey);
    }

    /**
     * Copies user, rotation and fingerprint from the identifier but not its version; the transport
     * is checked before the identifier is read.
     */
    public WrappedAccountKeyV2(AESWrappedAccountKeyIdentifier aesWrappedAccountKeyIdentifier, CiphertextTransportV4 packagedWrappedAccountKey) throws WrappedKeyException {
        if (packagedWrappedAccountKey == null) {
            throw new WrappedKeyException("Packaged Wrapped Account Key cannot be null");
        }
        this.packagedWrappedAccountKey = packagedWrappedAccountKey;
        userId = aesWrappedAccountKeyIdentifier.getUserId();
        rotationId = aesWrappedAccountKeyIdentifier.getRotationId();
        wrappingKeyFingerprint = aesWrappedAccountKeyIdentifier.getWrappingKeyFingerprint();
    }

    @JsonIgnore
    public byte[] getWrappedAccountKeyBytes() {
        return packagedWrappedAccountKey.getCiphertext();
    }

    @JsonIgnore
    public byte[] getWrapperKeyId() {
        return packagedWrappedAccountKey.getKeyId();
    }

    @Override
    @JsonIgnore
    public String toString() {
        String json;
        try {
            // A new ObjectMapper is built per call, and a serialization failure is returned as a
            // message string rather than thrown.
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = "Failed to serialize AESWrappedAccountKeyV2 to JSON. Error: " + e.getMessage();
        }
        return json;
    }

    public CiphertextTransportV4 getPackagedWrappedAccountKey() {
        return packagedWrappedAccountKey;
    }

    public long getUserId() {
        return userId;
    }

    public long getRotationId() {
        return rotationId;
    }

    @Nullable
    public byte[] getWrappingKeyFingerprint() {
        return wrappingKeyFingerprint;
    }
}

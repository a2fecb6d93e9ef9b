/*
 * Holds a wrapped account key as a ciphertext transport object, together with the user and
 * rotation it belongs to, and maps to and from JSON with Jackson. Both constructors reject a null
 * transport, so the getters that reach into it can dereference it directly. The key bytes and
 * wrapper key ID are read through from the transport each time rather than stored separately.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;
import com.torrotra.security.exception.WrappedKeyException;
import com.torrotra.security.model.metadata.AESWrappedAccountKeyIdentifier;

/**
 * On read, unknown JSON properties are skipped; on write, null or empty values are left out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class WrappedAccountKeyV2 {

    CiphertextTransportV4 packagedWrappedAccountKey;
    protected long userId;
    protected long rotationId;

    /**
     * Jackson builds instances through this constructor. A JSON document without
     * packagedWrappedAccountKey passes null here, and the check below makes deserialization fail.
     */
    @JsonCreator
    public WrappedAccountKeyV2(@JsonProperty("userId") long userId,
                               @JsonProperty("rotationId") long rotationId,
                               @JsonProperty("packagedWrappedAccountKey") CiphertextTransportV4 packagedWrappedAccountKey) throws WrappedKeyException {
        if (packagedWrappedAccountKey == null) {
            throw new WrappedKeyException("Packaged Wrapped Account Key cannot be null");
        }
        this.packagedWrappedAccountKey = packagedWrappedAccountKey;
        this.userId = userId;
        this.rotationId = rotationId;
    }

    /**
     * Copies only the user and rotation IDs from the identifier, so its version and certificate ID
     * are dropped; the identifier must be non-null.
     */
    public WrappedAccountKeyV2(AESWrappedAccountKeyIdentifier aesWrappedAccountKeyIdentifier, CiphertextTransportV4 packagedWrappedAccountKey) throws WrappedKeyException {
        if (packagedWrappedAccountKey == null) {
            throw new WrappedKeyException("Packaged Wrapped Account Key cannot be null");
        }
        this.packagedWrappedAccountKey = packagedWrappedAccountKey;
        userId = aesWrappedAccountKeyIdentifier.getUserId();
        rotationId = aesWrappedAccountKeyIdentifier.getRotationId();
    }

    /**
     * Marked ignored so this derived value is not written as its own JSON property.
     */
    @JsonIgnore
    public byte[] getWrappedAccountKeyBytes() {
        return packagedWrappedAccountKey.getCiphertext();
    }

    public CiphertextTransportV4 getPackagedWrappedAccountKey() {
        return packagedWrappedAccountKey;
    }

    public long getRotationId() {
        return rotationId;
    }

    public long getUserId() {
        return userId;
    }

    @JsonIgnore
    public byte[] getWrapperKeyId() {
        return packagedWrappedAccountKey.getKeyId();
    }

    /**
     * Renders the same JSON that Jackson writes, using a fresh ObjectMapper on each call; on a
     * serialization error it returns an error message instead of throwing.
     */
    @JsonIgnore
    @Override
    public String toString() {
        String json;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            json = objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = "Failed to serialize AESWrappedAccountKeyV2 to JSON. Error: " + e.getMessage();
        }
        return json;
    }
}

/*
 * Holds a wrapped content key as a CiphertextTransportV4 together with a user ID, rotation ID and
 * stream ID, and maps it to and from JSON with Jackson. Jackson builds instances through the
 * four-argument creator; code can also build one from a DerivedContentKeyIdentifier. Both
 * constructors reject a null transport with WrappedKeyException, and the wrapped bytes and wrapper
 * key ID are read through the transport. WrappedContentKeyAndKeyInfoV2 builds on it through the
 * creator constructor.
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
import com.torrotra.security.v2.model.metadata.DerivedContentKeyIdentifier;

import java.util.Base64;

/**
 * V2 version of a wrapped content key. See {@link WrappedContentKeyAndKeyInfoV2}
 * for a version that also carries key info.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class WrappedContentKeyV2 {
    CiphertextTransportV4 packagedWrappedContentKey;
    /**
     * Boxed, so it may be null; the identifier constructor never sets it.
     */
    protected Long userId;
    protected long rotationId;
    /**
     * Base64 text; when built from an identifier it is the encoded thread ID.
     */
    protected String streamId;

    @JsonCreator
    public WrappedContentKeyV2(@JsonProperty("userId") Long userId, @JsonProperty("rotationId") long rotationId, @JsonProperty("streamId") String streamId,
            @JsonProperty("packagedWrappedContentKey") CiphertextTransportV4 packagedWrappedContentKey) throws WrappedKeyException {
        if (packagedWrappedContentKey == null) {
            throw new WrappedKeyException("Packaged Wrapped Content Key cannot be null");
        }
        this.packagedWrappedContentKey = packagedWrappedContentKey;
        this.userId = userId;
        this.streamId = streamId;
        this.rotationId = rotationId;
    }

    public WrappedContentKeyV2(DerivedContentKeyIdentifier wrappedContentKeyIdentifier, CiphertextTransportV4 packagedWrappedContentKey) throws WrappedKeyException {
        if (packagedWrappedContentKey == null) {
            throw new WrappedKeyException("Packaged Wrapped Content Key cannot be null");
        }
        this.packagedWrappedContentKey = packagedWrappedContentKey;
        // Thread ID bytes become the stream ID as standard Base64, for example bytes {1,2,3} give
        // "AQID"; the identifier's version is not kept.
        this.streamId = Base64.getEncoder().encodeToString(wrappedContentKeyIdentifier.getThreadId());
        this.rotationId = wrappedContentKeyIdentifier.getRotationId();
    }

    /**
     * Excluded from JSON together with getWrapperKeyId; both read the current transport on each
     * call.
     */
    @JsonIgnore
    public byte[] getWrappedContentKeyBytes() {
        return packagedWrappedContentKey.getCiphertext();
    }

    @JsonIgnore
    public byte[] getWrapperKeyId() {
        return packagedWrappedContentKey.getKeyId();
    }

    @Override
    @JsonIgnore
    public String toString() {
        String json;
        try {
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = "Failed to serialize WrappedContentKeyV2 to JSON. Error: " + e.getMessage();
        }
        return json;
    }

    public CiphertextTransportV4 getPackagedWrappedContentKey() {
        return packagedWrappedContentKey;
    }

    public Long getUserId() {
        return userId;
    }

    public long getRotationId() {
        return rotationId;
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * Replaces the transport that getWrappedContentKeyBytes and getWrapperKeyId read from.
     */
    public void setPackagedWrappedContentKey(CiphertextTransportV4 packagedWrappedContentKey) {
        this.packagedWrappedContentKey = packagedWrappedContentKey;
    }
}

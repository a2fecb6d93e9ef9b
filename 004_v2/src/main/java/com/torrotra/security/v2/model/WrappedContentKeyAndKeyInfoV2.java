/*
 * Extends the wrapped content key with a key ID and a KDF version byte, keeping the key ID both as
 * raw bytes and as its Base64 text. Code holding raw bytes uses the first constructor, which
 * encodes them; Jackson uses the creator, which reads the Base64 text from the "keyId" property
 * and decodes it. On output the "keyId" property is the text from getKeyIdBase64, while getKeyId
 * is ignored.
 */
package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;
import com.torrotra.security.v2.exception.WrappedKeyException;

import java.util.Base64;

/**
 * V2 version of a wrapped content key with key info (key ID and KDF version).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class WrappedContentKeyAndKeyInfoV2 extends WrappedContentKeyV2 {

    private byte[] keyId;
    private String keyIdBase64;
    /**
     * Boxed so it can be null; KDFVersion.getKDFVersion maps 0 and 1 to enum values and returns
     * null for null.
     */
    private final Byte kdfVersion;

    public WrappedContentKeyAndKeyInfoV2(Long userId, long rotationId, String streamId, byte[] keyId,
            CiphertextTransportV4 wrappedKey, Byte kdfVersion) throws WrappedKeyException {
        super(userId, rotationId, streamId, wrappedKey);
        this.kdfVersion = kdfVersion;
        this.keyId = keyId;
        this.keyIdBase64 = Base64.getEncoder().encodeToString(keyId);
    }

    @JsonCreator
    public WrappedContentKeyAndKeyInfoV2(@JsonProperty("userId") Long userId,
            @JsonProperty("rotationId") long rotationId, @JsonProperty("streamId") String streamId, 
            @JsonProperty("keyId") String keyIdBase64,
            @JsonProperty("packagedWrappedContentKey") CiphertextTransportV4 wrappedContentKey,
            @JsonProperty("kdfVersion") Byte kdfVersion) throws WrappedKeyException {
        super(userId, rotationId, streamId, wrappedContentKey);
        this.kdfVersion = kdfVersion;
        this.keyIdBase64 = keyIdBase64;
        this.keyId = Base64.getDecoder().decode(keyIdBase64);
    }

    @JsonGetter("keyId")
    public String getKeyIdBase64() {
        // Fills the text form from the bytes only when it is missing, so it is derived once; bytes
        // {1,2,3} yield "AQID".
        if (keyIdBase64 == null && keyId != null) {
            keyIdBase64 = Base64.getEncoder().encodeToString(keyId);
        }
        return keyIdBase64;
    }

    @JsonIgnore
    public byte[] getKeyId() {
        if (keyId == null && keyIdBase64 != null) {
            keyId = Base64.getDecoder().decode(keyIdBase64);
        }
        return keyId;
    }

    @Override
    @JsonIgnore
    public String toString() {
        String json;
        try {
            // The JSON holds the inherited properties plus keyId and kdfVersion.
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = "Failed to serialize WrappedContentKeyAndInfoV2 to JSON. Error: " + e.getMessage();
        }
        return json;
    }

    public Byte getKdfVersion() {
        return kdfVersion;
    }
}

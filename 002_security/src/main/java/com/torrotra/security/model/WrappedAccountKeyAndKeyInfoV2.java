/*
 * Extends a version-2 wrapped account key with a key id and an optional KDF version. The key id
 * can arrive as raw bytes or as Base64 text, and each getter fills in the missing form from the
 * other on first use and keeps it. In JSON the key id appears only as Base64 text under keyId, and
 * the JSON-annotated constructor reads it back in that form.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;
import com.torrotra.security.exception.WrappedKeyException;

import java.util.Base64;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class WrappedAccountKeyAndKeyInfoV2 extends WrappedAccountKeyV2 {
    private byte[] keyId;
    private String keyIdBase64;
    private final Byte kdfVersion;

    /**
     * Only the byte form is stored here. keyIdBase64 stays null until getKeyIdBase64 encodes it;
     * for example, bytes 1, 2, 3 become AQID.
     */
    public WrappedAccountKeyAndKeyInfoV2(Long userId, long rotationId, byte[] keyId, CiphertextTransportV4 wrappedKey, Byte kdfVersion) throws WrappedKeyException {
        super(userId, rotationId, wrappedKey);
        this.kdfVersion = kdfVersion;
        this.keyId = keyId;
    }

    @JsonCreator
    public WrappedAccountKeyAndKeyInfoV2(@JsonProperty("userId") Long userId,
                                         @JsonProperty("rotationId") long rotationId,
                                         @JsonProperty("keyId") String keyIdBase64,
                                         @JsonProperty("kdfVersion") Byte kdfVersion,
                                         @JsonProperty("packagedWrappedAccountKey") CiphertextTransportV4 wrappedAccountKey) throws WrappedKeyException {
        super(userId, rotationId, wrappedAccountKey);
        this.kdfVersion = kdfVersion;
        this.keyIdBase64 = keyIdBase64;
    }

    /**
     * Returns the stored text if present. Otherwise it encodes keyId once and caches the result,
     * and it stays null when neither form is set.
     */
    @JsonGetter("keyId")
    public String getKeyIdBase64() {
        if (keyIdBase64 == null && keyId != null) {
            keyIdBase64 = Base64.getEncoder().encodeToString(keyId);
        }
        return keyIdBase64;
    }

    /**
     * Decoding malformed Base64 throws IllegalArgumentException. The decoded array is cached, so
     * later calls return the same array.
     */
    @JsonIgnore
    public byte[] getKeyId() {
        if (keyId == null && keyIdBase64 != null) {
            keyId = Base64.getDecoder().decode(keyIdBase64);
        }
        return keyId;
    }

    public Byte getKdfVersion() {
        return kdfVersion;
    }

    @JsonIgnore
    @Override
    public String toString() {
        String json;
        try {
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = "Failed to serialize AESWrappedAccountKeyAndKeyInfoJson to JSON. Error: " + e.getMessage();
        }
        return json;
    }
}

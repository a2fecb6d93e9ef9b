/*
 * Wrapped account key that also carries a key id and a KDF version, built on WrappedAccountKeyV2.
 * The key id is kept either as raw bytes or as a Base64 string, depending on which constructor was
 * used. Each getter fills in the missing form on first use and caches it. On reading, JSON goes
 * through the @JsonCreator constructor; on writing, the key id comes from getKeyIdBase64 under the
 * name "keyId", and empty values are left out.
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

import javax.annotation.Nullable;

@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class WrappedAccountKeyAndKeyInfoV2 extends WrappedAccountKeyV2 {
    
    /**
     * Not final because getKeyId fills it lazily from keyIdBase64.
     */
    private byte[] keyId;
    private String keyIdBase64;
    private final Byte kdfVersion;
    
    public WrappedAccountKeyAndKeyInfoV2(
    		Long userId, long rotationId, @Nullable byte[] wrappingKeyFingerprint, byte[] keyId, CiphertextTransportV4 wrappedKey, Byte kdfVersion) throws WrappedKeyException {
    	// userId.longValue() throws NullPointerException for a null userId before any field is
    	// set.
    	super(userId.longValue(), rotationId, wrappingKeyFingerprint, wrappedKey);
        this.kdfVersion = kdfVersion;
        this.keyId = keyId;
    }
    
    public WrappedAccountKeyAndKeyInfoV2(Long userId, long rotationId, byte[] keyId, CiphertextTransportV4 wrappedKey, Byte kdfVersion) throws WrappedKeyException {
        this(userId, rotationId, null, keyId, wrappedKey, kdfVersion);
    }
    
    /**
     * Same parameter shape as the byte[] constructor, but takes the key id already in Base64 form.
     */
    public WrappedAccountKeyAndKeyInfoV2(Long userId, long rotationId, String keyId, CiphertextTransportV4 wrappedAccountKey, Byte kdfVersion) throws WrappedKeyException {
        super(userId.longValue(), rotationId, wrappedAccountKey);
        this.kdfVersion = kdfVersion;
        this.keyIdBase64 = keyId;
    }
    /*
     * JSON creator; the keyId is given in Base64 form.
     */
    @JsonCreator
    public WrappedAccountKeyAndKeyInfoV2(
    		@JsonProperty("userId") Long userId,
            @JsonProperty("rotationId") long rotationId,
            @JsonProperty("wrappingKeyFingerprint") @Nullable byte[] wrappingKeyFingerprint,
            @JsonProperty("keyId") String keyId,
            @JsonProperty("packagedWrappedAccountKey") CiphertextTransportV4 wrappedAccountKey,
            @JsonProperty("kdfVersion") Byte kdfVersion) throws WrappedKeyException {	
    	super(userId.longValue(), rotationId, wrappingKeyFingerprint, wrappedAccountKey);
        this.kdfVersion = kdfVersion;
        this.keyIdBase64 = keyId;
    }

    @JsonGetter("keyId")
    public String getKeyIdBase64() {
        // Encodes with the standard Base64 alphabet and padding, and stores the result so later
        // calls skip the work.
        if(this.keyIdBase64 == null && this.keyId != null) {
            this.keyIdBase64 = Base64.getEncoder().encodeToString(this.keyId);
        }
        return this.keyIdBase64;
    }

    @JsonIgnore
    public byte[] getKeyId() {
        if (this.keyId == null && this.keyIdBase64 != null ) {
            // Base64.getDecoder throws IllegalArgumentException for text that is not valid
            // standard Base64.
            this.keyId = Base64.getDecoder().decode(this.keyIdBase64);
        }
        return this.keyId;
    }

    @Override
    @JsonIgnore
    public String toString() {
        String json;
        try {
            // Serializes with a new default ObjectMapper, so the text has the JSON shape set by
            // the class's annotations. Calling it may also fill the keyIdBase64 cache through
            // getKeyIdBase64.
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = "Failed to serialize AESWrappedAccountKeyAndKeyInfoJson to JSON. Error: " + e.getMessage();
        }
        return json;
    }
    /**
     * getter for internal kdfVersion field.
     */
    public Byte getKdfVersion() {
        return kdfVersion;
    }
}

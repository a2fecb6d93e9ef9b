/*
 * A validation request bundling a user, a stream identifier, a public flag, rotation and version
 * numbers, a one-byte KDF version, a key identifier and three wrapped key byte arrays. It has no
 * equals or hashCode, so instances compare by identity. Jackson builds it with the no-argument
 * constructor and setters, ignoring unknown properties, and the ten-argument constructor fills
 * every field in declaration order. Constructor and setters keep the caller's array references, so
 * later changes to those arrays show through the request.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.v2.annotation.RLP;

import org.apache.commons.codec.binary.Base64;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrappedContentKeyValidationRequest {

    /**
     * Primitive, so a JSON body without userId leaves 0 rather than null; the same holds for
     * rotationId, version and kdfVersion, and isPublic falls back to false.
     */
    private long userId;

    private byte[] streamId;

    /**
     * Pins the JSON name to isPublic, matching the getIsPublic and setIsPublic accessors.
     */
    @JsonProperty("isPublic")
    private boolean isPublic;

    private long rotationId;

    private int version;

    /**
     * A signed byte, so it only holds values from -128 to 127.
     */
    private byte kdfVersion;

    private String keyId;

    /**
     * Jackson writes byte arrays as Base64 text by default and reads them back the same way.
     */
    private byte[] wrappedContentKey;

    private byte[] wrappedAccountKey;

    private byte[] wrappedRSA;


    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WrappedContentKeyValidationRequest");
        sb.append("{userId=").append(this.userId);
        // Byte arrays are shown as Base64 text, matching their JSON form, instead of as an array
        // reference.
        sb.append(", streamId='").append(Base64.encodeBase64String(this.streamId)).append("'");
        sb.append(", isPublic=").append(this.isPublic);
        sb.append(", rotationId=").append(this.rotationId);
        sb.append(", version=").append(this.version);
        sb.append(", kdfVersion=").append(this.kdfVersion);
        // keyId is printed raw inside quotes, so a null key identifier shows as null.
        sb.append(", keyId='").append(this.keyId).append("'");
        sb.append(", wrappedContentKey='").append(Base64.encodeBase64String(this.wrappedContentKey)).append("'");
        sb.append(", wrappedAccountKey='").append(Base64.encodeBase64String(this.wrappedAccountKey)).append("'");
        sb.append(", wrappedRSA='").append(Base64.encodeBase64String(this.wrappedRSA)).append("'");
        sb.append("}");
        return sb.toString();
    }

    public boolean getIsPublic() {
        return this.isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public long getUserId() {
        return this.userId;
    }

    public byte[] getStreamId() {
        return this.streamId;
    }

    public long getRotationId() {
        return this.rotationId;
    }

    public int getVersion() {
        return this.version;
    }

    public byte getKdfVersion() {
        return this.kdfVersion;
    }

    public String getKeyId() {
        return this.keyId;
    }

    public byte[] getWrappedContentKey() {
        return this.wrappedContentKey;
    }

    public byte[] getWrappedAccountKey() {
        return this.wrappedAccountKey;
    }

    public byte[] getWrappedRSA() {
        return this.wrappedRSA;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setStreamId(byte[] streamId) {
        this.streamId = streamId;
    }

    public void setRotationId(long rotationId) {
        this.rotationId = rotationId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setKdfVersion(byte kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setWrappedContentKey(byte[] wrappedContentKey) {
        this.wrappedContentKey = wrappedContentKey;
    }

    public void setWrappedAccountKey(byte[] wrappedAccountKey) {
        this.wrappedAccountKey = wrappedAccountKey;
    }

    public void setWrappedRSA(byte[] wrappedRSA) {
        this.wrappedRSA = wrappedRSA;
    }


    public WrappedContentKeyValidationRequest()  {
    }

    public WrappedContentKeyValidationRequest(long userId, byte[] streamId, boolean isPublic, long rotationId, int version, byte kdfVersion, String keyId, byte[] wrappedContentKey, byte[] wrappedAccountKey, byte[] wrappedRSA) {
        this.userId = userId;
        this.streamId = streamId;
        this.isPublic = isPublic;
        this.rotationId = rotationId;
        this.version = version;
        this.kdfVersion = kdfVersion;
        this.keyId = keyId;
        this.wrappedContentKey = wrappedContentKey;
        this.wrappedAccountKey = wrappedAccountKey;
        this.wrappedRSA = wrappedRSA;
    }

}

/*
 * Carries a wrapped content key byte array and its signature for the pod given by podId, along
 * with the stream identifier, rotation, version, key identifier, KDF version and a public flag, or
 * an inherited error instead. The error constructor leaves the arrays, keyId and kdfVersion null
 * and the numbers at 0. Jackson uses the no-argument constructor and setters, ignoring unknown
 * properties. There is no equals or hashCode, so instances compare by identity.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.v2.annotation.RLP;

import java.util.Arrays;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrapContentKeyForForeignPodResponse extends KeyManagerResponse {

    private int podId;

    private byte[] rsaWrappedContentKey;

    private byte[] rsaWrappedContentKeySignature;

    private byte[] streamId;

    private long rotationId;

    private int version;

    private String keyId;

    /**
     * A nullable Byte, unlike the primitive fields, so a missing value stays null instead of 0.
     */
    private Byte kdfVersion;

    /**
     * Renames the property formed by this field and isPublicStream/setPublicStream to public in
     * JSON.
     */
    @JsonProperty("public")
    private boolean publicStream;


    /**
     * The isPublic argument lands in publicStream; keyId and kdfVersion are not set here and stay
     * null until their setters run.
     */
    public WrapContentKeyForForeignPodResponse(int podId, byte[] rsaWrappedContentKey, byte[] rsaWrappedContentKeySignature, byte[] streamId, long rotationId, int version, boolean isPublic) {
        this.podId = podId;
        this.rsaWrappedContentKey = rsaWrappedContentKey;
        this.rsaWrappedContentKeySignature = rsaWrappedContentKeySignature;
        this.streamId = streamId;
        this.rotationId = rotationId;
        this.version = version;
        this.publicStream = isPublic;
    }


    public WrapContentKeyForForeignPodResponse(String err, Exception e) {
        setError( err, e);
    }


    public boolean isPublicStream() {
        return this.publicStream;
    }

    public void setPublicStream(boolean isPublic) {
        this.publicStream = isPublic;
    }

    public String toString() {
        // Arrays.toString prints each byte array as signed decimal values, or null for a missing
        // array.
        return "WrapContentKeyForForeignPodResponse{podId=" + podId + ", rsaWrappedContentKey=" + Arrays.toString(rsaWrappedContentKey) + ", rsaWrappedContentKeySignature=" + Arrays.toString(rsaWrappedContentKeySignature) + ", streamId=" + Arrays.toString(streamId) + ", rotationId=" + rotationId + ", version=" + version + ", keyId='" + keyId + '\'' + ", kdfVersion=" + kdfVersion + ", publicStream=" + publicStream + '}';
    }

    public int getPodId() {
        return this.podId;
    }

    public byte[] getRsaWrappedContentKey() {
        return this.rsaWrappedContentKey;
    }

    public byte[] getRsaWrappedContentKeySignature() {
        return this.rsaWrappedContentKeySignature;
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

    public String getKeyId() {
        return this.keyId;
    }

    public Byte getKdfVersion() {
        return this.kdfVersion;
    }

    public void setPodId(int podId) {
        this.podId = podId;
    }

    public void setRsaWrappedContentKey(byte[] rsaWrappedContentKey) {
        this.rsaWrappedContentKey = rsaWrappedContentKey;
    }

    public void setRsaWrappedContentKeySignature(byte[] rsaWrappedContentKeySignature) {
        this.rsaWrappedContentKeySignature = rsaWrappedContentKeySignature;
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

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setKdfVersion(Byte kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    public WrapContentKeyForForeignPodResponse() {
    }

}

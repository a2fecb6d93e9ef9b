/*
 * Key manager response holding a wrapped content key and its signature for a given pod id, along
 * with a stream id, rotation and version numbers, a key id, a KDF version and a public flag. The
 * seven-value constructor fills everything except the key id and KDF version, which only their
 * setters set. The error constructor leaves all fields at their defaults and records the message
 * in the base class.
 */
package com.torrotra.security.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class WrapContentKeyForForeignPodResponse extends KeyManagerResponse
{
    private int podId;
    private byte[] rsaWrappedContentKey;
    private byte[] rsaWrappedContentKeySignature;
    private byte[] streamId;
    private long rotationId;
    private int version;
    private String keyId;
    /**
     * Boxed so that an unset KDF version stays null rather than 0.
     */
    private Byte kdfVersion;
    /**
     * Jackson reads and writes this flag under the JSON name public, which is a Java keyword and
     * so cannot be used as the field name.
     */
    @JsonProperty("public")
    private boolean publicStream;

    public WrapContentKeyForForeignPodResponse()
    {
    }

    /**
     * The isPublic parameter feeds publicStream; the arrays are kept by reference.
     */
    public WrapContentKeyForForeignPodResponse(int podId, byte[] rsaWrappedContentKey,
                                               byte[] rsaWrappedContentKeySignature,
                                               byte[] streamId,
                                               long rotationId,
                                               int version,
                                               boolean isPublic)
    {
        this.podId = podId;
        this.rsaWrappedContentKey = rsaWrappedContentKey;
        this.rsaWrappedContentKeySignature = rsaWrappedContentKeySignature;
        this.streamId = streamId;
        this.rotationId = rotationId;
        this.version = version;
        this.publicStream = isPublic;
    }

    /**
     * Here podId, rotationId and version stay 0, publicStream stays false, and all references stay
     * null.
     */
    public WrapContentKeyForForeignPodResponse(String err, Exception ex)
    {
        setError(err, ex);
    }

    public byte[] getRsaWrappedContentKey()
    {
        return rsaWrappedContentKey;
    }

    public void setRsaWrappedContentKey(byte[] rsaWrappedContentKey)
    {
        this.rsaWrappedContentKey = rsaWrappedContentKey;
    }

    public byte[] getRsaWrappedContentKeySignature()
    {
        return rsaWrappedContentKeySignature;
    }

    public void setRsaWrappedContentKeySignature(byte[] rsaWrappedContentKeySignature)
    {
        this.rsaWrappedContentKeySignature = rsaWrappedContentKeySignature;
    }

    public void setStreamId(byte[] streamId)
    {
        this.streamId = streamId;
    }

    public long getRotationId()
    {
        return rotationId;
    }

    public void setRotationId(long rotationId)
    {
        this.rotationId = rotationId;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public boolean isPublicStream()
    {
        return publicStream;
    }

    public void setPublicStream(boolean isPublic)
    {
        this.publicStream = isPublic;
    }

    public byte[] getStreamId()
    {
        return streamId;
    }

    public int getPodId()
    {
        return podId;
    }

    public void setPodId(int podId)
    {
        this.podId = podId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public Byte getKdfVersion() {
        return kdfVersion;
    }

    public void setKdfVersion(Byte kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    /**
     * Byte arrays are printed element by element with Arrays.toString, and keyId is quoted, so a
     * null key id prints as 'null'.
     */
    @Override
    public String toString() {
        return "WrapContentKeyForForeignPodResponse{" +
                "podId=" + podId +
                ", rsaWrappedContentKey=" + Arrays.toString(rsaWrappedContentKey) +
                ", rsaWrappedContentKeySignature=" + Arrays.toString(rsaWrappedContentKeySignature) +
                ", streamId=" + Arrays.toString(streamId) +
                ", rotationId=" + rotationId +
                ", version=" + version +
                ", keyId='" + keyId + '\'' +
                ", kdfVersion=" + kdfVersion +
                ", publicStream=" + publicStream +
                '}';
    }
}

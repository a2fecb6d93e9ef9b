/*
 * Returns a wrapped content key and its signature for a user and thread at a given rotation and
 * version, or an inherited error. Every field is a nullable wrapper or array, so the error
 * constructor and the no-argument constructor both leave all of them null. The six-argument
 * constructor stores the given references and keeps the status successful. There is no equals or
 * hashCode, so instances compare by identity.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.Arrays;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrapContentKeyForLocalPodResponse extends KeyManagerResponse {

    /**
     * Wrapper types let a missing JSON value stay null instead of becoming 0.
     */
    private Long userId;

    private byte[] threadId;

    private Long rotationId;

    private Integer version;

    private byte[] wrappedContentKey;

    private byte[] signature;


    public WrapContentKeyForLocalPodResponse(String err, Exception e) {
        setError( err, e);
    }


    public String toString() {
        // Byte arrays print as signed decimal lists through Arrays.toString, so the key and
        // signature bytes appear in full.
        return "WrapContentKeyForLocalPodResponse{userId=" + this.userId + ", threadId=" + Arrays.toString(this.threadId) + ", rotationId=" + this.rotationId + ", version=" + this.version + ", wrappedContentKey=" + Arrays.toString(this.wrappedContentKey) + ", signature=" + Arrays.toString(this.signature) + '}';
    }

    public Long getUserId() {
        return this.userId;
    }

    public byte[] getThreadId() {
        return this.threadId;
    }

    public Long getRotationId() {
        return this.rotationId;
    }

    public Integer getVersion() {
        return this.version;
    }

    public byte[] getWrappedContentKey() {
        return this.wrappedContentKey;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setThreadId(byte[] threadId) {
        this.threadId = threadId;
    }

    public void setRotationId(Long rotationId) {
        this.rotationId = rotationId;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setWrappedContentKey(byte[] wrappedContentKey) {
        this.wrappedContentKey = wrappedContentKey;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public WrapContentKeyForLocalPodResponse() {
    }

    /**
     * Keeps the caller's array references, so later changes to threadId, wrappedContentKey or
     * signature show through.
     */
    public WrapContentKeyForLocalPodResponse(Long userId, byte[] threadId, Long rotationId, Integer version, byte[] wrappedContentKey, byte[] signature) {
        this.userId = userId;
        this.threadId = threadId;
        this.rotationId = rotationId;
        this.version = version;
        this.wrappedContentKey = wrappedContentKey;
        this.signature = signature;
    }

}

/*
 * Holds an RSA-wrapped content key bound to a thread, together with the user, certificate,
 * rotation and version numbers. The public constructor requires a non-null wrapped key, relay
 * signature and thread id, and the thread id must be 24 or 25 bytes long. keyId has no setter and
 * the constructor sets it to null. There is no equals or hashCode, so instances compare by
 * identity.
 */
package com.torrotra.security.model;

import com.torrotra.security.exception.WrappedKeyException;

import org.apache.commons.codec.binary.Base64;

public class RSAWrappedContentKey {
    private byte[] wrappedKey;
    private byte[] relaySignature;
    private long userId;
    private long certId;
    private long rotationId;
    private byte[] threadId;
    private int version;
    private String keyId;

    /**
     * Leaves every field at its default, skipping the null and length checks.
     */
    private RSAWrappedContentKey(){ }

    /**
     * A thread id of 24 bytes passes as well as one of 25; any other length, or a null, throws
     * WrappedKeyException.
     */
    public static final int threadIdLen = 25;

    public RSAWrappedContentKey(long userId, long certId, long rotationId, byte[] threadId, int version, byte[] wrappedKey, byte[] relaySignature) throws WrappedKeyException {
        if(wrappedKey == null || relaySignature == null || threadId  == null) {
            throw new WrappedKeyException("can not be null");
        }

        if(threadId.length != threadIdLen && threadId.length != (threadIdLen-1)){ // a threadId one byte shorter is also accepted
            throw new WrappedKeyException("threadId " + Base64.encodeBase64String(threadId) + " len is incorrect" +
                    " (got: " + threadId.length + ", expected exactly: " + threadIdLen + " or " + (threadIdLen-1)+")");
        }

        this.wrappedKey = wrappedKey;
        this.relaySignature = relaySignature;
        this.userId = userId;
        this.certId = certId;
        this.rotationId = rotationId;
        this.threadId = threadId;
        this.version = version;
        this.keyId = null;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    public byte[] getRelaySignature() {
        return relaySignature;
    }

    public long getUserId() {
        return userId;
    }

    public long getCertId() {
        return certId;
    }

    public long getRotationId() {
        return rotationId;
    }

    public byte[] getThreadId() {
        return threadId;
    }

    public int getVersion() {
        return version;
    }

    public String getKeyId() {
        return keyId;
    }
}

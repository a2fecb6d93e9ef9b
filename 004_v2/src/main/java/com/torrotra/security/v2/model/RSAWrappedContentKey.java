/*
 * Wrapped content key with the user, certificate, rotation and thread it belongs to, plus a
 * version and a relay signature. The full constructor requires all three byte arrays and a 25- or
 * 24-byte threadId, and throws WrappedKeyException otherwise. The no-argument constructor leaves
 * every field at its default.
 */
package com.torrotra.security.v2.model;

import com.torrotra.security.v2.exception.WrappedKeyException;

import org.apache.commons.codec.binary.Base64;

public class RSAWrappedContentKey {

    private byte[] wrappedKey;
    private byte[] relaySignature;
    private long userId;
    private long certId;
    private long rotationId;
    private byte[] threadId;
    private int version;
    /**
     * Set to null by the full constructor and not assigned anywhere else in this class.
     */
    private String keyId;

    public static final int THREAD_ID_LEN = 25;

    public RSAWrappedContentKey(long userId, long certId, long rotationId, byte[] threadId, int version,
                                byte[] wrappedKey, byte[] relaySignature) throws WrappedKeyException {
        // Unlike in the AES content key, the relay signature is required here.
        if ((wrappedKey == null) || (relaySignature == null) || (threadId == null)) {
            throw new WrappedKeyException("can not be null");
        }
        // Accepts exactly THREAD_ID_LEN or THREAD_ID_LEN - 1 bytes. A 23-byte id, for example,
        // throws with the id in Base64 in the message.
        if ((threadId.length != THREAD_ID_LEN) && (threadId.length != THREAD_ID_LEN - 1)) {
            throw new WrappedKeyException("threadId " + Base64.encodeBase64String(threadId) + " len is incorrect (got: " +
                    threadId.length + ", expected exactly: " + THREAD_ID_LEN + " or " + (THREAD_ID_LEN - 1) + ")");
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

    /**
     * get wrappedKey byte array
     */
    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    /**
     * get relaySignature byte array
     */
    public byte[] getRelaySignature() {
        return relaySignature;
    }

    /**
     * get userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * get certId
     */
    public long getCertId() {
        return certId;
    }

    /**
     * get rotationId
     */
    public long getRotationId() {
        return rotationId;
    }

    /**
     * get threadId byte array
     */
    public byte[] getThreadId() {
        return threadId;
    }

    /**
     * get version int
     */
    public int getVersion() {
        return version;
    }

    /**
     * get keyId string. This is always null
     */
    public String getKeyId() {
        return keyId;
    }

    // empty constructor for jackson json (de)-serialization
    public RSAWrappedContentKey() {
    }

}

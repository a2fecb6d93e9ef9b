/*
 * Represents a wrapped content key bound to a thread, with user, rotation and version numbers, and
 * gives it value semantics so it can be compared and used as a map or set key. Both public
 * constructors require a thread id of 24 or 25 bytes. The six-argument form also requires a
 * non-null wrapped key and takes a relay signature, while the five-argument form sets the
 * signature to null. equals and hashCode cover the same six fields and compare arrays by content,
 * and the hash is computed once and cached.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.exception.WrappedKeyException;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedContentKey {
    protected final byte[] wrappedKey;
    protected final byte[] relaySignature;
    protected final Long userId;
    protected final long rotationId;
    protected final byte[] threadId;
    protected final int version;

    /**
     * Sets version to 1, rotationId to 0 and every reference field to null, bypassing the null and
     * length checks of the public constructors.
     */
    private AESWrappedContentKey(){
        this.wrappedKey = null;
        this.relaySignature = null;
        this.userId = null;
        this.threadId = null;
        this.rotationId = 0L;
        this.version = 1;
    }

    /**
     * Cached hash where 0 means not yet computed, so a key whose real hash is 0 is recomputed on
     * every call.
     */
    private int hash = 0;

    /**
     * With 25 here, a thread id of 25 or 24 bytes passes the constructors, while 23 or 26 bytes
     * throws WrappedKeyException.
     */
    public static final int threadIdLen = 25;

    public AESWrappedContentKey(Long userId, long rotationId, byte[] threadId, int version, byte[] wrappedKey, byte[] relaySignature) throws WrappedKeyException {
        if(wrappedKey == null || threadId == null) {
            throw new WrappedKeyException("can not be null");
        }

        if(threadId.length != threadIdLen && threadId.length != (threadIdLen-1)){ // a threadId one byte shorter is also accepted
            throw new WrappedKeyException("threadId " + Base64.encodeBase64String(threadId) + " len is incorrect" +
                    " (got: " + threadId.length + ", expected exactly: " + threadIdLen + " or " + (threadIdLen-1)+")");
        }

        this.wrappedKey = wrappedKey;
        this.relaySignature = relaySignature;
        this.userId = userId;
        this.rotationId = rotationId;
        this.threadId = threadId;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AESWrappedContentKey that = (AESWrappedContentKey) o;
        if (!Objects.equals(userId, that.userId)) {
            return false;
        }

        if (rotationId != that.rotationId) {
            return false;
        }
        if (version != that.version) {
            return false;
        }
        // Arrays are compared by content, so two instances built from equal but distinct byte
        // arrays are equal.
        if (!Arrays.equals(wrappedKey, that.wrappedKey)) {
            return false;
        }
        if (!Arrays.equals(relaySignature, that.relaySignature)) {
            return false;
        }
        return Arrays.equals(threadId, that.threadId);
    }

    @Override
    public int hashCode() {
        int result;
        result = hash;
        // On first call this combines the same six fields that equals compares, folding the long
        // rotationId into an int by xoring its upper and lower halves.
        if (result == 0) {
            result = Arrays.hashCode(wrappedKey);
            result = 31 * result + Arrays.hashCode(relaySignature);
            result = 31 * result + Objects.hashCode(userId);
            result = 31 * result + (int)(rotationId ^ (rotationId >>> 32));
            result = 31 * result + Arrays.hashCode(threadId);
            result = 31 * result + version;
            hash = result;
        }
        return result;
    }



    /**
     * Unlike the six-argument form, this one does not check wrappedKey, so it may be null. The
     * primitive userId is boxed and so is never null here, and relaySignature is always null.
     */
    public AESWrappedContentKey(long userId, long rotationId, byte[] threadId, int version, byte[] wrappedKey) throws WrappedKeyException {
        if(threadId == null) {
            throw new WrappedKeyException("threadId can not be null");
        }

        if(threadId.length != threadIdLen && threadId.length != (threadIdLen-1)){ // a threadId one byte shorter is also accepted
            throw new WrappedKeyException("threadId " + Base64.encodeBase64String(threadId) + " len is incorrect" +
                    " (got: " + threadId.length + ", expected exactly: " + threadIdLen + " or " + (threadIdLen-1)+")");
        }

        this.wrappedKey = wrappedKey;
        this.userId = userId;
        this.rotationId = rotationId;
        this.threadId = threadId;
        this.version = version;
        this.relaySignature = null;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    public byte[] getRelaySignature() {
        return relaySignature;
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

    public Long getUserId(){return userId;}

    @Override
    public String toString() {
        // Only identifying fields are printed and the key and signature bytes are left out; a null
        // or empty threadId prints as "empty".
        StringBuilder sb = new StringBuilder("userId: ");
        sb.append(userId);
        sb.append(", threadId: ");
        if(threadId != null && threadId.length > 0) {
            sb.append(Base64.encodeBase64String(this.threadId));
        } else {
            sb.append("empty");
        }
        sb.append(", rotationId: ").append(rotationId);
        sb.append(", version: ").append(version);

        return sb.toString();
    }
}

/*
 * Value object for a wrapped content key bound to a user, a rotation, a thread id and a version,
 * with an optional relay signature. Both public constructors reject a null or wrongly sized
 * threadId by throwing WrappedKeyException. equals and hashCode compare every key field by
 * content, and the hash is cached after it is first computed.
 */
package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.exception.WrappedKeyException;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedContentKey {

    protected byte[] wrappedKey;
    protected byte[] relaySignature;
    protected Long userId;
    protected long rotationId;
    protected byte[] threadId;
    protected int version;
    /**
     * Zero means the hash is not yet computed, so a hash that really comes out as 0 is recomputed
     * on every call.
     */
    private int hash = 0;

    /**
     * A threadId must be exactly this long or one byte shorter, which means 25 or 24 bytes.
     */
    public static final int THREAD_ID_LEN = 25;

    public AESWrappedContentKey(Long userId, long rotationId, byte[] threadId, int version, byte[] wrappedKey,
                                byte[] relaySignature) throws WrappedKeyException {
        // Only wrappedKey and threadId are required; relaySignature and userId may be null.
        if ((wrappedKey == null) || (threadId == null)) {
            throw new WrappedKeyException("can not be null");
        }
        // Example: a 24-byte id passes because it equals THREAD_ID_LEN - 1. A 23- or 26-byte id
        // fails both comparisons and throws, with the id in Base64 in the message.
        if ((threadId.length != THREAD_ID_LEN) && (threadId.length != THREAD_ID_LEN - 1)) {
            throw new WrappedKeyException("threadId " + Base64.encodeBase64String(threadId) + " len is incorrect (got: " +
                    threadId.length + ", expected exactly: " + THREAD_ID_LEN + " or " + (THREAD_ID_LEN - 1) + ")");
        }
        this.wrappedKey = wrappedKey;
        this.relaySignature = relaySignature;
        this.userId = userId;
        this.rotationId = rotationId;
        this.threadId = threadId;
        this.version = version;
    }

    /**
     * Compares all key fields of two keys of the same class.
     * @param o object to be compared
     * @return boolean indicating result of equality check (true when equal, false if unequal)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // AESWrappedContentKey, even with the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        AESWrappedContentKey that = (AESWrappedContentKey) o;

        // Objects.equals is used because userId is a boxed Long that may be null; the arrays are
        // compared by content with Arrays.equals.
        if (!Objects.equals(userId, that.userId)) return false;
        if (rotationId != that.rotationId) return false;
        if (version != that.version) return false;
        if (!Arrays.equals(wrappedKey, that.wrappedKey)) return false;
        if (!Arrays.equals(relaySignature, that.relaySignature)) return false;
        return Arrays.equals(threadId, that.threadId);
    }

    /**
     * Hash over all key fields, cached after the first computation.
     * @return hashcode value
     */
    @SuppressWarnings("checkstyle:magicnumber")
    @Override
    public int hashCode() {
        // The cache is filled only once, so the fields must not change after the first call or the
        // hash would stop matching equals.
        int result = hash;
        if (result == 0) {
            result = Arrays.hashCode(wrappedKey);
            result = 31 * result + Arrays.hashCode(relaySignature);
            result = 31 * result + Objects.hashCode(userId);
            // Folds the 64-bit rotationId into 32 bits by XORing its upper and lower halves, the
            // same way Long.hashCode does.
            result = 31 * result + (int) (rotationId ^ (rotationId >>> 32));
            result = 31 * result + Arrays.hashCode(threadId);
            result = 31 * result + version;
            hash = result;
        }
        return result;
    }

    /**
     * Unlike the other public constructor, this one does not check wrappedKey for null and always
     * sets relaySignature to null. userId is boxed from a primitive, so it is never null here.
     */
    public AESWrappedContentKey(long userId, long rotationId, byte[] threadId, int version, byte[] wrappedKey)
            throws WrappedKeyException {
        if (threadId == null) {
            throw new WrappedKeyException("threadId can not be null");
        }
        if ((threadId.length != THREAD_ID_LEN) && (threadId.length != THREAD_ID_LEN - 1)) {
            throw new WrappedKeyException("threadId " + Base64.encodeBase64String(threadId) + " len is incorrect (got: " +
                    threadId.length + ", expected exactly: " + THREAD_ID_LEN + " or " + (THREAD_ID_LEN - 1) + ")");
        }
        this.wrappedKey = wrappedKey;
        this.userId = userId;
        this.rotationId = rotationId;
        this.threadId = threadId;
        this.version = version;
        this.relaySignature = null;
    }

    @Override
    public String toString() {
        // Prints only the identifying fields and leaves wrappedKey and relaySignature out of the
        // text.
        StringBuilder sb = new StringBuilder();
        sb.append("userId: ").append(userId).append(", threadId: ");
        if (threadId != null && threadId.length > 0) {
            sb.append(Base64.encodeBase64String(threadId));
        } else {
            sb.append("empty");
        }
        sb.append(", rotationId: ").append(rotationId);
        sb.append(", version: ").append(version);
        return sb.toString();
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
     * get userId Long
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * get rotationId long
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

    // empty constructor for jackson json (de)-serialization
    private AESWrappedContentKey() {
    }

}

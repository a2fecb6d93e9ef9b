/*
 * Holds the inputs of a rewrap request: user id, stream id bytes, rotation id, version, and three
 * wrapped byte arrays for the content key, account key and RSA data. equals and hashCode compare
 * those arrays by content, so two separately built requests with the same bytes count as equal and
 * fall in the same hash bucket. toString shows each array as Base64.
 */
package com.torrotra.security.request;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

public class RewrapKdfZeroRequest {
    private long userId;
    private byte[] streamId;
    private long rotationId;
    private int version;
    private byte[] wrappedContentKey;
    private byte[] wrappedAccountKey;
    private byte[] wrappedRsa;

    public RewrapKdfZeroRequest() {}

    public RewrapKdfZeroRequest(long userId, byte[] streamId, long rotationId,
            int version, byte[] wrappedContentKey, byte[] wrappedAccountKey,
            byte[] wrappedRsa) {
        this.streamId = streamId;
        this.userId = userId;
        this.rotationId = rotationId;
        this.version = version;
        this.wrappedContentKey = wrappedContentKey;
        this.wrappedAccountKey = wrappedAccountKey;
        this.wrappedRsa = wrappedRsa;
    }

    /**
     * Every field is mutable; changing one after the object is stored in a hash-based collection
     * changes its hashCode, and the collection can then no longer find it.
     */
    public void setUserId( long userId ) {
        this.userId = userId;
    }

    public void setStreamId( byte[] streamId ) {
        this.streamId = streamId;
    }

    public void setRotationId( long rotationId ) {
        this.rotationId = rotationId;
    }

    public void setVersion( int version ) {
        this.version = version;
    }

    public void setWrappedContentKey( byte[] wrappedContentKey ) {
        this.wrappedContentKey = wrappedContentKey;
    }

    public void setWrappedAccountKey( byte[] wrappedAccountKey ) {
        this.wrappedAccountKey = wrappedAccountKey;
    }

    public void setWrappedRsa( byte[] wrappedRsa ) {
        this.wrappedRsa = wrappedRsa;
    }

    public long getUserId() {
        return userId;
    }

    public byte[] getStreamId() {
        return streamId;
    }

    public long getRotationId() {
        return rotationId;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getWrappedContentKey() {
        return wrappedContentKey;
    }

    public byte[] getWrappedAccountKey() {
        return wrappedAccountKey;
    }

    public byte[] getWrappedRsa() {
        return wrappedRsa;
    }

    /**
     * The primitive fields are checked first as cheap rejects; Arrays.equals treats two null
     * arrays as equal and a null against a non-null array as unequal.
     */
    @Override
    public boolean equals( Object o ) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RewrapKdfZeroRequest that = (RewrapKdfZeroRequest) o;

        if (rotationId != that.rotationId) return false;
        if (userId != that.userId) return false;
        if (version != that.version) return false;
        if (!Arrays.equals(streamId, that.streamId)) return false;
        if (!Arrays.equals(wrappedAccountKey, that.wrappedAccountKey))
            return false;
        if (!Arrays.equals(wrappedContentKey, that.wrappedContentKey))
            return false;
        if (!Arrays.equals(wrappedRsa, that.wrappedRsa)) return false;

        return true;
    }

    /**
     * Folds the same seven fields that equals compares into one 31-multiplier chain, so equal
     * requests hash alike, and a null array adds 0. Example: userId 1 with everything else 0 or
     * null gives 1, then 31, 961, 29791, 923521, 28629151, 887503681.
     */
    @Override
    public int hashCode() {
        // (int)(x ^ (x >>> 32)) mixes the high half of the long into the low half, the same fold
        // Long.hashCode uses.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (streamId != null ? Arrays.hashCode(streamId) : 0);
        result = 31 * result + (int) (rotationId ^ (rotationId >>> 32));
        result = 31 * result + version;
        result = 31 * result + (wrappedContentKey != null ? Arrays.hashCode(wrappedContentKey) : 0);
        result = 31 * result + (wrappedAccountKey != null ? Arrays.hashCode(wrappedAccountKey) : 0);
        result = 31 * result + (wrappedRsa != null ? Arrays.hashCode(wrappedRsa) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RewrapKdfZeroRequest{"
                + "userId=" + userId
                + ", streamId=" + Base64.encodeBase64String(streamId)
                + ", rotationId=" + rotationId
                + ", version=" + version
                + ", wrappedContentKey=" + Base64.encodeBase64String(wrappedContentKey)
                + ", wrappedAccountKey=" + Base64.encodeBase64String(wrappedAccountKey)
                + ", wrappedRsa=" + Base64.encodeBase64String(wrappedRsa)
                + '}';
    }
}

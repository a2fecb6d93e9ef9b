/*
 * Identifies a content-derived key by a thread ID byte array plus the parent's rotation and
 * version. Equality and hashing look at the array's contents, not its reference.
 */
package com.torrotra.security.model.metadata;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

public class DerivedContentKeyIdentifier extends DerivedKeyIdentifer {
    final byte[] threadId;

    private DerivedContentKeyIdentifier() {
        super(-1,-1);
        threadId = null;
    }

    public DerivedContentKeyIdentifier(byte[] threadId, long rotationId, int version) {
        super(rotationId,version);
        this.threadId= threadId;
    }
    
    public byte[] getThreadId() {
        return threadId;
    }
    
    @Override
    public String toString() {
        return "DerivedContentKeyIdentifer{threadId=" + Base64.encodeBase64String(getThreadId()) + ",rotationId=" + rotationId + ",version=" + version + '}'; 
    }

    /**
     * Checks this class first, then rotation and version through the parent, then the thread
     * bytes; Arrays.equals treats two null threadIds as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DerivedContentKeyIdentifier)) return false;
        if (!super.equals(o)) return false;

        DerivedContentKeyIdentifier that = (DerivedContentKeyIdentifier) o;

        return Arrays.equals(getThreadId(), that.getThreadId());
    }

    /**
     * Example: rotationId 5 and version 2 give a parent hash of 157, and threadId {1} hashes to
     * 32, so the result is 31 times 157 plus 32, which is 4899.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(getThreadId());
        return result;
    }
}

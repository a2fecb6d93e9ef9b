/*
 * Identifies a derived content key by thread ID bytes on top of the rotation ID and version held
 * by DerivedKeyIdentifier. Equality and hash extend the parent's, comparing thread IDs by content
 * so separate arrays with the same bytes match.
 */
package com.torrotra.security.v2.model.metadata;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

/**
 * Identifies a derived content key by thread ID, rotation ID and version.
 */
public class DerivedContentKeyIdentifier extends DerivedKeyIdentifier {

    byte[] threadId;

    public DerivedContentKeyIdentifier(byte[] threadId, long rotationId, int version) {
        super(rotationId, version);
        this.threadId = threadId;
    }

    @Override
    public String toString() {
        return "DerivedContentKeyIdentifer{" + "threadId=" + Base64.encodeBase64String(getThreadId()) + ",rotationId=" +
                        rotationId + ",version=" + version + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DerivedContentKeyIdentifier)) {
            return false;
        }
        // The parent check compares rotation ID and version; thread IDs are compared only once
        // both match.
        if (!super.equals(o)) {
            return false;
        }

        DerivedContentKeyIdentifier that = (DerivedContentKeyIdentifier) o;

        return Arrays.equals(getThreadId(), that.getThreadId());
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For rotationId 5 and version 1 the parent gives 156, so the result is 31*156 plus the
        // array hash, which is 0 for a null thread ID.
        result = 31 * result + Arrays.hashCode(getThreadId());
        return result;
    }

    /**
     * Gets the thread ID.
     * @return threadId
     */
    public byte[] getThreadId() {
        return threadId;
    }

    /**
     * No-arg constructor for deserialization
     */
    protected DerivedContentKeyIdentifier () {}

    /**
     * Rotation ID and version stay 0 through the no-arg parent constructor.
     */
    public DerivedContentKeyIdentifier(byte[] threadId) {
        this.threadId = threadId;
    }
}

package com.torrotra.security.model.metadata;

/**
 * One content key to derive in a bulk call: the thread and rotation it belongs to, and the user it
 * is wrapped for. Fields are not checked, so threadId may be null.
 */
public class ContentKeyDerivationRequest {
    private final byte[] threadId;
    private final long rotationId;
    private final long userId;

    public ContentKeyDerivationRequest(byte[] threadId, long rotationId, long userId) {
        this.threadId = threadId;
        this.rotationId = rotationId;
        this.userId = userId;
    }

    public byte[] getThreadId() {
        return threadId;
    }

    public long getRotationId() {
        return rotationId;
    }

    public long getUserId() {
        return userId;
    }
}

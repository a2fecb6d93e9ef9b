/*
 * Key manager response carrying a content key wrapped for a local pod user, with the thread id,
 * rotation and version numbers and a signature. Every field is a reference type. As a result, the
 * no-argument and error constructors leave each field null instead of 0, so a reader can tell an
 * unset number from a real zero.
 */
package com.torrotra.security.response;

import java.util.Arrays;

public class WrapContentKeyForLocalPodResponse extends KeyManagerResponse
{
    private Long userId;
    private byte[] threadId;
    private Long rotationId;
    private Integer version;
    private byte[] wrappedContentKey;
    private byte[] signature;

    public WrapContentKeyForLocalPodResponse()
    {
    }

    /**
     * Values are stored as passed, including nulls and the caller's own arrays.
     */
    public WrapContentKeyForLocalPodResponse(Long userId, byte[] threadId, Long rotationId, Integer version, byte[] wrappedContentKey, byte[] signature)
    {
        this.userId = userId;
        this.threadId = threadId;
        this.rotationId = rotationId;
        this.version = version;
        this.wrappedContentKey = wrappedContentKey;
        this.signature = signature;
    }

    public WrapContentKeyForLocalPodResponse(String err, Exception ex)
    {
        setError(err, ex);
    }

    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public byte[] getThreadId()
    {
        return threadId;
    }

    public void setThreadId(byte[] threadId)
    {
        this.threadId = threadId;
    }

    /**
     * May return null; unboxing it into a long throws a NullPointerException.
     */
    public Long getRotationId()
    {
        return rotationId;
    }

    public void setRotationId(Long rotationId)
    {
        this.rotationId = rotationId;
    }

    public Integer getVersion()
    {
        return version;
    }

    public void setVersion(Integer version)
    {
        this.version = version;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getWrappedContentKey()
    {
        return wrappedContentKey;
    }

    public void setWrappedContentKey(byte[] wrappedContentKey)
    {
        this.wrappedContentKey = wrappedContentKey;
    }

    public byte[] getSignature()
    {
        return signature;
    }

    public void setSignature(byte[] signature)
    {
        this.signature = signature;
    }

    /**
     * Null numbers print as null, and null arrays print as null through Arrays.toString, so an
     * error response prints every field as null.
     */
    @Override
    public String toString()
    {
        return "WrapContentKeyForLocalPodResponse{" +
                "userId=" + userId +
                ", threadId=" + Arrays.toString(threadId) +
                ", rotationId=" + rotationId +
                ", version=" + version +
                ", wrappedContentKey=" + Arrays.toString(wrappedContentKey) +
                ", signature=" + Arrays.toString(signature) +
                '}';
    }
}

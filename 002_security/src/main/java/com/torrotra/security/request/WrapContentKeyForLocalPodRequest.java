/*
 * Names a content key wrap for a user in a thread by rotation id and version, together with a
 * public flag; every field is boxed or an array, so any of them may be null. It defines no equals
 * or hashCode, so two instances are equal only when they are the same object.
 */
package com.torrotra.security.request;

import org.apache.commons.codec.binary.Base64;

public class WrapContentKeyForLocalPodRequest {
    private Long userId;
    private byte[] threadId;
    private Long rotationId;
    private Integer version;
    /**
     * A Boolean, so it has three states: true, false or null; unboxing a null from getIsPublic
     * into a boolean throws NullPointerException.
     */
    private Boolean isPublic;

    public WrapContentKeyForLocalPodRequest() {}

    public WrapContentKeyForLocalPodRequest( Long userId, byte[] threadId, Long rotationId,
            Integer version, Boolean isPublic ) {
        this.userId = userId;
        this.threadId = threadId;
        this.rotationId = rotationId;
        this.version = version;
        this.isPublic = isPublic;
    }

    public void setThreadId( byte[] threadId ) { this.threadId = threadId; }

    public void setRotationId( Long rotationId ) { this.rotationId = rotationId; }

    public void setVersion( Integer version ) { this.version = version; }

    public void setIsPublic( Boolean isPublic ) { this.isPublic = isPublic; }

    public void setUserId( Long userId ) { this.userId = userId; }

    public Long getUserId() { return userId; }

    public byte[] getThreadId() { return threadId; }

    public Long getRotationId() { return rotationId; }

    public Integer getVersion() { return version; }

    public Boolean getIsPublic() { return isPublic; }

    @Override
    public String toString() {
        // threadId goes through Base64 because an array's own toString shows only its type and
        // identity hash.
        return "WrapContentKeyForLocalPodRequest{"
                + "userId=" + userId
                + ", threadId=" + Base64.encodeBase64String(threadId)
                + ", rotationId=" + rotationId
                + ", version=" + version
                + ", isPublic=" + isPublic
                + '}';
    }
}

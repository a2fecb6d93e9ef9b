/*
 * Names an account key wrap by user id, certificate id, rotation id and version, all boxed so any
 * of them may be null. equals and hashCode use exactly these four fields, so instances can serve
 * as value keys.
 */
package com.torrotra.security.request;

import java.util.Objects;

public class WrapAccountKeyForLocalPodRequest {
    private Long userId;
    private Long certId;
    private Long rotationId;
    private Integer version;

    public WrapAccountKeyForLocalPodRequest() {}

    public WrapAccountKeyForLocalPodRequest( Long userId, Long certId, Long rotationId,
            Integer version ) {
        this.userId = userId;
        this.certId = certId;
        this.rotationId = rotationId;
        this.version = version;
    }

    public void setUserId( Long userId ) { this.userId = userId; }

    public void setCertId( Long certId ) { this.certId = certId; }

    public void setRotationId( Long rotationId ) { this.rotationId = rotationId; }

    public void setVersion( Integer version ) { this.version = version; }

    public Long getUserId() { return userId; }

    public Long getCertId() { return certId; }

    public Long getRotationId() { return rotationId; }

    public Integer getVersion() { return version; }


    @Override
    public String toString() {
        return "WrapAccountKeyForLocalPodRequest{"
                + "userId=" + userId
                + ", certId=" + certId
                + ", rotationId=" + rotationId
                + ", version=" + version
                + '}';
    }

    /**
     * The fields are checked in a different order than hashCode folds them, which does not matter
     * because every pair must match; Objects.equals treats null as equal only to null.
     */
    @Override
    public boolean equals( Object o ) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrapAccountKeyForLocalPodRequest that = (WrapAccountKeyForLocalPodRequest) o;
        return Objects.equals(getRotationId(), that.getRotationId()) && Objects
                .equals(getVersion(), that.getVersion()) && Objects.equals(getUserId(), that.getUserId()) && Objects.equals(getCertId(), that.getCertId());
    }

    @Override
    public int hashCode() {
        // Null-safe like equals: a null field hashes as 0. Longs fold as (int)(x ^ (x >>> 32)); for
        // rotationId 2^32 + 3 that gives 1 ^ 3 = 2.
        int result = Objects.hashCode(getUserId());
        // The chain starts from the user id hash, not from 1 as Objects.hash does, so an all-null
        // request hashes to 0; userId 1, certId 2, rotationId 3 and version 4 give 1, 33, 1026,
        // 31810.
        result = 31 * result + Objects.hashCode(getCertId());
        result = 31 * result + Objects.hashCode(getRotationId());
        result = 31 * result + Objects.hashCode(getVersion());
        return result;
    }
}

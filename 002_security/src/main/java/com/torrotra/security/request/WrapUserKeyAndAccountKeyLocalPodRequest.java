/*
 * Identifies a wrap of a user key and an account key by user, certificate, rotation and version,
 * all boxed so null marks a missing value. equals and hashCode both cover exactly these four
 * fields, so instances compare by value.
 */
package com.torrotra.security.request;

import java.util.Objects;

public class WrapUserKeyAndAccountKeyLocalPodRequest {

    private Long userId;
    private Long certId;
    private Long rotationId;
    private Integer version;

    public WrapUserKeyAndAccountKeyLocalPodRequest() {}

    public WrapUserKeyAndAccountKeyLocalPodRequest(Long userId,
            Long certId,
            Long rotationId,
            Integer version) {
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
        return "WrapUserKeyAndAccountKeyLocalPodRequest{"
                + "userId=" + userId
                + ", certId=" + certId
                + ", rotationId=" + rotationId
                + ", version=" + version
                + '}';
    }

    /**
     * Each field is compared with Objects.equals, so a null on one side matches only a null on the
     * other; the order of the checks does not change the result.
     */
    @Override
    public boolean equals( Object o ) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrapUserKeyAndAccountKeyLocalPodRequest that = (WrapUserKeyAndAccountKeyLocalPodRequest) o;
        return Objects.equals(getRotationId(), that.getRotationId()) && Objects
                .equals(getVersion(), that.getVersion()) && Objects.equals(getUserId(), that.getUserId()) && Objects.equals(getCertId(), that.getCertId());
    }

    @Override
    public int hashCode() {
        // Null-safe like equals: a null field hashes as 0, a Long folds as (int)(x ^ (x >>> 32)).
        int result = Objects.hashCode(getUserId());
        // Example: userId 10, a null certId, rotationId 0 and version 1 give 10, 310, 9610,
        // 297911; a zero Long and a null both add 0, so they hash alike even though equals tells
        // them apart.
        result = 31 * result + Objects.hashCode(getCertId());
        result = 31 * result + Objects.hashCode(getRotationId());
        result = 31 * result + Objects.hashCode(getVersion());
        return result;
    }
}

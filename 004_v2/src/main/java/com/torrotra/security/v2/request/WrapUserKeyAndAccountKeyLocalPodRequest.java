package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.Objects;

/**
 * Boxed fields let an absent JSON value stay null instead of turning into zero.
 */
@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrapUserKeyAndAccountKeyLocalPodRequest {

    private Long userId;

    private Long certId;

    private Long rotationId;

    private Integer version;


    public String toString() {
        return ("WrapUserKeyAndAccountKeyLocalPodRequest{" + "userId=" + this.userId + ", certId=" + this.certId + ", rotationId=" + this.rotationId + ", version=" + this.version + '}');
    }

    /**
     * Compares all four fields with null-safe equality; the order of the checks does not change
     * the result.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        WrapUserKeyAndAccountKeyLocalPodRequest that = (WrapUserKeyAndAccountKeyLocalPodRequest) o;
        if (!Objects.equals(this.getRotationId(), that.getRotationId())) return false;
        if (!Objects.equals(this.getVersion(), that.getVersion())) return false;
        if (!Objects.equals(this.getUserId(), that.getUserId())) return false;
        return Objects.equals(this.getCertId(), that.getCertId());
    }

    /**
     * Needs every field to be non-null because each one is unboxed; a null field throws
     * NullPointerException.
     */
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as x ^ (x >>> 32), since shift binds tighter than XOR.
        // For 0x100000005 this gives 4.
        int result = (int) (this.getUserId() ^ this.getUserId() >>> 32);
        result = 31 * result + (int) (this.getCertId() ^ this.getCertId() >>> 32);
        result = 31 * result + (int) (this.getRotationId() ^ this.getRotationId() >>> 32);
        result = 31 * result + this.getVersion().intValue();
        return result;
    }

    public WrapUserKeyAndAccountKeyLocalPodRequest() {
    }

    public WrapUserKeyAndAccountKeyLocalPodRequest(Long userId, Long certId, Long rotationId, Integer version) {
        this.userId = userId;
        this.certId = certId;
        this.rotationId = rotationId;
        this.version = version;
    }

    public Long getUserId() {
        return this.userId;
    }

    public Long getCertId() {
        return this.certId;
    }

    public Long getRotationId() {
        return this.rotationId;
    }

    public Integer getVersion() {
        return this.version;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public void setRotationId(Long rotationId) {
        this.rotationId = rotationId;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

}

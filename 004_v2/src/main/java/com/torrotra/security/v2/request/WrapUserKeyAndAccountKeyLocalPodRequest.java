/*
 * A mutable request naming a user, a certificate, a rotation and a version, each as a nullable
 * wrapper, with value equality over exactly those four fields. Jackson can fill it through the
 * no-argument constructor and the setters, skipping unknown JSON properties, while the
 * four-argument constructor sets everything at once. equals and hashCode both read through the
 * getters, so they agree on which fields count.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.Objects;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrapUserKeyAndAccountKeyLocalPodRequest {

    /**
     * Null means unset; equals treats two null values as equal.
     */
    private Long userId;

    private Long certId;

    private Long rotationId;

    private Integer version;


    public String toString() {
        return ("WrapUserKeyAndAccountKeyLocalPodRequest{" + "userId=" + this.userId + ", certId=" + this.certId + ", rotationId=" + this.rotationId + ", version=" + this.version + '}');
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain one, which keeps equals symmetric.
        if (o == null || this.getClass() != o.getClass()) return false;
        WrapUserKeyAndAccountKeyLocalPodRequest that = (WrapUserKeyAndAccountKeyLocalPodRequest) o;
        // The order of these checks only decides which mismatch returns first, not the result.
        if (!Objects.equals(this.getRotationId(), that.getRotationId())) return false;
        if (!Objects.equals(this.getVersion(), that.getVersion())) return false;
        if (!Objects.equals(this.getUserId(), that.getUserId())) return false;
        return Objects.equals(this.getCertId(), that.getCertId());
    }

    /**
     * Null-safe like equals: a null field hashes as 0.
     */
    public int hashCode() {
        // A Long folds into 32 bits as x ^ (x >>> 32). For 0x100000005 this gives 4.
        int result = Objects.hashCode(this.getUserId());
        // With userId 1 and the other three null, result goes 1, then 31, 961 and finally 29791.
        result = 31 * result + Objects.hashCode(this.getCertId());
        result = 31 * result + Objects.hashCode(this.getRotationId());
        result = 31 * result + Objects.hashCode(this.getVersion());
        return result;
    }

    /**
     * Leaves every field null, for Jackson to fill through the setters.
     */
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

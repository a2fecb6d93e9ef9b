/*
 * Describes which rotation ids are accepted, as a window of acceptedRotationRange ids ending at
 * acceptedRotationId, and which are retired, as those at or below retiredRotationId. All three
 * boxed fields must be set before any predicate or getAcceptedRotationIds is called, because
 * unboxing a null throws NullPointerException.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;

public class CryptoRotationInfo {

    /**
     * With retiredRotationId at -1, isRetired is false for every rotation id of 0 or more.
     */
    public static final long DEFAULT_RETIRED_ROTATION = -1;
    private Long acceptedRotationId;
    private Long acceptedRotationRange;
    private Long retiredRotationId;

    @JsonIgnore
    public boolean isAcceptedForKeyDistribution(Long rotationId) {
        // Checks only the lower bound, so ids above acceptedRotationId also pass, unlike in
        // isAcceptedForIngestion.
        return rotationId > this.acceptedRotationId - this.acceptedRotationRange;
    }

    @JsonIgnore
    public boolean isAcceptedForIngestion(Long rotationId) {
        return rotationId <= this.acceptedRotationId && rotationId > this.acceptedRotationId - this.acceptedRotationRange;
    }

    @JsonIgnore
    public boolean isRetired(Long rotationId) {
        return rotationId <= this.retiredRotationId;
    }

    @JsonIgnore
    public Set<Long> getAcceptedRotationIds() {
        Set<Long> acceptedRotationIds = new HashSet<>();
        Long rotationId = acceptedRotationId;
        while (isAcceptedForIngestion(rotationId)) {
            acceptedRotationIds.add(rotationId--);
        }
        return acceptedRotationIds;
    }

    public Long getAcceptedRotationId() {
        return acceptedRotationId;
    }

    public Long getAcceptedRotationRange() {
        return acceptedRotationRange;
    }

    public Long getRetiredRotationId() {
        return retiredRotationId;
    }

    public void setAcceptedRotationId(Long acceptedRotationId) {
        this.acceptedRotationId = acceptedRotationId;
    }

    public void setAcceptedRotationRange(Long acceptedRotationRange) {
        this.acceptedRotationRange = acceptedRotationRange;
    }

    public void setRetiredRotationId(Long retiredRotationId) {
        this.retiredRotationId = retiredRotationId;
    }

    public CryptoRotationInfo() {
    }

    public CryptoRotationInfo(Long acceptedRotationId, Long acceptedRotationRange, Long retiredRotationId) {
        this.acceptedRotationId = acceptedRotationId;
        this.acceptedRotationRange = acceptedRotationRange;
        this.retiredRotationId = retiredRotationId;
    }
}

/*
 * Holds the current rotation id, the time that rotation started and the rotation period, and uses
 * them to work out when the next key rotation is due.
 */
package com.torrotra.security.v2.model;

public class KeyRotationInfo {
    private final Long currentRotationId;
    private final Long currentRotationStarted;
    private final Long rotationPeriod;

    /**
     * The getters return boxed Longs, so a null start or period throws NullPointerException when
     * unboxed. Example: start 1000, period 500 and current time 1200 give 1500. A current time of
     * 900, which is before the start, pushes the start forward by 100 to 1100 and gives 1600.
     */
    public long nextKeyRotationTime(long currentTime) {
        long rotationStarted = this.getCurrentRotationStarted();
        if (currentTime < getCurrentRotationStarted()) {
            rotationStarted += (getCurrentRotationStarted() - currentTime);
        }

        long nextKeyRotationTimeEpoch = rotationStarted + this.getRotationPeriod();
        // overflow: clamp to the maximum time
        if (nextKeyRotationTimeEpoch < 0L) {
            return Long.MAX_VALUE;
        } else {
            return nextKeyRotationTimeEpoch;
        }
    }

    @Override
    public String toString() {
        return "KeyRotationInfo{" +
                "currentRotationId=" + currentRotationId +
                ", currentRotationStarted=" + currentRotationStarted +
                ", rotationPeriod=" + rotationPeriod +
                '}';
    }

    /**
     * get currentRotationId Long
     */
    public Long getCurrentRotationId() {
        return currentRotationId;
    }

    /**
     * get currentRotationStarted Long
     */
    public Long getCurrentRotationStarted() {
        return currentRotationStarted;
    }

    /**
     * get rotationPeriod Long
     */
    public Long getRotationPeriod() {
        return rotationPeriod;
    }

    public KeyRotationInfo(Long currentRotationId, Long currentRotationStarted, Long rotationPeriod) {
        this.currentRotationId = currentRotationId;
        this.currentRotationStarted = currentRotationStarted;
        this.rotationPeriod = rotationPeriod;
    }
}

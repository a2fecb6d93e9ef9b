/*
 * Holds the current rotation id, when that rotation began and the rotation period, and works out
 * when the next rotation is due. The values are boxed, so a null start or period makes
 * nextKeyRotationTime throw on unboxing.
 */
package com.torrotra.security.model;

public class KeyRotationInfo {
    private Long currentRotationId;
    private Long currentRotationStarted;
    private Long rotationPeriod;

    public KeyRotationInfo(Long currentRotationId, Long currentRotationStarted, Long rotationPeriod) {
        this.currentRotationId = currentRotationId;
        this.currentRotationStarted = currentRotationStarted;
        this.rotationPeriod = rotationPeriod;
    }

    public Long getCurrentRotationId() {
        return currentRotationId;
    }

    public Long getCurrentRotationStarted() {
        return currentRotationStarted;
    }

    public Long getRotationPeriod() {
        return rotationPeriod;
    }

    // If currentTime is before the rotation start, the start is moved forward by the difference
    public long nextKeyRotationTime(long currentTime) {

        // Example: with start 1000 and period 500, a current time of 1200 gives 1500. A current
        // time of 400 shifts the start by 600 to 1600, which gives 2100.
        long rotationStarted = getCurrentRotationStarted();
        if (currentTime < getCurrentRotationStarted()) {
            rotationStarted += getCurrentRotationStarted() - currentTime;
        }

        final long nextKeyRotationTimeEpoch = rotationStarted + getRotationPeriod();

        // check for long overflow
        if (nextKeyRotationTimeEpoch < 0) {
            // A sum beyond Long.MAX_VALUE wraps to a negative number, and such a result is clamped
            // to Long.MAX_VALUE.
            return Long.MAX_VALUE;
        }
        return nextKeyRotationTimeEpoch;
    }

    @Override
    public String toString() {
        return "KeyRotationInfo{" +
                        "currentRotationId=" + currentRotationId +
                        ", currentRotationStarted=" + currentRotationStarted +
                        ", rotationPeriod=" + rotationPeriod +
                        '}';
    }
}

/*
 * Represents a pod as a HashMap of named entries, so Jackson reads and writes it as a plain JSON
 * object holding podId and three rotation values. setKeyRotationInfo stores those values under the
 * public key constants. getKeyRotationInfo reads them back into a KeyRotationInfo.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.v2.model.KeyRotationInfo;

import java.util.HashMap;

@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties (ignoreUnknown = true)
public class PodInfoView
    extends HashMap<String, Object> {
    public static final String CURRENT_ROTATION_ID = "currentRotationId";
    public static final String CURRENT_ROTATION_STARTED = "currentRotationStarted";
    public static final String CURRENT_ROTATION_PERIOD = "rotationPeriod";
    private static final String POD_ID = "podId";

    public PodInfoView(int podId) {
        put(POD_ID, podId);
    }

    public int getPodId() {
        // Needs a podId entry; casting a missing entry's null to int throws NullPointerException.
        return (int) get(POD_ID);
    }

    public void setPodId(int podId) {
        put(POD_ID, podId);
    }

    public KeyRotationInfo getKeyRotationInfo() {
        return new KeyRotationInfo(getCurrentRotationId(),
            getCurrentRotationStarted(),
            getRotationPeriod());
    }

    private Long getLong(Object number) {
        // When JSON is deserialized into a map, numbers that fit in 32 bits arrive as Integer. So
        // 5 arrives as Integer 5 and is widened here to 5L. A Long passes through unchanged, and a
        // missing key gives null.
        if (number instanceof Integer) {
            return (long) (int) number;
        }

        return (Long) number;
    }

    private Long getCurrentRotationId() {
        return getLong(get(CURRENT_ROTATION_ID));
    }

    private Long getCurrentRotationStarted() {
        return getLong(get(CURRENT_ROTATION_STARTED));
    }

    private Long getRotationPeriod() {
        return getLong(get(CURRENT_ROTATION_PERIOD));
    }

    public void setKeyRotationInfo(Long currentRotationId,
                                   Long currentRotationStarted,
                                   Long rotationPeriod) {
        put(CURRENT_ROTATION_ID, currentRotationId);
        put(CURRENT_ROTATION_STARTED, currentRotationStarted);
        put(CURRENT_ROTATION_PERIOD, rotationPeriod);
    }

    /**
     * Default constructor made protected - this should not be used.
     */
    protected PodInfoView() {
    }
}

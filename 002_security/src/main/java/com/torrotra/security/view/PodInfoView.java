/*
 * Holds a pod's id and its key rotation state as entries of a string-keyed map, so it serializes
 * to a flat JSON object and keeps any unknown keys. setKeyRotationInfo stores rotation id, start
 * and period under three public key names, and getKeyRotationInfo reads them back together into a
 * KeyRotationInfo. The pod id sits under a private key name.
 */
package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.model.KeyRotationInfo;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PodInfoView extends HashMap<String, Object> {

  public static final String CURRENT_ROTATION_ID = "currentRotationId";

  public static final String CURRENT_ROTATION_STARTED = "currentRotationStarted";

  public static final String CURRENT_ROTATION_PERIOD = "rotationPeriod";

  private static final String POD_ID = "podId";

  protected PodInfoView() {
    super();
  }

  public PodInfoView(int podId) {
    super();
    this.put(POD_ID, podId);
  }

  public int getPodId() {
    // The stored value is cast to Integer and unboxed, so this throws NullPointerException if no
    // pod id was ever set.
    return (Integer) this.get(POD_ID);
  }

  public void setPodId(int podId) {
    this.put(POD_ID, podId);
  }

  /**
   * Each stored number passes through getLong, so values that JSON reading produced as Integer
   * come back as Long. Missing entries yield null.
   */
  public KeyRotationInfo getKeyRotationInfo() {
    return new KeyRotationInfo(getCurrentRotationId(), getCurrentRotationStarted(), getRotationPeriod());
  }

  // Numbers may come back from deserialization as Integer rather than Long
  private Long getLong(Object number) {
    if (number instanceof Integer) {
      return ((Integer) number).longValue();
    }

    return (Long) number;
  }

  private Long getCurrentRotationId() {
    return getLong(this.get(CURRENT_ROTATION_ID));
  }

  private Long getCurrentRotationStarted() {
    return getLong(this.get(CURRENT_ROTATION_STARTED));
  }

  private Long getRotationPeriod() {
    return getLong(this.get(CURRENT_ROTATION_PERIOD));
  }

  public void setKeyRotationInfo(Long currentRotationId, Long currentRotationStarted, Long rotationPeriod) {
    this.put(CURRENT_ROTATION_ID, currentRotationId);
    this.put(CURRENT_ROTATION_STARTED, currentRotationStarted);
    this.put(CURRENT_ROTATION_PERIOD, rotationPeriod);
  }
}

package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;

public class CryptoRotationInfo {

  public static final long DEFAULT_RETIRED_ROTATION = -1;

  /**
   * Stores the id of the most recent accepted rotation.
   **/
  private Long acceptedRotationId;

  /**
   * Defines a range of rotation ids, starting with <code>acceptedRotationId</code> and going in decreasing order.
   * Ciphertexts associated with ids in this range will be accepted for ingestion.
   **/
  private Long acceptedRotationRange;

  /**
   * Stores the rotation to be retired; this id and any lower id count as retired.
   **/
  private Long retiredRotationId;

  public CryptoRotationInfo() {
  }

  public CryptoRotationInfo(Long acceptedRotationId, Long acceptedRotationRange, Long retiredRotationId) {
    this.acceptedRotationId = acceptedRotationId;
    this.acceptedRotationRange = acceptedRotationRange;
    this.retiredRotationId = retiredRotationId;
  }

  public Long getAcceptedRotationId() {
    return acceptedRotationId;
  }

  public void setAcceptedRotationId(Long acceptedRotationId) {
    this.acceptedRotationId = acceptedRotationId;
  }

  public Long getAcceptedRotationRange() {
    return acceptedRotationRange;
  }

  public void setAcceptedRotationRange(Long acceptedRotationRange) {
    this.acceptedRotationRange = acceptedRotationRange;
  }

  public Long getRetiredRotationId() {
    return retiredRotationId;
  }

  public void setRetiredRotationId(Long retiredRotationId) {
    this.retiredRotationId = retiredRotationId;
  }

  @JsonIgnore
  public boolean isAcceptedForKeyDistribution(Long rotationId) {
    return rotationId > acceptedRotationId - acceptedRotationRange;
  }

  @JsonIgnore
  public boolean isAcceptedForIngestion(Long rotationId) {
    // Bounded on both sides: accepted 10 with range 3 accepts only 8, 9 and 10.
    return rotationId <= acceptedRotationId && rotationId > acceptedRotationId - acceptedRotationRange;
  }

  @JsonIgnore
  public boolean isRetired(Long rotationId) {
    return rotationId <= retiredRotationId;
  }

  /**
   * Keeps this derived set out of the JSON, because Jackson would otherwise treat
   * getAcceptedRotationIds as a property.
   */
  @JsonIgnore
  public Set<Long> getAcceptedRotationIds() {
    Set<Long> acceptedRotationIds = new HashSet<>();
    for (Long rotationId = acceptedRotationId; isAcceptedForIngestion(rotationId); rotationId--) {
      acceptedRotationIds.add(rotationId);
    }
    return acceptedRotationIds;
  }
}

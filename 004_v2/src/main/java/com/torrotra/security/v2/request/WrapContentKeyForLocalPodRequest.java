/*
 * Holds a user id, a thread id as bytes, a rotation id, a version and a public flag. Every field
 * is a wrapper type or an array, so fields missing from the JSON stay null instead of becoming 0
 * or false. Jackson builds it through the no-arg constructor and the setters, and skips unknown
 * fields. toString shows the thread id in Base64. No equals or hashCode is defined.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.v2.annotation.RLP;

import org.apache.commons.codec.binary.Base64;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrapContentKeyForLocalPodRequest {

  private Long userId;

  private byte[] threadId;

  private Long rotationId;

  private Integer version;

  /**
   * Keeps isPublic as the JSON key on both the field and the setter, matching getIsPublic, so the
   * flag is read and written under one name.
   */
  @JsonProperty("isPublic")
  private Boolean isPublic;

  public WrapContentKeyForLocalPodRequest() {}

  @Override
  public String toString() {
    return "WrapContentKeyForLocalPodRequest{" +
        "userId=" + userId +
        ", threadId=" + Base64.encodeBase64String(threadId) +
        ", rotationId=" + rotationId +
        ", version=" + version +
        ", isPublic=" + isPublic +
        '}';
  }

  public WrapContentKeyForLocalPodRequest(Long userId, byte[] threadId, Long rotationId, Integer version, Boolean isPublic) {
    this.userId = userId;
    this.threadId = threadId;
    this.rotationId = rotationId;
    this.version = version;
    this.isPublic = isPublic;
  }

  public Long getUserId() {
    return userId;
  }

  public byte[] getThreadId() {
    return threadId;
  }

  public Long getRotationId() {
    return rotationId;
  }

  public Integer getVersion() {
    return version;
  }

  public Boolean getIsPublic() {
    return isPublic;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public void setThreadId(byte[] threadId) {
    this.threadId = threadId;
  }

  public void setRotationId(Long rotationId) {
    this.rotationId = rotationId;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  @JsonProperty("isPublic")
  public void setIsPublic(Boolean aPublic) {
    isPublic = aPublic;
  }
}

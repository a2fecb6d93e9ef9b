/*
 * Carries a key as bytes together with a rotation id, a pod id that may be null, a stream id and a
 * list of user ids. Jackson fills it through the setters and ignores unknown JSON fields.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.List;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReWrapContentKeyFromForeignPodRequest {

  private byte[] key;

  private long rotationId;

  private Integer podId;

  private String streamId;

  private List<Long> userIds;

  /**
   * Writes the same field as setKey. By Jackson's setter naming, a JSON property keyString also
   * fills key, while output names it key through getKey.
   */
  public void setKeyString(byte[] key) {
    this.key = key;
  }

  /**
   * Prints only the key's length, or the text null when no key is set, and never the key bytes
   * themselves.
   */
  @Override
  public String toString() {
    return "ReWrapContentKeyFromForeignPodRequest{" +
        "wrappedKey data length="+ (key != null ? key.length : "null") +
        ", rotationId=" + rotationId +
        ", podId=" + podId +
        ", streamId=" + streamId +
        ", userIds=" + userIds +
        '}';
  }

  public byte[] getKey() {
    return key;
  }

  public long getRotationId() {
    return rotationId;
  }

  public Integer getPodId() {
    return podId;
  }

  public String getStreamId() {
    return streamId;
  }

  public List<Long> getUserIds() {
    return userIds;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  public void setRotationId(long rotationId) {
    this.rotationId = rotationId;
  }

  public void setPodId(Integer podId) {
    this.podId = podId;
  }

  public void setStreamId(String streamId) {
    this.streamId = streamId;
  }

  public void setUserIds(List<Long> userIds) {
    this.userIds = userIds;
  }

  public ReWrapContentKeyFromForeignPodRequest() {}

  public ReWrapContentKeyFromForeignPodRequest(byte[] key, long rotationId, Integer podId, String streamId, List<Long> userIds) {
    this.key = key;
    this.rotationId = rotationId;
    this.podId = podId;
    this.streamId = streamId;
    this.userIds = userIds;
  }
}

/*
 * Bundles the inputs for one rewrap: a user id, a stream id as bytes, a rotation id, a version and
 * three wrapped keys as byte arrays. Jackson fills it through the setters and ignores unknown JSON
 * fields. equals and hashCode both cover all seven fields and compare arrays by content. As a
 * result, two requests decoded from identical JSON are equal and hash alike, so they can serve as
 * map or set keys.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class RewrapKdfZeroRequest {

  private long userId;

  private byte[] streamId;

  private long rotationId;

  private int version;

  private byte[] wrappedContentKey;

  private byte[] wrappedAccountKey;

  private byte[] wrappedRsa;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so a subclass instance never equals a base instance,
    // even when their fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RewrapKdfZeroRequest that = (RewrapKdfZeroRequest) o;
    // Primitives are checked before the arrays. Arrays.equals compares contents element by
    // element; it treats two null arrays as equal but a null array and an empty array as
    // different.
    if (rotationId != that.rotationId) {
      return false;
    }
    if (userId != that.userId) {
      return false;
    }
    if (version != that.version) {
      return false;
    }
    if (!Arrays.equals(streamId, that.streamId)) {
      return false;
    }
    if (!Arrays.equals(wrappedAccountKey, that.wrappedAccountKey)) {
      return false;
    }
    if (!Arrays.equals(wrappedContentKey, that.wrappedContentKey)) {
      return false;
    }
    if (!Arrays.equals(wrappedRsa, that.wrappedRsa)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result;
    // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example, userId
    // 1L<<32 gives (1L<<32 ^ 1) cast to int, which is 1, the same hash as userId 1.
    result = (int) (userId ^ (userId >>> 32));
    // A null array adds 0, which matches equals treating two nulls as equal. Each step multiplies
    // the running value by 31 before adding the next field.
    result = 31 * result + (streamId != null ? Arrays.hashCode(streamId) : 0);
    result = 31 * result + (int) (rotationId ^ (rotationId >>> 32));
    result = 31 * result + version;
    result = 31 * result + (wrappedContentKey != null ? Arrays.hashCode(
        wrappedContentKey) : 0);
    result = 31 * result + (wrappedAccountKey != null ? Arrays.hashCode(
        wrappedAccountKey) : 0);
    result = 31 * result + (wrappedRsa != null ? Arrays.hashCode(wrappedRsa) : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RewrapKdfZeroRequest{" +
        "userId=" + userId +
        ", streamId=" + Base64.encodeBase64String(streamId) +
        ", rotationId=" + rotationId +
        ", version=" + version +
        ", wrappedContentKey=" + Base64.encodeBase64String(wrappedContentKey) +
        ", wrappedAccountKey=" + Base64.encodeBase64String(wrappedAccountKey) +
        ", wrappedRsa=" + Base64.encodeBase64String(wrappedRsa) +
        '}';
  }

  public long getUserId() {
    return userId;
  }

  public byte[] getStreamId() {
    return streamId;
  }

  public long getRotationId() {
    return rotationId;
  }

  public int getVersion() {
    return version;
  }

  public byte[] getWrappedContentKey() {
    return wrappedContentKey;
  }

  public byte[] getWrappedAccountKey() {
    return wrappedAccountKey;
  }

  public byte[] getWrappedRsa() {
    return wrappedRsa;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public void setStreamId(byte[] streamId) {
    this.streamId = streamId;
  }

  public void setRotationId(long rotationId) {
    this.rotationId = rotationId;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setWrappedContentKey(byte[] wrappedContentKey) {
    this.wrappedContentKey = wrappedContentKey;
  }

  public void setWrappedAccountKey(byte[] wrappedAccountKey) {
    this.wrappedAccountKey = wrappedAccountKey;
  }

  public void setWrappedRsa(byte[] wrappedRsa) {
    this.wrappedRsa = wrappedRsa;
  }

  public RewrapKdfZeroRequest() {}

  public RewrapKdfZeroRequest(long userId, byte[] streamId, long rotationId, int version, byte[] wrappedContentKey, byte[] wrappedAccountKey, byte[] wrappedRsa) {
    this.userId = userId;
    this.streamId = streamId;
    this.rotationId = rotationId;
    this.version = version;
    this.wrappedContentKey = wrappedContentKey;
    this.wrappedAccountKey = wrappedAccountKey;
    this.wrappedRsa = wrappedRsa;
  }

}

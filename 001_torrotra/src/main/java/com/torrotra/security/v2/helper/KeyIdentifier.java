package com.torrotra.security.v2.helper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

/**
 * Identifies a content key by stream (thread) id, user id and rotation id.
 */
public class KeyIdentifier {
  private final byte[] streamId;
  private final Long userId;
  private final Long rotationId;

  /**
   * Null when unknown, in which case whether the stream is public must be asked of the server.
   */
  private Boolean isPublic;

  public KeyIdentifier(byte[] streamId, Long userId, Long rotationId) {
    this.streamId = streamId;
    this.userId = userId;
    this.rotationId = rotationId;
  }

  public byte[] getStreamId() {
    return streamId;
  }

  public Long getUserId() {
    return userId;
  }

  public Long getRotationId() {
    return rotationId;
  }

  public Boolean getIsPublic() {
    return isPublic;
  }

  public void setIsPublic(Boolean isPublic) {
    this.isPublic = isPublic;
  }

  /**
   * @return the persistence id of the key: the stream id followed by the user id and the rotation
   *     id (8 bytes each, big-endian, -1 for null), so it differs for every stream, user and
   *     rotation. isPublic takes no part.
   */
  public byte[] buildBufId() {
    int streamIdLength = streamId != null ? streamId.length : 0;
    ByteBuffer buffer = ByteBuffer.allocate(streamIdLength + 16);
    if (streamId != null) {
      buffer.put(streamId);
    }
    buffer.putLong(userId != null ? userId : -1L);
    buffer.putLong(rotationId != null ? rotationId : -1L);
    return buffer.array();
  }

  /**
   * Compares stream id (by content), user id and rotation id; isPublic takes no part.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    KeyIdentifier that = (KeyIdentifier) o;
    return Arrays.equals(streamId, that.streamId)
        && Objects.equals(userId, that.userId)
        && Objects.equals(rotationId, that.rotationId);
  }

  @Override
  public int hashCode() {
    return 31 * Objects.hash(userId, rotationId) + Arrays.hashCode(streamId);
  }

  @Override
  public String toString() {
    return "KeyIdentifier{streamId=" + (streamId != null ? Base64.getEncoder().encodeToString(streamId) : "null")
        + ", userId=" + userId + ", rotationId=" + rotationId + ", isPublic=" + isPublic + '}';
  }
}

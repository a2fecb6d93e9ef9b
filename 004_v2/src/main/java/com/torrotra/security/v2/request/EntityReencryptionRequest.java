/*
 * Holds one re-encryption job: a message id, a user id, an encrypted entities blob as text, a
 * wrapped content key as bytes, a stream id and two flags. Jackson builds it through the public
 * no-arg constructor and the setters, and ignores unknown JSON fields. The seven-argument
 * constructor sets every field in one call. No equals or hashCode is defined, so instances compare
 * by identity.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.v2.annotation.RLP;

import org.apache.commons.codec.binary.Base64;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityReencryptionRequest {

  private String messageId;

  private long ceUserId;

  private String encryptedEntitiesBlob;

  private byte[] wrappedContentKey;

  private String streamId;

  /**
   * Fixes the JSON name as streamPublic, which is the same name Jackson derives from
   * isStreamPublic() and setStreamPublic. This keeps the is-prefixed field name from showing up as
   * a second property.
   */
  @JsonProperty("streamPublic")
  private boolean isStreamPublic;

  /**
   * Follows the same pattern as streamPublic: the JSON key is external, matching isExternal() and
   * setExternal.
   */
  @JsonProperty("external")
  private boolean isExternal;

  /**
   * Only wrappedContentKey goes through Base64; the blob and the ids are already strings or
   * numbers and print as they are.
   */
  @Override
  public String toString() {
    return "EntityReencryptionRequest{" +
        "messageId=" + messageId +
        ", ceUserId=" + ceUserId +
        ", encryptedEntitiesBlob=" + encryptedEntitiesBlob +
        ", streamId=" + streamId +
        ", isStreamPublic=" + isStreamPublic +
        ", isExternal=" + isExternal +
        ", wrappedContentKey=" + Base64.encodeBase64String(wrappedContentKey) +
        '}';
  }

  public String getMessageId() {
    return messageId;
  }

  public long getCeUserId() {
    return ceUserId;
  }

  public String getEncryptedEntitiesBlob() {
    return encryptedEntitiesBlob;
  }

  public byte[] getWrappedContentKey() {
    return wrappedContentKey;
  }

  public String getStreamId() {
    return streamId;
  }

  public boolean isStreamPublic() {
    return isStreamPublic;
  }

  public boolean isExternal() {
    return isExternal;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public void setCeUserId(long ceUserId) {
    this.ceUserId = ceUserId;
  }

  public void setEncryptedEntitiesBlob(String encryptedEntitiesBlob) {
    this.encryptedEntitiesBlob = encryptedEntitiesBlob;
  }

  public void setWrappedContentKey(byte[] wrappedContentKey) {
    this.wrappedContentKey = wrappedContentKey;
  }

  public void setStreamId(String streamId) {
    this.streamId = streamId;
  }

  /**
   * Repeats the field's JSON name so the setter and the field resolve to the same property.
   */
  @JsonProperty("streamPublic")
  public void setStreamPublic(boolean streamPublic) {
    isStreamPublic = streamPublic;
  }

  @JsonProperty("external")
  public void setExternal(boolean external) {
    isExternal = external;
  }

  public EntityReencryptionRequest() {}

  public EntityReencryptionRequest(
      String messageId,
      long ceUserId,
      String encryptedEntitiesBlob,
      byte[] wrappedContentKey,
      String streamId,
      boolean isStreamPublic,
      boolean isExternal) {
    this.messageId = messageId;
    this.ceUserId = ceUserId;
    this.encryptedEntitiesBlob = encryptedEntitiesBlob;
    this.wrappedContentKey = wrappedContentKey;
    this.streamId = streamId;
    this.isStreamPublic = isStreamPublic;
    this.isExternal = isExternal;
  }
}

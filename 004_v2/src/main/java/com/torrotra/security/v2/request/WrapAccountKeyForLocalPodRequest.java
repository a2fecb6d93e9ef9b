/*
 * Holds a user id, a rotation id and an optional wrapping key, plus two deprecated fields fixed to
 * constants. Lombok's @Data generates getters, equals, hashCode and toString over all five fields;
 * because every field is final, it generates no setters. NON_EMPTY leaves null or empty values out
 * of the JSON output.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.v2.annotation.RLP;
import com.torrotra.security.v2.utils.KeyConstants;

import javax.annotation.Nullable;

import lombok.Data;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Data
public class WrapAccountKeyForLocalPodRequest {

  private final Long userId;
  private final Long rotationId;
  @Deprecated
  private final long certId = KeyConstants.DEFAULT_CERTIFICATE_ID;
  @Deprecated
  private final int version = KeyConstants.DEFAULT_ACCOUNT_KEY_VERSION;

  @Nullable
  private final byte[] wrappingKey;

  public WrapAccountKeyForLocalPodRequest(long userId, long rotationId) {
    this.userId = userId;
    this.rotationId = rotationId;
    wrappingKey = null;
  }

  /**
   * Leaves the three nullable fields null. Because it is private, code outside the class can reach
   * it only through reflection.
   */
  private WrapAccountKeyForLocalPodRequest() {
    this.userId = null;
    this.rotationId = null;
    wrappingKey = null;
  }

  public WrapAccountKeyForLocalPodRequest(Long userId, Long rotationId, @Nullable byte[] wrappingKey) {
    this.userId = userId;
    this.rotationId = rotationId;
    this.wrappingKey = wrappingKey;
  }
}

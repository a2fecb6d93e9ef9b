/*
 * Wraps one byte array behind a Lombok getter. The public constructor sets the array, while the
 * private no-arg constructor leaves it null.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@RLP
@Getter
public class WrapEntityKeyForLocalPodRequest {

  private final byte[] wrappingKey;

  public WrapEntityKeyForLocalPodRequest(byte[] wrappingKey) {
    this.wrappingKey = wrappingKey;
  }

  private WrapEntityKeyForLocalPodRequest() {
    this.wrappingKey = null;
  }
}

package com.torrotra.security.v2;

import com.torrotra.crypto.gen.model.PackagedCiphertext;

import lombok.Builder;
import lombok.Getter;

/**
 * Every field is optional in the builder. Unset objects stay null, and setAadToNull defaults to
 * false.
 */
@Getter
@Builder
public class CryptoParams {
  /**
   * The algorithm to use, we want a fully configurable algo: cipher-mode-padding.
   */
  private CryptoAlgo cryptoAlgo;

  private PackagedCiphertext.TypEnum ciphertextType;

  /**
   * The id of the tenant in the KeyManager.
   */
  private Integer tenantId;

  private Long rotationId;

  /**
   * In case you want specific sizes for the generated AES key, for instance to create a 128bit AES
   * key while your configuration enforces the generation of 256Bit AES keys.
   */
  private Integer keyToWrapLength;

  private byte[] wrappingKeyId;

  /**
   * Whether the additional authenticated data should be set to null.
   */
  private boolean setAadToNull;
}

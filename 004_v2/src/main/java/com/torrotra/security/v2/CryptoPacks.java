/*
 * Defines three named sets of key-wrapping algorithms, each pairing a display name with a
 * descriptor built from the shared algorithm constants. The packs differ only in which constants
 * they pick. DEFAULT_HSM uses AES-CBC for content and user keys and PKCS1 RSA for the other slots.
 * DEFAULT_SSM swaps in AES-GCM. The FIPS pack keeps AES-GCM and uses OAEP in every RSA slot.
 */
package com.torrotra.security.v2;

import lombok.Getter;

public enum CryptoPacks {
  DEFAULT_HSM(
      "Default HSM",
      CryptoPackDescriptor.builder()
          .contentKeysWrap(CryptoPackDescriptor.ALGO_AES_CBC)
          .accountKeysWrap(CryptoPackDescriptor.ALGO_RSA)
          .userKeysWrap(CryptoPackDescriptor.ALGO_AES_CBC)
          .xpodContentKeysWrap(CryptoPackDescriptor.ALGO_RSA)
          .entityKeyWrap(CryptoPackDescriptor.ALGO_RSA)
          .masterKeyWrap(CryptoPackDescriptor.ALGO_RSA)
          .build()),
  DEFAULT_SSM(
      "Default SSM",
      CryptoPackDescriptor.builder()
          .contentKeysWrap(CryptoPackDescriptor.ALGO_AES_GCM)
          .accountKeysWrap(CryptoPackDescriptor.ALGO_RSA)
          .userKeysWrap(CryptoPackDescriptor.ALGO_AES_GCM)
          .xpodContentKeysWrap(CryptoPackDescriptor.ALGO_RSA)
          .entityKeyWrap(CryptoPackDescriptor.ALGO_RSA)
          .masterKeyWrap(CryptoPackDescriptor.ALGO_RSA)
          .build()),

  /**
   * The display name returned by getName differs from name(), so the two strings cannot be used
   * interchangeably when looking up a pack.
   */
  FIPS_140_2_REV_SP_800_131A(
      "FIPS_140-2_REV_SP_800-131A",
      CryptoPackDescriptor.builder()
              .contentKeysWrap(CryptoPackDescriptor.ALGO_AES_GCM)
              .accountKeysWrap(CryptoPackDescriptor.ALGO_RSA_OAEP)
              .userKeysWrap(CryptoPackDescriptor.ALGO_AES_GCM)
              .xpodContentKeysWrap(CryptoPackDescriptor.ALGO_RSA_OAEP)
              .entityKeyWrap(CryptoPackDescriptor.ALGO_RSA_OAEP)
              .masterKeyWrap(CryptoPackDescriptor.ALGO_RSA_OAEP)
              .build());

  @Getter
  private final String name;

  @Getter
  private final CryptoPackDescriptor descriptor;

  CryptoPacks(String name, CryptoPackDescriptor descriptor) {
    this.name = name;
    this.descriptor = descriptor;
  }
}

/*
 * Holds one wrapping algorithm for each key category, set through the Lombok builder, and supplies
 * four shared algorithm constants that packs assign to those categories.
 */
package com.torrotra.security.v2;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class CryptoPackDescriptor {
  /**
   * The builder leaves padding null for both AES constants. Each constant is a single instance
   * shared by every pack that refers to it.
   */
  public static final CryptoAlgo ALGO_AES_CBC =
      CryptoAlgo.builder().cipher(Ciphers.AES).mode(Modes.CBC).build();

  public static final CryptoAlgo ALGO_AES_GCM =
      CryptoAlgo.builder().cipher(Ciphers.AES).mode(Modes.GCM).build();

  public static final CryptoAlgo ALGO_RSA =
      CryptoAlgo.builder().cipher(Ciphers.RSA).mode(Modes.ECB).padding(Paddings.PKCS1).build();

  public static final CryptoAlgo ALGO_RSA_OAEP =
      CryptoAlgo.builder().cipher(Ciphers.RSA).mode(Modes.ECB).padding(Paddings.OAEP).build();

  private CryptoAlgo contentKeysWrap;

  private CryptoAlgo accountKeysWrap;

  private CryptoAlgo userKeysWrap;

  private CryptoAlgo xpodContentKeysWrap;

  private CryptoAlgo entityKeyWrap;

  private CryptoAlgo masterKeyWrap;
}

/*
 * Holds cipher constants: byte codes identifying AES and RSA modes, and string names such as the
 * RSA name used for algorithm metadata. The class does not map codes to names.
 */
package com.torrotra.security.v2.clientsdk.transport;

public class CiphertextTransportEncryptionMode {
  // AES ciphers
  public static final byte AES_GCM = 0;
  public static final byte AES_CBC = 1;

  // RSA ciphers
  public static final byte RSA_OAEP = 2;
  public static final byte RSA_PSS = 3;
  public static final byte RSA = 4;


  // AES cipher algorithm literals
  public static final String AES_GCM_TYPE = "AES-GCM";
  public static final String AES_CBC_TYPE = "AES-CBC";

  // RSA cipher algorithm literals
  public static final String RSA_TYPE = "RSA";
  public static final String RSA_OAEP_TYPE = "RSA-OAEP";
  public static final String RSA_PSS_TYPE = "RSS-PSS";

}

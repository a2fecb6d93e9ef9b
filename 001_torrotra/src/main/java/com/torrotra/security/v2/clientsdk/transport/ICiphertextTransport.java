package com.torrotra.security.v2.clientsdk.transport;

/**
 * A versioned ciphertext together with what is needed to decrypt it: pod, rotation, key id,
 * encryption mode (see {@link CiphertextTransportEncryptionMode}) and, for AES, IV, AAD and tag.
 */
public interface ICiphertextTransport {

  byte getVersion();

  int getPodId();

  long getRotationId();

  byte[] getIV();

  byte[] getAuthData();

  byte[] getTag();

  byte[] getCiphertext();

  /**
   * The ciphertext followed by the GCM tag.
   */
  byte[] getCiphertextAndTag();

  byte[] getKeyId();

  boolean hasKeyId();

  byte getEncryptionMode();

  /**
   * The transportable bytes: the version byte first, read back by
   * {@link CiphertextFactory#getTransport(byte[])}.
   */
  byte[] getRawData();
}

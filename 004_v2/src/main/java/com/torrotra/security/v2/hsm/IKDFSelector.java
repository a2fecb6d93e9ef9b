package com.torrotra.security.v2.hsm;

import com.torrotra.security.v2.model.metadata.KDFVersion;

/**
 * Interface for the key derivation function selector
 */
public interface IKDFSelector {

  /**
   * Get the KDF version for new keys
   * @return A key derivation function version
   */
  KDFVersion getKDFForNewKeys();

  /**
   * The version already recorded for an existing content key of that stream and rotation.
   */
  KDFVersion getKDFForContentKey(byte[] streamId, long rotationId);

  /**
   * The same lookup for an account key.
   */
  KDFVersion getKDFForAccountKey(long userId, long rotationId);

  INetworkManager getNetworkManager();

}

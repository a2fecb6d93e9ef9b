package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.KeyStoreException;

import java.security.KeyPair;

/**
 * Data Access Object interface to receive certificates RSAKeys
 *
 */
public interface IRSAKeyPairDAO {

  /**
   * Generate a asymmetric RSA Key Pair and store it
   * @param keyPairAlias
   * @param overwrite 
   * @return RSAKeyPair created
   * @throws KeyStoreException
   */
  KeyPair generate(final String keyPairAlias, boolean overwrite) throws KeyStoreException;

  /**
   * Store the RSAKeyPair
   * @param keyPairAlias
   * @param keyPair
   * @return KeyPair - the Keypair created
   * @throws KeyStoreException
   */
  KeyPair store(final String keyPairAlias, KeyPair keyPair) throws KeyStoreException;

  /**
   * Store the RSAKeyPair
   * @param keyPairAlias
   * @param keyPair
   * @param overwrite 
   * @return KeyPair - the Keypair created
   * @throws KeyStoreException
   */
  KeyPair store(final String keyPairAlias, KeyPair keyPair, boolean overwrite) throws KeyStoreException;

  /**
   * Retrieve the RSAKeyPair for the given alias name
   * @param keyPairAlias
   * @return RSAKeyPair
   * @throws KeyStoreException
   */
  KeyPair read(final String keyPairAlias) throws KeyStoreException;

  /**
   * Remove the given KeyPair
   * @param keyPair
   * @throws KeyStoreException
   */
  void delete(KeyPair keyPair) throws KeyStoreException;

  /**
   * Remove the KeyPair
   * @param keyPairAlias
   * @throws KeyStoreException
   */
  public void delete(final String keyPairAlias) throws KeyStoreException;

}

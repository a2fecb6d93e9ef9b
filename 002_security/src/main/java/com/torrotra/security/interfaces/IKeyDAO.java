package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.KeyStoreException;

import java.security.Key;

/**
 * Data Access Object interface to receive certificates Keys
 *
 */
public interface IKeyDAO {

  /**
   * Store a Symmetric Key
   * @param keyAlias - the alias of the key to be stored
   * @param key the key to be stored
   * @throws KeyStoreException
   */
  Key store(final String keyAlias, final Key key) throws KeyStoreException;

  /**
   * Store a Symmetric Key
   * @param keyAlias - the alias of the key to be stored
   * @param key the key to be stored
   * @param overwrite boolean value to authorize override the existent Key
   * @throws KeyStoreException
   */
  Key store(final String keyAlias, final Key key, boolean overwrite) throws KeyStoreException;

  /**
   * Retrieve the Symmetric Key for the given alias name
   * @param keyAlias
   * @return the Stored Key
   * @throws KeyStoreException
   */
  Key read(final String keyAlias) throws KeyStoreException;

  /**
   * Remove the given Symmetric Key
   * @param key
   * @throws KeyStoreException
   */
  void delete(Key key) throws KeyStoreException;

  /**
   * Remove the key
   * @param keyAlias
   * @throws KeyStoreException
   */
  public void delete(final String keyAlias) throws KeyStoreException;

}

package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.KeyStoreException;

import java.security.Key;

/**
 * Interface to generate symmetric keys
 */
public interface IKeyGenerator {

  /**
   * Generate Symmetric Key for the given alias
   * @param keyAlias
   * @throws KeyStoreException 
   */
  Key generate(String keyAlias) throws KeyStoreException;

}

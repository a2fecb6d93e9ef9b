package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.KeyStoreException;

import java.security.cert.Certificate;

/**
 * Data Access Object interface to receive certificates Chains
 */
public interface ICertificateChainDAO {

  /**
   * Store a x509 Certificate chain
   * @param certChainAlias - the alias of the cert chain to be stored
   * @param chain - a certificate chain
   * @throws KeyStoreException
   */
  ICertificate[] write(final String certChainAlias, Certificate[] chain) throws KeyStoreException;

  /**
   * Retrieve the Certificate chain
   * @param certChainAlias
   * @throws KeyStoreException
   */
  ICertificate[] read(final String certChainAlias) throws KeyStoreException;

  /**
   * Update the Certificate chain
   * @param certChainAlias
   * @param chain - the certificate chain to be updated
   * @throws KeyStoreException
   */
  ICertificate[] update(final String certChainAlias, Certificate[] chain) throws KeyStoreException;

  /**
   * Remove the given Certificate chain
   * @param chainAlias
   * @throws KeyStoreException
   */
  public void delete(final String chainAlias) throws KeyStoreException;

}

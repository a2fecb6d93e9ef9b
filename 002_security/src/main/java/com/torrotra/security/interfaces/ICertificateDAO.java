package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.KeyStoreException;

import java.security.cert.Certificate;

/**
 * Data Access Object interface to receive certificates
 */
public interface ICertificateDAO {

  /**
   * Store a x509 Certificate
   * @param certAlias - the alias of the cert to be stored
   * @param cert - a certificate
   * @throws KeyStoreException
   */
  ICertificate write(final String certAlias, Certificate cert) throws KeyStoreException;

  /**
   * Retrieve the Certificate for the given alias name
   * @param certAlias
   * @return ICertificate - the stored certificate
   * @throws KeyStoreException
   */
  ICertificate read(final String certAlias) throws KeyStoreException;

  /**
   * Update the Certificate for the given alias name
   * @param certAlias
   * @param cert - the certificate to be updated
   * @throws KeyStoreException
   */
  ICertificate update(final String certAlias, Certificate cert) throws KeyStoreException;

  /**
   * Remove the given Certificate
   * @param certAlias
   * @throws KeyStoreException
   */
  public void delete(final String certAlias) throws KeyStoreException;

}

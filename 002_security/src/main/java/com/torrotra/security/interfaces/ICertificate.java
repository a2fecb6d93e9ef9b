package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.KeyStoreException;

import java.security.cert.X509Certificate;

/**
 * Interface to X509 certificates
 */
public interface ICertificate {

    /**
     * Retrieve a x509 Certificate
     * @return X509Certificate
     * @throws KeyStoreException
     */
    X509Certificate getX509Certificate() throws KeyStoreException;

}

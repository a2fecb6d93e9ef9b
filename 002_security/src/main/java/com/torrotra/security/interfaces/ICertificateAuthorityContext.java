package com.torrotra.security.interfaces;

import com.torrotra.security.v2.exceptions.CertificateAuthorityException;

/**
 * Interface to store/save the Certificate Authority context
 */
public interface ICertificateAuthorityContext {

    /**
     * Store CA context into persistence layer
     * @param serialNumber
     * @param certificateContent
     */
    boolean saveCAContext(String serialNumber, String certificateContent);

    /**
     * Check Certificate Authority data context and retrieve its data
     * @return boolean successful operation
     * @throws CertificateAuthorityException
     */
    boolean readCAContext() throws CertificateAuthorityException;

}

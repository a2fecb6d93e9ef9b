/*
 * Declares the lookups and writes behind key management. The lookups read derived content and
 * account key info, wrapped keys, client certs, and which KDF version built a given key. The
 * writes publish fingerprints, key manager configuration, and the KDF version of new content and
 * account keys. Lookups and publish calls report failure through the checked
 * NetworkManagerException.
 */
package com.torrotra.security.hsm;

import com.torrotra.security.exception.NetworkManagerException;
import com.torrotra.security.exceptions.ClientCertException;
import com.torrotra.security.exceptions.InvalidDataException;
import com.torrotra.security.model.AESWrappedAccountKey;
import com.torrotra.security.model.AESWrappedContentKey;
import com.torrotra.security.model.ClientCert;
import com.torrotra.security.model.metadata.AESWrappedAccountKeyIdentifier;
import com.torrotra.security.model.metadata.DerivedAccountKeyInfo;
import com.torrotra.security.model.metadata.DerivedContentKeyIdentifier;
import com.torrotra.security.model.metadata.DerivedContentKeyInfo;
import com.torrotra.security.model.metadata.KDFVersion;

import java.util.Map;

public interface INetworkManager {

    // Retrieval of EC and AC
    DerivedContentKeyInfo getContentKeyInfo(DerivedContentKeyIdentifier contentKeyId)
            throws NetworkManagerException;

    /**
     * Takes the same identifier type as getContentKeyInfo and returns the wrapped key itself, not
     * its info.
     */
    AESWrappedContentKey getWrappedContentKeysForStreamRotationIdVersion(DerivedContentKeyIdentifier identifier)
            throws NetworkManagerException;

    /**
     * Also throws ClientCertException, so callers can handle cert problems apart from general
     * failures.
     */
    ClientCert getClientCert(long userId, long certId) throws ClientCertException, NetworkManagerException;

    /**
     * keyType is an int here and in getAccountKeyKDFVersion; this interface defines no allowed
     * values for it.
     */
    DerivedAccountKeyInfo getAccountKeyInfo(long userId, long keyId, int keyType) throws NetworkManagerException;

    AESWrappedAccountKey getWrappedAccountKeyObject(AESWrappedAccountKeyIdentifier identifier)
            throws NetworkManagerException, InvalidDataException;


    // KDF version retrievals
    KDFVersion getAccountKeyKDFVersion(long userId, long keyId, int keyType)
            throws NetworkManagerException;

    /**
     * streamId is raw bytes here, but persistContentKeyInfo takes it as a String, so callers hold
     * both forms.
     */
    KDFVersion getContentKeyKDFVersion(byte[] streamId, long rotationId, int keyType)
            throws NetworkManagerException;


    // insertion
    void setNewFingerPrints(String podId, String mode, boolean isSoftHSM,
                            String tokenSerialNumber, String tokenLabel,
                            Map<String, String> fingerprints)
            throws NetworkManagerException;

    /**
     * kdfVersion and isKeyDHSupported are boxed, so callers can pass null.
     */
    void setNewKeymanagerConfiguration(Map<String, String> configuration, String mode, Byte kdfVersion,
                                       Boolean isKeyDHSupported, String logId) throws NetworkManagerException;

    /**
     * Declares no checked exception, unlike the other calls, so an implementation can only signal
     * failure unchecked.
     */
    void persistContentKeyInfo(String streamId, long rotationId, KDFVersion keyDerivationVersion, String logId);

    void persistAccountKeyInfo(long userId, long keyId, KDFVersion keyDerivationVersion, String logId);
}

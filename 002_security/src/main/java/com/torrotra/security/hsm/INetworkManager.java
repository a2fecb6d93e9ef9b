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

/**
 * Most methods declare the checked NetworkManagerException; the two persist methods declare none.
 */
public interface INetworkManager {

    // Retrieval of EC and AC
    DerivedContentKeyInfo getContentKeyInfo(DerivedContentKeyIdentifier contentKeyId)
            throws NetworkManagerException;

    AESWrappedContentKey getWrappedContentKeysForStreamRotationIdVersion(DerivedContentKeyIdentifier identifier)
            throws NetworkManagerException;

    /**
     * Also declares ClientCertException alongside NetworkManagerException.
     */
    ClientCert getClientCert(long userId, long certId) throws ClientCertException, NetworkManagerException;

    DerivedAccountKeyInfo getAccountKeyInfo(long userId, long keyId, int keyType) throws NetworkManagerException;

    /**
     * May also throw InvalidDataException besides NetworkManagerException.
     */
    AESWrappedAccountKey getWrappedAccountKeyObject(AESWrappedAccountKeyIdentifier identifier)
            throws NetworkManagerException, InvalidDataException;


    // KDF version retrievals
    KDFVersion getAccountKeyKDFVersion(long userId, long keyId, int keyType)
            throws NetworkManagerException;

    /**
     * streamId is raw bytes here but a String in persistContentKeyInfo.
     */
    KDFVersion getContentKeyKDFVersion(byte[] streamId, long rotationId, int keyType)
            throws NetworkManagerException;


    // insertion
    void setNewFingerPrints(String aesFingerPrint, String rsaFingerPrint, boolean podInternal,
                            String aesEtcdDir, String rsaEtcdDir,
                            Map<String, String> registeredECDiffieHellmanPublicKey)
            throws NetworkManagerException;

    /**
     * configVersion and configFlag are boxed, so callers can pass null.
     */
    void setNewKeymanagerConfiguration(Map<String, String> allGenArgs, String hsmMode, Byte configVersion,
                                       Boolean configFlag, String remoteIP) throws NetworkManagerException;

    /**
     * Declares no checked exception, unlike the lookups above.
     */
    void persistContentKeyInfo(String streamId, long rotationId, KDFVersion keyDerivationVersion, String uriEvtEC);

    void persistAccountKeyInfo(long userId, long keyId, KDFVersion keyDerivationVersion, String uriAccountKey);
}

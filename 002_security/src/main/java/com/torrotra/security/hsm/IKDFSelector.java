package com.torrotra.security.hsm;

import com.torrotra.security.model.metadata.KDFVersion;

/**
 * New keys take getKDFForNewKeys; existing content and account keys keep the version recorded at
 * creation.
 */
public interface IKDFSelector {

    /**
     * Returns the KDF version to use for new keys
     */
    KDFVersion getKDFForNewKeys();

    /**
     * Retrieves the KDF version used to create this Content key if it has already been created.
     */
    KDFVersion getKDFForContentKey(byte[] streamId, long rotationId);

    /**
     * Retrieves the KDF version used to create this Account key if it has already been created.
     */
    KDFVersion getKDFForAccountKey(long userId, long keyId);

    /**
     * Returns the netwoerk manager implementation
     */
    INetworkManager getNetworkManager() ;


}

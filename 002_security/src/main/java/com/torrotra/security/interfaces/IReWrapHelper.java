/*
 * Declares two account key operations that both take an identity and a key lifecycle value: one
 * wraps plain key bytes passed in, and the other returns a wrapped key with its id for a client
 * RSA public key.
 */
package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.model.WrappedKeyAndKeyId;

import java.security.PublicKey;

public interface IReWrapHelper {

  byte[] wrapWithNistAccountKey(long identity,
                                    long keyLifecycle,
                                    byte[] plainKeyBytes) throws SymphonyEncryptionException;

  WrappedKeyAndKeyId generateWrappedNistAccountKeyAndKeyId(long identity,
                                                            long keyLifecycle,
                                                            PublicKey clientRSAPublicKey) throws SymphonyEncryptionException;

}

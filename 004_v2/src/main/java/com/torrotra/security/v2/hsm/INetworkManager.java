/*
 * Declares the remote calls the security code uses to look up key metadata, wrapped content and
 * account keys, client certificates and KDF versions by stream, user and rotation ids, and to push
 * fingerprints, key manager configuration and new key info back. Every lookup and both set methods
 * report failure as NetworkManagerException, while the two persist methods declare no checked
 * exception.
 */
package com.torrotra.security.v2.hsm;

import com.torrotra.security.v2.exception.NetworkManagerException;
import com.torrotra.security.v2.model.AESWrappedAccountKey;
import com.torrotra.security.v2.model.AESWrappedContentKey;
import com.torrotra.security.v2.model.ClientCert;
import com.torrotra.security.v2.model.metadata.AESWrappedAccountKeyIdentifier;
import com.torrotra.security.v2.model.metadata.DerivedAccountKeyInfo;
import com.torrotra.security.v2.model.metadata.DerivedContentKeyIdentifier;
import com.torrotra.security.v2.model.metadata.DerivedContentKeyInfo;
import com.torrotra.security.v2.model.metadata.KDFVersion;

import java.util.Map;

/**
 * Network operations interface
 */

public interface INetworkManager {

  DerivedContentKeyInfo getContentKeyInfo(DerivedContentKeyIdentifier key) throws NetworkManagerException;

  AESWrappedContentKey getWrappedContentKeysForStreamRotationIdVersion(DerivedContentKeyIdentifier key) throws NetworkManagerException;

  ClientCert getClientCert(long userId, long certId) throws NetworkManagerException;

  DerivedAccountKeyInfo getAccountKeyInfo(long userId, long rotation, int version) throws NetworkManagerException;

  AESWrappedAccountKey getWrappedAccountKeyObject(AESWrappedAccountKeyIdentifier accountKeyInfo) throws NetworkManagerException;

  KDFVersion getAccountKeyKDFVersion(long userId, long rotationId, int modelVersion) throws NetworkManagerException;

  /**
   * Takes the stream id as raw bytes, whereas persistContentKeyInfo takes it as a String.
   */
  KDFVersion getContentKeyKDFVersion(byte[] streamId, long rotationId, int modelVersion) throws NetworkManagerException;

  void setNewFingerPrints(String podId, String mode, boolean isSoftHSM, String tokenSerialNumber,
                          String tokenLabel, Map<String,String> fingerprints) throws NetworkManagerException;

  /**
   * kdfVersion and isKeyDHSupported are boxed types, so callers may pass null for them.
   */
  void setNewKeymanagerConfiguration(Map<String, String> configuration, String mode, Byte kdfVersion, Boolean isKeyDHSupported, String logId) throws NetworkManagerException;

  void persistContentKeyInfo(String streamId, long rotationId, KDFVersion modelVersion, String logId);

  void persistAccountKeyInfo(long userId, long rotationId, KDFVersion modelVersion, String logId);
}

/*
 * Declares the derivation of wrapped content and account keys from key bytes, a key derivation key
 * id and a user id, with optional key version and KDFVersion arguments, in single and bulk forms.
 * The single generate methods return WrappedKeyAndKeyId, bulk derivation returns
 * AESWrappedContentKeyAndKeyInfo, and the key operations declare SymphonyEncryptionException. It
 * also declares content key checks, management-key decryption, entity key access and timings of
 * the last derivation.
 */
package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.hsm.IKDFSelector;
import com.torrotra.security.model.AESWrappedContentKeyAndKeyInfo;
import com.torrotra.security.model.WrappedKeyAndKeyId;
import com.torrotra.security.model.metadata.ContentKeyDerivationRequest;
import com.torrotra.security.model.metadata.KDFVersion;

import java.security.PublicKey;
import java.util.List;

/**
 * Interface to derive symmetric keys
 *
 */
public interface ISymmetricKeyDeriver {

  /**
   * A deprecated constant 1, inlined into callers at compile time, so changing it requires
   * recompiling them.
   */
  @Deprecated
  public static final int DEFAULT_KEY_VERSION = 1;

  /**
   * Here userId comes right after the key bytes, while the two-long overload below takes
   * keyDerivationKeyId first and userId last; swapped longs still compile.
   */
  WrappedKeyAndKeyId generateWrappedContentKeyAndKeyId(byte[] keyBytes,
                                                        long userId,
                                                        PublicKey rsaPublicKey) throws SymphonyEncryptionException;

  WrappedKeyAndKeyId generateWrappedContentKeyAndKeyId(byte[] keyBytes,                                                        
                                                        long keyDerivationKeyId,
                                                        long userId) throws SymphonyEncryptionException;

  WrappedKeyAndKeyId generateWrappedContentKeyAndKeyId(byte[] keyBytes,
                                                       long keyDerivationKeyId,
                                                       long userId,
                                                       KDFVersion kdfVersion) throws SymphonyEncryptionException;

  /**
   * Adds an explicit int keyVersion before the two ids; the three-argument forms take none.
   */
  WrappedKeyAndKeyId generateWrappedContentKeyAndKeyId(byte[] keyBytes,
                                                       int keyVersion,
                                                       long keyDerivationKeyId,
                                                       long userId) throws SymphonyEncryptionException;

  /**
   * Combines the explicit key version with an explicit KDFVersion.
   */
  WrappedKeyAndKeyId generateWrappedContentKeyAndKeyId(byte[] keyBytes,
                                                       int keyVersion,
                                                       long keyDerivationKeyId,
                                                       long userId,
                                                       KDFVersion kdfVersion) throws SymphonyEncryptionException;

  /**
   * One key derivation key id, key version and KDFVersion apply to every request in the list.
   */
  List<AESWrappedContentKeyAndKeyInfo> deriveWrappedContentKeyAndKeyIdInBulk(long keyDerivationKeyId,
                                                                             List<ContentKeyDerivationRequest> requests,
                                                                             int keyVersion,
                                                                             KDFVersion kdfVersion) throws SymphonyEncryptionException;

  /**
   * The two account key overloads differ only in the trailing KDFVersion.
   */
  WrappedKeyAndKeyId generateWrappedAccountKeyAndKeyId(long userId,
                                                       long keyDerivationKeyId,
                                                       PublicKey rsaPublicKey,
                                                       KDFVersion kdfVersion) throws SymphonyEncryptionException;

  WrappedKeyAndKeyId generateWrappedAccountKeyAndKeyId(long userId,
                                                       long keyDerivationKeyId,
                                                       PublicKey rsaPublicKey) throws SymphonyEncryptionException;

  /**
   * Not an overload of the four-argument method below, since the names differ; that one adds a
   * KDFVersion.
   */
  byte[] AESCBCEncryptPlaintextKeyWithGeneratedAccoutnKey(long keyDerivationKeyId,
                                                          long userId,
                                                          byte[] plaintextKeyBytes) throws SymphonyEncryptionException;

  byte[] AESCBCEncryptPlaintextKeyWithGeneratedAccountKey(long keyDerivationKeyId,
                                                          long userId,
                                                          byte[] plaintextKeyBytes,
                                                          KDFVersion kdfVersion) throws SymphonyEncryptionException;

  /**
   * Takes no key argument, so the RSA management key comes from the implementing object.
   */
  byte[] decryptWithRSAMgmtKey(byte[] wrappedData) throws SymphonyEncryptionException;

  /**
   *
   * @param cipherRSA
   * @param keyDerivationTargetKeyId
   * @param userId
   * @param xPodKeyIdStr
   * @throws SymphonyEncryptionException
   */
  WrappedKeyAndKeyId reWrapRSAWrappedContentKeyWithUserAccountKey(byte[] cipherRSA,
                                                                  long keyDerivationTargetKeyId,
                                                                  long userId,
                                                                  String xPodKeyIdStr) throws SymphonyEncryptionException;

  /**
   * Unlike ICryptoProvider.isValidContentKey, userId is a boxed Long, keyVersion is required, and
   * SymphonyEncryptionException is declared.
   */
  boolean isValidContentKey(String keyIdentifier,
                            byte[] plainContentKeyBytes,
                            Long userId,
                            int keyVersion,
                            Boolean shouldUseAccountKey) throws SymphonyEncryptionException;

  /**
   * Takes userId before accountKey, the reverse of ICryptoProvider.getWrappedEntityKey; both are
   * long, so swapped arguments still compile.
   */
  byte[] getEntityKeyWrappedWithAccountKey(long userId, long accountKey) throws SymphonyEncryptionException;

  void resetCachedEntityKeyHandle();

  long getLastKeyDerivationDurationMs();

  long getLastKeyDerivationTimestamp();

  void setKdfSelector(IKDFSelector kdfSelector) throws SymphonyEncryptionException;

}

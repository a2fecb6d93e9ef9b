/*
 * Declares the contract of a cryptographic provider: wrapping, unwrapping and rewrapping key bytes
 * with RSA, AES-CBC and management keys, producing wrapped content and account keys with their key
 * info, signing data, certificate requests and CRLs, and handling its own keys, certificates and
 * lifecycle. Many key operations report failure through SymphonyEncryptionException, while init,
 * refresh and the generate methods throw plain Exception. Two constants fix self-signed
 * certificate validity, and a nested enum names the three certificate kinds that one
 * signCertificateRequest overload takes.
 */
package com.torrotra.security.interfaces;

import com.torrotra.security.HSMMode;
import com.torrotra.security.SMLoad;
import com.torrotra.security.exceptions.InvalidDataException;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyHSMException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import com.torrotra.security.exceptions.SymphonySignatureException;
import com.torrotra.security.hsm.IKDFSelector;
import com.torrotra.security.model.AESWrappedAccountKeyAndKeyInfo;
import com.torrotra.security.model.AESWrappedContentKeyAndKeyInfo;
import com.torrotra.security.model.ClientCert;
import com.torrotra.security.model.KeyMaterial;
import com.torrotra.security.model.WrappedAccountKeyAndKeyInfoV2;
import com.torrotra.security.model.metadata.ContentKeyDerivationRequest;
import com.torrotra.security.model.metadata.KDFVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.SecretKey;

public interface ICryptoProvider {

  int selfSignedCertValidityPeriodInYears = 10;
  /**
   * The long cast on the years value makes the whole product use 64-bit arithmetic: 10 × 365 × 24
   * × 3600 × 1000 = 315,360,000,000 ms, well above the int maximum of 2,147,483,647; each year
   * counts as 365 days.
   */
  long selfSignedCertValidityPeriodInMS = (long) selfSignedCertValidityPeriodInYears * 365 * 24 * 3600 * 1000;

  /**
   * A constant long 0; being static final, it is inlined into callers at compile time, so changing
   * it requires recompiling them.
   */
  @Deprecated
  long DEFAULT_CERTIFICATE_ID = 0;

  boolean isSHA256DeriverSupported();

  int getWrappedContentKeysVersion();

  /**
   * Three overloads share this name and their first two parameters; this one takes a key rotation
   * identity and a client RSA public key.
   */
  AESWrappedContentKeyAndKeyInfo getWrappedContentKeyAndInfo(
          byte[] plainKeyBytes,
          boolean shouldGetWrappedKeyWithAccountKey,
          long keyRotationKeyIdentity,
          PublicKey clientRSAPublicKey
  ) throws SymphonyEncryptionException;

  /**
   * Takes a user id and a key rotation id as two longs, so swapped arguments still compile.
   */
  AESWrappedContentKeyAndKeyInfo getWrappedContentKeyAndInfo(
          byte[] plainKeyBytes,
          boolean shouldGetWrappedKeyWithAccountKey,
          long userId,
          long keyRotationId
  ) throws SymphonyEncryptionException;

  AESWrappedContentKeyAndKeyInfo getWrappedContentKeyAndInfo(
          byte[] plainKeyBytes,
          boolean shouldGetWrappedKeyWithAccountKey,
          long userId,
          long keyRotationId,
          KDFVersion kdfVersion
  ) throws SymphonyEncryptionException;

  /**
   * One user id and one KDFVersion apply to every request in the list; the result is a list of
   * wrapped content keys.
   */
  List<AESWrappedContentKeyAndKeyInfo> getWrappedContentKeyAndInfoInBulk(long userId, List<ContentKeyDerivationRequest> contentKeyDerivationRequests, KDFVersion kdfVersion) throws SymphonyEncryptionException;

  /**
   * Overloaded on the client key argument, which also changes the return type: a ClientCert gives
   * AESWrappedAccountKeyAndKeyInfo, while a bare PublicKey gives WrappedAccountKeyAndKeyInfoV2.
   */
  AESWrappedAccountKeyAndKeyInfo getWrappedAccountKeyAndInfo(
          long userId,
          long accountKeyId,
          ClientCert cert
  ) throws SymphonyEncryptionException;

  WrappedAccountKeyAndKeyInfoV2 getWrappedAccountKeyAndInfo(
          long userId,
          long accountKeyId,
          PublicKey clientRSAPublicKey
  ) throws SymphonyEncryptionException;

  /**
   * Verifies with a caller-supplied public key, while signRelay takes no key argument.
   */
  boolean verifySignature(String signThis, String signature, PublicKey pubKey) throws SymphonySignatureException;

  byte[] signRelay(byte[] data) throws SymphonySignatureException, SymphonyEncryptionException;

  /**
   * Takes a public key, while unwrapWithRSA takes a private key, matching how RSA splits
   * encryption and decryption between the two keys of a pair.
   */
  byte[] wrapWithRSA(byte[] unwrappedData, PublicKey pubKey) throws SymphonyEncryptionException, SymphonyHSMException;

  byte[] unwrapWithRSA(byte[] wrappedData, PrivateKey key) throws SymphonyEncryptionException, SymphonyHSMException;

  SecretKey unwrapWithRSAKey(byte[] wrappedData, PrivateKey key) throws SymphonyEncryptionException;

  /**
   * Takes the private key for the incoming ciphertext and a separate public key for the output, so
   * data moves between RSA key pairs in one call.
   */
  byte[] rewrapWithRSA(byte[] bytesRSAEncrypted, PrivateKey inPriKey, PublicKey outPublicKey)
          throws SymphonyEncryptionException, SymphonyHSMException;

  byte[] unwrapWithAESCBC(byte[] bytes, SecretKey key) throws SymphonyEncryptionException;

  @Deprecated
  byte[] wrapWithManagementAESKey(byte[] data) throws SymphonyEncryptionException;

  byte[] encryptWithManagementAESKey(byte[] data) throws SymphonyEncryptionException;

  @Deprecated
  byte[] unwrapWithManagementAESKey(byte[] wrappedData) throws SymphonyEncryptionException;

  byte[] decryptWithManagementAESKey(byte[] wrappedData) throws SymphonyEncryptionException;

  byte[] decryptUserRSAKeyWithManagementAESKey(byte[] wrappedData) throws SymphonyEncryptionException;

  /**
   * The boxed Byte for the KDF version, unlike the primitive int and long parameters, lets callers
   * pass null.
   */
  AESWrappedContentKeyAndKeyInfo reWrapXPodContentKeyWithAccountKey(
          byte[] plainKey,
          long userId,
          long xPodKeyId,
          byte[] xPodIv,
          int xPodKekVersion,
          long xPodId,
          Byte xPodKdfVersion
  ) throws SymphonyEncryptionException;

  byte[] getEntityKey(long xPodId) throws SymphonyEncryptionException;

  byte[] wrapKeyWithAccountKey(byte[] key, long userId, long keyId) throws SymphonyEncryptionException;

  /**
   * Shutdown the Cryptographic provider
   * @throws SymphonyEncryptionException
   */
  void shutDown() throws SymphonyEncryptionException;

  /**
   * Retrieve the Certificate of the RSA Key Management Key
   * @return Certificate of the RSA Key Management Key
   * @throws SymphonyEncryptionException
   */
  public Certificate getRSAMgmtKeyCert() throws SymphonyEncryptionException;

  /**
   * Two KeyStoreException types exist across these interfaces. This file imports the java.security
   * one, while the DAO interfaces use the one in com.torrotra.security.exceptions.
   */
  public String getCert() throws UnrecoverableEntryException, NoSuchAlgorithmException, java.security.KeyStoreException, IOException, SymphonyEncryptionException;

  public Map<String, Object> generateHealthReport() throws SymphonyEncryptionException;

  public HSMMode getMode();

  public Map<String, String> getKeyFingerprints() throws SymphonyEncryptionException;

  public boolean readCACredentials();

  public void saveState() throws CertificateException, NoSuchAlgorithmException, java.security.KeyStoreException, IOException;

  /**
   * Declares Exception itself, so callers must catch or rethrow Exception; refresh declares the
   * same.
   */
  public void init(Properties props) throws Exception;

  public void startMonitoring(ICryptoProviderListener listener);

  public boolean isFailed();

  public void refresh() throws Exception;

  /**
   * @deprecated Replaced by #unwrapWithManagementRSAKey
   */
  @Deprecated
  byte[] unwrapWithRSAManagementKey(byte[] wrappedData) throws SymphonyEncryptionException;

  /**
   * Returns a SecretKey, where the deprecated unwrapWithRSAManagementKey above returns raw bytes
   * for the same input.
   */
  SecretKey unwrapWithManagementRSAKey(byte[] wrappedData) throws SymphonyEncryptionException;

  byte[] wrapWithRSAManagementKey(byte[] unwrappedData) throws SymphonyEncryptionException;

  byte[] rewrapWithNewRSAManagementKey(byte[] wrappedData) throws SymphonyEncryptionException;

  /**
   * The overloads differ in their extra argument: a CertificateType after the PEM text here, and
   * an account key id before it in the other.
   */
  String signCertificateRequest(String certificateRequestPEM, CertificateType certType) throws SymphonyInputException, SymphonyHSMException, SymphonyPEMFormatException, SymphonySignatureException, UnsupportedEncodingException;

  String signCertificateRequest(Long accountKeyID, String certificateRequestPEM) throws SymphonyHSMException, SymphonyInputException, SymphonyPEMFormatException, SymphonySignatureException, UnsupportedEncodingException;

  /**
   * thisUpdate and nextUpdate follow the X.509 CRL fields of the same name; callers must handle
   * all eight declared exceptions.
   */
  String signCRL(BigInteger serialNumber, Date thisUpdate, Date nextUpdate, X509CRLEntry[] revokedCertificates) throws IOException, CRLException, NoSuchAlgorithmException, NoSuchProviderException, java.security.SignatureException, InvalidKeyException, SymphonyPEMFormatException, SymphonyHSMException;
  /**
   * Persist and load content export key for user
   **/
  boolean isContentExportKeyAvaliable(Long userId, Long keyId);

  boolean persistContentExportKey(ClientCert clientCert, String alias, boolean overwrite);

  KeyMaterial getContentExportKey(Long userId, Long keyId);

  /**
   * @param overwrite The flag to overwrite existing value
   * @throws Exception
   */
  void generateMK(long numberOfTry, boolean overwrite) throws Exception;

  void generateMgmtAES(boolean overwrite) throws Exception;

  void generateKeyPair(boolean overwrite, boolean forceMgmtKeyOnly) throws Exception;

  void generateCACredentials(boolean overwrite) throws Exception;

  /**
   * Declares no checked exception, unlike java.security.Signature.getInstance, which declares
   * NoSuchAlgorithmException.
   */
  Signature getCASignatureInstance(String algorithm);

  String getSignaturePublicKey() throws SymphonyPEMFormatException;

  String getSignatureCertificate() throws SymphonyPEMFormatException;

  /**
   * shouldUseAccountKey is a boxed Boolean, so null can be passed, while userId is a primitive
   * long.
   */
  boolean isValidContentKey(String keyIdentifier, byte[] plainContentKeyBytes,
                            long userId, Boolean shouldUseAccountKey);

  boolean setCertificateChain(X509Certificate[] chain);

  X509Certificate getTrustedCertificate();

  boolean setTrustedCertificate(X509Certificate certificate);

  void setNewKMCredentials() throws InvalidDataException;

  boolean isEntityKeyInSecurityModule();

  /**
   * Takes accountKeyId before userId, the reverse of getWrappedAccountKeyAndInfo; both are long,
   * so swapped arguments still compile.
   */
  byte[] getWrappedEntityKey(long accountKeyId, long userId) throws SymphonyEncryptionException;

  void injectNewEntityKey(byte[] wrappedEntityKeyBytes,
                          boolean shouldUseAes256Key) throws SymphonyEncryptionException;

  void deleteEntityKeyFromSecurityModuleIfExists() throws SymphonyEncryptionException;

  KDFVersion getDefaultKDFVersion();

  String getKeyRotationSyncCipher(long keyRotationKeyIdentity) throws SymphonyHSMException;

  void syncKeyRotationCipher(long keyRotationKeyIdentity, String keyRotationSyncCipher) throws SymphonyHSMException;

  SMLoad getSecurityModuleLoad();

  /**
   * ISymmetricKeyDeriver declares the same signature, so a class implementing both interfaces
   * satisfies both with one method.
   */
  void setKdfSelector(IKDFSelector kdfSelector) throws SymphonyEncryptionException;

  /**
   * The caller supplies the IV, unlike wrapKeyWithAccountKey, which takes a user id and key id but
   * no IV.
   */
  byte[] wrapAndPackContentKeyWithAccountKey(byte[] bytesToWrap, long accountKeyId, byte[] iv)
          throws SymphonyEncryptionException;

  /**
   * Nested enums are implicitly static, so the modifier is redundant; declaration order fixes
   * ordinal() as 0, 1 and 2.
   */
  public static enum CertificateType {
    CA_CERT,
    USER_CERT,
    KM_CERT
  }

}

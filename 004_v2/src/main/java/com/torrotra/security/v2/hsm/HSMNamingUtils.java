/*
 * Builds and recognises the text labels under which keys, key pairs, certificates and public keys
 * are stored, each made of a fixed name or prefix plus ids and a postfix such as ".prk", ".key",
 * ".pub" or ".cert". The is-methods compare a label, ignoring case, against these same builders
 * plus two regex patterns, so changing a builder also changes what those checks accept. The object
 * check widens the key check with certificate and public-key labels, and the stored-name check
 * uses underscore postfixes instead of dots. The class also fetches the management certificate
 * from a java.security.KeyStore.
 */
package com.torrotra.security.v2.hsm;

import com.torrotra.security.exceptions.SymphonyEncryptionException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HSM3 Key naming utils
 */
public class HSMNamingUtils {
  //Prefix to indicate that this key was created by Symphony's management code
  private static final String MK_PREFIX = "mk-";
  public static final String CEK_PREFIX = "content-export-key-";
  public static final String PRK_MONGO_POSTFIX = "_prk";
  public static final String PRK_POSTFIX = ".prk";
  public static final String CERT_POSTFIX = ".cert";
  public static final String ASYMMETRIC_LUNA_PRIVATE_KEY_MONGO_POSTFIX = "_key";
  public static final String ASYMMETRIC_LUNA_PRIVATE_KEY_POSTFIX = ".key";
  public static final String ASYMMETRIC_LUNA_PUBLIC_KEY_POSTFIX = ".pub";
  private static final String ENTITY_KEY_LABEL ="entity";

  /**
   * Must match the whole label, ignoring case, so "mk-12" and "MK-12" match but "mk-", "mk-12a" or
   * "mk--1" do not; the digit group is the rotation id.
   */
  private static final Pattern PATTERN_MK = Pattern.compile("(mk\\-)([0-9]+)", Pattern.CASE_INSENSITIVE);
  /**
   * Matches the prefix, a numeric id, a dash, an alphanumeric id and then ".prk", "_prk", ".key"
   * or "_key", e.g. "content-export-key-7-42.prk"; the alias form without a postfix does not
   * match.
   */
  private static final Pattern PATTERN_CEK = Pattern.compile("(content\\-export\\-key\\-)([0-9]+)\\-([a-zA-Z0-9]+)([\\._](prk|key))", Pattern.CASE_INSENSITIVE);

  private static final Logger LOGGER = LoggerFactory.getLogger(HSMNamingUtils.class);

  /**
   * Rotation 5 gives "mk-5"; a negative rotation gives "mk--5", which the master key pattern then
   * rejects.
   */
  public static String buildMasterKeyLabel(final long rotationId) {
    return MK_PREFIX + rotationId;
  }

  /**
   * Private streams store the stream ID, instead of the pod ID.
   * @param streamId Stream ID as byte array.
   * @param rotationId Current stream rotation.
   * @return Content Key label.
   */
  public static String buildPrivateStreamCKLabel(final byte[] streamId, final long rotationId) {
    // The raw id bytes are Base64-encoded so the label stays printable text, then ":" and the
    // rotation are appended, e.g. bytes {1,2,3} at rotation 4 give "AQID:4".
    return new StringBuilder(Base64.encodeBase64String(streamId)).append(":").append(rotationId).toString();
  }

  /**
   * Public stream keys have a pod ID.
   * @param podId Pod ID.
   * @param rotationId Current stream rotation.
   * @return Content Key label.
   */
  public static String buildPublicStreamCKLabel(final int podId, final long rotationId) {
    // Pod 12 at rotation 3 gives "12:3", the same shape as an account-key label, so the label
    // alone does not show which kind of key it names.
    return new StringBuilder().append(podId).append(":").append(rotationId).toString();
  }

  /**
   * User 100 at rotation 2 gives "100:2".
   */
  public static String buildAKLabel(final long userId, final long rotationId) {
    return new StringBuilder().append(userId).append(":").append(rotationId).toString();
  }

  public static String buildKeyManagerSecretKeyLabel() {
    return "mgmtAES";
  }

  public static String buildKeyManagerKeyPairLabel() {
    return "mgmtRSA";
  }

  public static String buildNewKeyManagerSecretKeyLabel() {
    return "mgmtAES-new";
  }

  /**
   * Yields "mgmtRSA.key", while buildKeyManagerPrivateKeyLabel yields "mgmtRSA.prk"; the key check
   * accepts both private-key forms.
   */
  public static String buildKeyManagerPrivateKeyLabeForLuna() {
    return buildKeyManagerKeyPairLabel() + ASYMMETRIC_LUNA_PRIVATE_KEY_POSTFIX;
  }

  public static String buildKeyManagerPrivateKeyLabel() {
    return buildKeyManagerKeyPairLabel() + PRK_POSTFIX;
  }

  public static String buildKeyManagerCertLabel() {
    return buildKeyManagerKeyPairLabel() + CERT_POSTFIX;
  }

  public static String buildNewKeyManagerKeyPairLabel() {
    return "mgmtRSA-new";
  }

  public static String buildNewKeyManagerPrivateKeyLabel() {
    return buildNewKeyManagerKeyPairLabel() + PRK_POSTFIX;
  }

  public static String buildNewKeyManagerCertLabel() {
    return buildNewKeyManagerKeyPairLabel() + CERT_POSTFIX;
  }

  /**
   * Tells whether the label names a Symphony key, certificate or public key.
   * @param label object label
   * @return true if the label names a Symphony object
   */
  public static boolean isSymphonyObject(final String label) {

    if (label == null) {
      return false;
    }

    // Starts from the key check and adds the management certificate "mgmtRSA.cert" and public key
    // "mgmtRSA.pub".
    boolean isSymphonyObject = isSymphonyKey(label) ||
        (label.equalsIgnoreCase(buildKeyManagerCertLabel()) ||
            label.equalsIgnoreCase(getFullPublicKeyLabel(buildKeyManagerKeyPairLabel())));

    // Adds the issuing CA's ".pub" and ".cert" labels; its bare name and private-key forms already
    // pass the key check.
    isSymphonyObject |= label.equalsIgnoreCase(getFullPublicKeyLabel(getIssuingCALabel()))
        || label.equalsIgnoreCase(getFullCertificateLabel(getIssuingCALabel()));

    // The trusted CA's bare name and ".key" and ".prk" forms are accepted only here, so
    // "trusted-ca" fails the key check but passes this one.
    isSymphonyObject |= label.equalsIgnoreCase(getTrustedCALabel())
        || label.equalsIgnoreCase(getFullPrivateKeyLabel(getTrustedCALabel()))
        || label.equalsIgnoreCase(getTrustedCALabel() + HSMNamingUtils.PRK_POSTFIX);

    isSymphonyObject |= label.equalsIgnoreCase(getFullPublicKeyLabel(getTrustedCALabel()))
        || label.equalsIgnoreCase(getFullCertificateLabel(getTrustedCALabel()));

    return isSymphonyObject;
  }

  /**
   * Tells whether the label names a Symphony key.
   *
   * @param label key label
   * @return true if the label names a Symphony key
   */
  public static boolean isSymphonyKey(final String label) {

    if (label == null) {
      return false;
    }

    // Every fixed-name comparison ignores case, so "MGMTAES" counts as well as "mgmtAES".
    if (label.equalsIgnoreCase(buildKeyManagerSecretKeyLabel()) ||
        label.equalsIgnoreCase(buildKeyManagerKeyPairLabel()) ||
        label.equalsIgnoreCase(getEntityKeyLabel())) {
      return true;
    }

    if (label.equalsIgnoreCase(buildKeyManagerPrivateKeyLabel()) ||
        label.equalsIgnoreCase(buildKeyManagerPrivateKeyLabeForLuna()) ||
        label.equalsIgnoreCase(getIssuingCALabel()) ||
        label.equalsIgnoreCase(getIssuingCALabel() + PRK_POSTFIX) ||
        label.equalsIgnoreCase(getIssuingCALabel() + ASYMMETRIC_LUNA_PRIVATE_KEY_POSTFIX)) {
      return true;
    }

    // The regex forms come last: a master key label such as "mk-3" or an export private key label
    // ending in a dotted or underscored "prk" or "key".
    if (PATTERN_MK.matcher(label).matches() || PATTERN_CEK.matcher(label).matches()) {
      return true;
    }

    return false;
  }


  /**
   * Tells whether the label names a Symphony key as stored in Mongo DB.
   *
   * @param label key name
   * @return true if the label names a Symphony key
   */
  public static boolean isMongoDBSymphonyKeyName(final String label) {

    if (label == null) {
      return false;
    }

    // Mirrors the key check but with "_prk" and "_key" instead of ".prk" and ".key".
    if (label.equalsIgnoreCase(buildKeyManagerSecretKeyLabel()) ||
        label.equalsIgnoreCase(buildKeyManagerKeyPairLabel()) ||
        label.equalsIgnoreCase(getEntityKeyLabel())) {
      return true;
    }

    if (label.equalsIgnoreCase(buildKeyManagerKeyPairLabel() + PRK_MONGO_POSTFIX) ||
        label.equalsIgnoreCase(buildKeyManagerKeyPairLabel() + ASYMMETRIC_LUNA_PRIVATE_KEY_MONGO_POSTFIX) ||
        label.equalsIgnoreCase(getIssuingCALabel()) ||
        label.equalsIgnoreCase(getIssuingCALabel() + PRK_MONGO_POSTFIX) ||
        label.equalsIgnoreCase(getIssuingCALabel() + ASYMMETRIC_LUNA_PRIVATE_KEY_MONGO_POSTFIX)) {
      return true;
    }

    // Only the master key pattern is tried here, so "content-export-key-7-42_prk" is rejected
    // although the key check accepts it.
    if (PATTERN_MK.matcher(label).matches()) {
      return true;
    }

    return false;
  }

  public static boolean isMasterKey(final String label) {
    return PATTERN_MK.matcher(label).matches();
  }

  public static Long getRotationIdFromMasterKey(final String label) {
    if (!isMasterKey(label)) {
      throw new IllegalArgumentException("Key label" + label + " does not match pattern for Symphony created master keys.");
    }
    // Drops the three-character prefix and parses the digits, e.g. "mk-42" gives 42; since the
    // pattern ignores case, "MK-42" also gives 42, and a digit run beyond the long range makes
    // Long.valueOf throw NumberFormatException.
    return Long.valueOf(label.substring(MK_PREFIX.length()));
  }

  public static String buildKeyManagerCertSubjectName(final int podId) {
    final String commonName = "KeyManager";
    final String country = "US";
    final String organization = "Example Organization";
    // Pod 0 or below leaves out the pod phrase; pod 7 gives "CN=KeyManager for Pod 7" followed by
    // the fixed organisation and country parts.
    return new StringBuilder().append("CN=").append(commonName)
        .append((podId > 0) ? " for Pod " + podId : "").append(", O=")
        .append(organization).append(", C=").append(country).toString();
  }

  public static String getIssuingCALabel() {
    return "issuing-ca";
  }

  public static String getTrustedCALabel() { return "trusted-ca"; }

  /* Label of the private content export key, ending in '.prk' */
  public static String buildPrivateContentExportKeyLabel(final Long userId, final Long certId) {
    // User 5 and cert 9 give "content-export-key-5-9.prk", which the export key pattern matches;
    // the alias below omits ".prk" and so does not match it.
    return CEK_PREFIX + userId.toString() + "-" + certId + PRK_POSTFIX;
  }

  public static String buildPrivateContentExportKeyAlias(final Long userId, final Long certId) {
    return CEK_PREFIX + userId.toString() + "-" + certId;
  }

  public static Certificate getMgmtCertificateSoftHSM(final KeyStore keystore)
      throws KeyStoreException, SymphonyEncryptionException{
    final String alias = HSMNamingUtils.buildKeyManagerCertLabel();
    final Certificate cert = keystore.getCertificate(HSMNamingUtils.buildKeyManagerCertLabel());
    // getCertificate returns null for an absent alias, which is logged and turned into the
    // declared encryption exception; a KeyStoreException from the keystore itself passes straight
    // through.
    if (cert == null) {
      LOGGER.error("Mgmt Certificate, {}, could not be found for signing.", alias);
      throw new SymphonyEncryptionException("Mgmt Certificate could not be found for signing.");
    }
    return cert;
  }

  /**
   * These three helpers append ".pub", ".key" or ".cert" to any base name, e.g. "issuing-ca"
   * becomes "issuing-ca.pub".
   */
  public static String getFullPublicKeyLabel(final String label) { return label + ASYMMETRIC_LUNA_PUBLIC_KEY_POSTFIX;}

  public static String getFullPrivateKeyLabel(final String label) { return label + ASYMMETRIC_LUNA_PRIVATE_KEY_POSTFIX;}

  public static String getFullCertificateLabel(final String label) { return label + CERT_POSTFIX;}

  public static String getEntityKeyLabel() {
    return ENTITY_KEY_LABEL;
  }

  private HSMNamingUtils() {
  }

}

package com.torrotra.security.hsm;

import com.torrotra.security.exceptions.SymphonyEncryptionException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class for managing naming conventions of objects in HSMs.
 */
public class HSMNamingUtils {

	private static final String MK_PREFIX                           = "mk-";
	public static final String  CEK_PREFIX                        = "content-export-key-";
  public static final String  PRK_MONGO_POSTFIX                   = "_prk";
  public static final String  PRK_POSTFIX                   		= ".prk";
  public static final String  CERT_POSTFIX                  		= ".cert";

  public static final String  ASYMMETRIC_LUNA_PRIVATE_KEY_MONGO_POSTFIX = "_key";
  public static final String  ASYMMETRIC_LUNA_PRIVATE_KEY_POSTFIX = ".key";
  public static final String  ASYMMETRIC_LUNA_PUBLIC_KEY_POSTFIX = ".pub";

  private static final String ENTITY_KEY_LABEL                    = "entity";

	private static final Pattern PATTERN_MK;
	private static final Pattern PATTERN_CEK;

	private static final Logger LOGGER = LoggerFactory.getLogger(HSMNamingUtils.class);

	static {
		// Both patterns ignore case and are used with matches(), so the whole label must fit:
		// mk-12 or MK-12 pass, mk-12.prk does not.
		PATTERN_MK = Pattern.compile("(" + MK_PREFIX + "\\p{Digit}+)", Pattern.CASE_INSENSITIVE);
		// Accepts content-export-key-<digits>-<alphanumerics> followed by .prk, _prk, .key or
		// _key, e.g. content-export-key-5-9.prk.
		PATTERN_CEK = Pattern.compile("(" + CEK_PREFIX + "\\p{Digit}+\\-[a-zA-Z0-9]+([\\._](prk|key))" + ")", Pattern.CASE_INSENSITIVE);
	}

	// mk-<rotationId>
	public static String buildMasterKeyLabel(long rotationId) {
		// Rotation 3 gives mk-3; a negative ID gives mk--3, which PATTERN_MK rejects.
		return HSMNamingUtils.MK_PREFIX + rotationId;
	}

	public static String buildPrivateStreamCKLabel(byte[] streamId, long rotationId) {
		// Stream bytes {1,2,3} with rotation 7 give AQID:7.
		return new StringBuilder(Base64.encodeBase64String(streamId)).append(":").append(rotationId).toString();
	}

	// public stream key, pod specific
	public static String buildPublicStreamCKLabel(int podId, long rotationId) {
		// Same shape as buildAKLabel: pod 5 and user 5 at rotation 2 both yield 5:2, so context
		// must tell them apart.
		return podId + ":" + rotationId;
	}

	// user's account key or instance of key manager key pair.
	public static String buildAKLabel(long userId, long rotationId) {
		return userId + ":" + rotationId;
	}

	// management AES key for key manager
	public static String buildKeyManagerSecretKeyLabel() {
		return "mgmtAES";
	}

	// management public/private key pair for key manager
	public static String buildKeyManagerKeyPairLabel() {
		return "mgmtRSA";
	}

	/**
	 * mgmtRSA.key here versus mgmtRSA.prk below; isSymphonyKey accepts both.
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

	/**
	 * mgmtRSA-new objects are recognised by neither isSymphonyObject nor isSymphonyKey.
	 */
	public static String buildNewKeyManagerPrivateKeyLabel() {
        return buildNewKeyManagerKeyPairLabel() + PRK_POSTFIX;
	}

    public static String buildNewKeyManagerCertLabel() {
        return buildNewKeyManagerKeyPairLabel() + CERT_POSTFIX;
    }


	/**
	 * Is this an application owned object (symmetric key, private or public key,
	 * certificate), excluding the new mgmt key pair/cert
	 * 
	 * @param label
	 * @return true if the label is of type mk-<ID>, AES symmetric key, private or
	 *         public keys or certificates for the service
	 */
	public static boolean isSymphonyObject(String label) {
		if (label == null) {
			return false;
		}

		// All comparisons ignore case; certificates and public keys are added to the keys
		// isSymphonyKey accepts.
		boolean isSymphonyObject = isSymphonyKey(label) || label.equalsIgnoreCase(buildKeyManagerCertLabel())
                || label.equalsIgnoreCase(getFullPublicKeyLabel(buildKeyManagerKeyPairLabel()));

		// issuing-ca
		isSymphonyObject |= label.equalsIgnoreCase(getFullPublicKeyLabel(getIssuingCALabel()))
				|| label.equalsIgnoreCase(getFullCertificateLabel(getIssuingCALabel()));

		// trusted-ca
		isSymphonyObject |= label.equalsIgnoreCase(getTrustedCALabel())
		        || label.equalsIgnoreCase(getFullPrivateKeyLabel(getTrustedCALabel()))
                || label.equalsIgnoreCase(getTrustedCALabel() + PRK_POSTFIX);

        // Public key and certificate forms of trusted-ca, matching the issuing-ca checks above.
        isSymphonyObject |= label.equalsIgnoreCase(getFullPublicKeyLabel(getTrustedCALabel()))
                || label.equalsIgnoreCase(getFullCertificateLabel(getTrustedCALabel()));

		return isSymphonyObject;
	}

	/**
	 * Is this an application owned key (symmetric key, private or public key)
	 * 
	 * @param label
	 * @return true if the label is of type mk-<ID>, AES symmetric key, private or
	 *         public keys for the service
	 */
	public static boolean isSymphonyKey(String label) {
		if (label == null) {
			return false;
		}

		// Bare labels: the AES key, the key pair name and the entity key.
		if (    label.equalsIgnoreCase(buildKeyManagerSecretKeyLabel())
                || label.equalsIgnoreCase(buildKeyManagerKeyPairLabel())
		        || label.equalsIgnoreCase(getEntityKeyLabel()) ) {
			return true;
		}

		// PRK vs. KEY:: accept both labels, whichever is set.
		if (label.equalsIgnoreCase(buildKeyManagerPrivateKeyLabel())
				|| label.equalsIgnoreCase(buildKeyManagerPrivateKeyLabeForLuna())
				|| label.equalsIgnoreCase(getIssuingCALabel())
				|| label.equalsIgnoreCase(getIssuingCALabel() + PRK_POSTFIX)
				|| label.equalsIgnoreCase(getIssuingCALabel() + ASYMMETRIC_LUNA_PRIVATE_KEY_POSTFIX) ) {
			return true;
		}

		// Master keys and private content-export keys; the content-export alias without a suffix
		// does not match.
		if (PATTERN_MK.matcher(label).matches() || PATTERN_CEK.matcher(label).matches()) {
			return true;
		}

		return false;

	}

	/**
	 * Is this an application owned key name as stored in MongoDB
	 * 
	 * @param label
	 * @return true if the label is of type mk-<ID>, AES symmetric key, private or
	 *         public keys for the service
	 */
	public static boolean isMongoDBSymphonyKeyName(String label) {
		if (label == null) {
			return false;
		}

		// Mongo names below use _prk and _key where HSM labels use .prk and .key.
		if (    label.equalsIgnoreCase(buildKeyManagerSecretKeyLabel())
                || label.equalsIgnoreCase(buildKeyManagerKeyPairLabel())
				|| label.equalsIgnoreCase(getEntityKeyLabel() )) {
			return true;
		}

		// PRK vs. KEY:: accept both labels, whichever is set (using mongo names).
		if (   label.equalsIgnoreCase(buildKeyManagerKeyPairLabel() + PRK_MONGO_POSTFIX)
				|| label.equalsIgnoreCase(buildKeyManagerKeyPairLabel() + ASYMMETRIC_LUNA_PRIVATE_KEY_MONGO_POSTFIX)
				|| label.equalsIgnoreCase(getIssuingCALabel())
				|| label.equalsIgnoreCase(getIssuingCALabel() + PRK_MONGO_POSTFIX)
				|| label.equalsIgnoreCase(getIssuingCALabel() + ASYMMETRIC_LUNA_PRIVATE_KEY_MONGO_POSTFIX) ) {
			return true;
		}

		// Unlike isSymphonyKey, content-export key names are not matched here.
		if (PATTERN_MK.matcher(label).matches()) {
			return true;
		}

		return false;
	}

	/**
	 * Is this a master key label (mk-<ID>)
	 * 
	 * @param label
	 * @return true if the label is of type mk-<ID>
	 */
	public static boolean isMasterKey(String label) {
		// label must be non-null; Pattern.matcher throws NullPointerException on null.
		return PATTERN_MK.matcher(label).matches();
	}

	/**
	 * Extract the rotation ID number from the master key
	 * 
	 * @param label
	 * @return
	 */
	public static Long getRotationIdFromMasterKey(String label) {
		if (!isMasterKey(label)) {
			throw new IllegalArgumentException(
					"Key label" + label + " does not match pattern for Acme created master keys.");
		}

		// The match ignores case, so MK-42 yields 42; more digits than a long holds throws
		// NumberFormatException.
		return Long.valueOf(label.substring(MK_PREFIX.length()));
	}

	/**
	 * Generate a common naming scheme for the CN.
	 * 
	 * @param podId
	 * @return
	 */
	public static String buildKeyManagerCertSubjectName(int podId) {
		String commonName = "KeyManager";
		String country = "US";
		String organization = "Acme Corp";

		// Pod 7 gives CN=KeyManager for Pod 7, O=..., C=US; a podId of 0 or less drops the pod
		// part.
		return "CN=" + commonName + (podId > 0 ? " for Pod " + podId : "") + ", O=" + organization + ", C=" + country;
	}

	/**
	 * AES key label method for entity keys
	 * 
	 * @param entityKeyRotationId
	 * @return
	 */
	public static String buildEntityAESKey(long entityKeyRotationId) {
		// The label is the decimal rotation ID alone, e.g. 4 gives 4.
		return new StringBuilder().append(entityKeyRotationId).toString();
	}

	/**
	 * Returns the label that holds the Issuing CA (root)
	 * @return
	 */
    public static String getIssuingCALabel() {
      return "issuing-ca";
    }

	/**
	 * Returns the label that holds the Trusted CA (root)
	 * @return
	 */
    public static String getTrustedCALabel() {
        return "trusted-ca";
    }

  public static String buildPrivateContentExportKeyLabel(Long userId, Long certId) {
    // userId 5 and certId 9 give content-export-key-5-9.prk, which PATTERN_CEK matches; a negative
    // ID adds a hyphen and fails it.
    return CEK_PREFIX + userId.toString() + "-" + certId + PRK_POSTFIX;
  }

  public static String buildPrivateContentExportKeyAlias(Long userId, Long certId) {
    // The alias lacks the .prk suffix, so PATTERN_CEK does not match it.
    return CEK_PREFIX + userId.toString() + "-" + certId;
  }

  /**
   * Get the mgmt certificate from the keystore. Throws if it can't be found.
   * 
   * @param keystore
   * @return
   */
  public static Certificate getMgmtCertificateSoftHSM(KeyStore keystore)
      throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, SymphonyEncryptionException {
    String alias = HSMNamingUtils.buildKeyManagerCertLabel();
    // Throws instead of returning null, so callers always get a certificate.
    Certificate cert = keystore.getCertificate(HSMNamingUtils.buildKeyManagerCertLabel());

    if (cert == null) {
      LOGGER.error("Mgmt Certificate, {}, could not be found for signing.", alias);
      throw new SymphonyEncryptionException("Mgmt Certificate could not be found for signing.");
    }

    return cert;
  }

	/**
	 * issuing-ca gives issuing-ca.pub; the private and certificate forms append .key and .cert.
	 */
	public static String getFullPublicKeyLabel(String label) {
      return label + ASYMMETRIC_LUNA_PUBLIC_KEY_POSTFIX;
    }

    public static String getFullPrivateKeyLabel(String label) {
      return label + ASYMMETRIC_LUNA_PRIVATE_KEY_POSTFIX;
    }

    public static String getFullCertificateLabel(String label) {
      return label + CERT_POSTFIX;
    }

    public static String getEntityKeyLabel() {
    	return ENTITY_KEY_LABEL;
    }
}

/*
 * Converts ciphertext between raw bytes, Base64 strings and the V4 and V3 transport objects, using
 * static methods only. Each string entry point decodes Base64 and passes the bytes to the matching
 * byte method. Packaged bytes are routed by length either to the transportable wrapped key reader
 * or to CiphertextFactory, and their checked failures are logged and rethrown as
 * SymphonyEncryptionException. In the other direction, a V4 transport becomes a V3 one, and from
 * there raw bytes or Base64.
 */
package com.torrotra.security.v2.clientsdk.transport;

import com.torrotra.crypto.gen.model.PackagedCiphertext;
import com.torrotra.crypto.gen.model.RsaMetadata;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;
import com.torrotra.security.v2.hsm.TransportableWrappedKey;

import java.io.IOException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class consolidates the various code used to convert between CiphertextTransportV4 and CiphertextTransportV3 and
 * other bytes transport formats
 */
public class CiphertextConverter {

  public static final Logger LOGGER = LoggerFactory.getLogger(CiphertextConverter.class);


  private CiphertextConverter() {
  }

  /**
   * Builds a V4 transport around bytes that carry no packaging. The metadata algorithm is always
   * set to RSA, whatever ctType is given, and only the ciphertext, the algorithm metadata and the
   * type are set here.
   */
  public static CiphertextTransportV4 toV4FromUnpackagedBytes(byte[] ciphertext,
      PackagedCiphertext.TypEnum ctType) {
    CiphertextTransportV4 ctV4 = new CiphertextTransportV4();
    ctV4.setCiphertext(ciphertext);
    RsaMetadata algMetaData = new RsaMetadata();
    algMetaData.setAlg(CiphertextTransportEncryptionMode.RSA_TYPE);
    ctV4.setAmd(algMetaData);
    ctV4.setTyp(ctType);
    return ctV4;
  }

  public static CiphertextTransportV4 toV4FromUnpackagedString(String ciphertext,
      PackagedCiphertext.TypEnum ctType) {
    // Base64 decoding throws IllegalArgumentException on malformed input; it is not caught here
    // and reaches the caller unwrapped.
    return toV4FromUnpackagedBytes(Base64.getDecoder().decode(ciphertext), ctType);
  }

  public static CiphertextTransportV4 toV4FromPackagedBytes(byte[] ciphertext)
      throws SymphonyEncryptionException {
    try {
      // 48-byte input is read as a transportable wrapped key
      if (ciphertext.length == TransportableWrappedKey.LENGTH) {
        return toV4FromTransportableWrappedKeyBytes(ciphertext);
      } else {
        // Any other length is parsed by CiphertextFactory; its version, empty-input and
        // invalid-data exceptions are handled below.
        return new CiphertextTransportV4(CiphertextFactory.getTransport(ciphertext));
      }
    } catch (CiphertextTransportVersionException | CiphertextTransportIsEmptyException
        | InvalidDataException e) {
      LOGGER.error("Unable to convert input ciphertext bytes to CiphertextTransportV4.", e);
      // Only the message is rethrown; the underlying exception is kept only in the log entry
      // above.
      throw new SymphonyEncryptionException(
          "Unable to convert input ciphertext bytes to CiphertextTransportV4.");
    }
  }

  private static CiphertextTransportV4 toV4FromTransportableWrappedKeyBytes(byte[] ciphertext)
      throws SymphonyEncryptionException {

    try {
      return new CiphertextTransportV4(new TransportableWrappedKey(ciphertext));
    } catch (IOException ex) {
      LOGGER.error(
          "Unable to read transportable wrapped key to convert into CiphertextTransportV4.", ex);
      throw new SymphonyEncryptionException(
          "Unable to read transportable wrapped key to convert into CiphertextTransportV4.");
    }
  }

  public static CiphertextTransportV4 toV4FromPackagedString(String ciphertext)
      throws SymphonyEncryptionException {
    return toV4FromPackagedBytes(Base64.getDecoder().decode(ciphertext));
  }

  public static CiphertextTransportV3 toV3FromV4(CiphertextTransportV4 ctV4) {
    // Each null V4 field is replaced by a zero-filled array of the V3 field length; for example, a
    // missing IV becomes new byte[IV_LENGTH]. The ciphertext, pod id, rotation id and encryption
    // mode are passed through as they are.
    byte[] iv = ctV4.getIV() != null ? ctV4.getIV() : new byte[CiphertextTransportV3.IV_LENGTH];
    byte[] aad = ctV4.getAuthData() != null ? ctV4.getAuthData() : new byte[CiphertextTransportV3.AAD_LENGTH];
    byte[] tag = ctV4.getTag() != null ? ctV4.getTag() : new byte[CiphertextTransportV3.TAG_LENGTH];
    byte[] keyId = ctV4.getKeyId() != null ? ctV4.getKeyId() : new byte[CiphertextTransportV3.KEY_ID_LENGTH];
    return new CiphertextTransportV3(ctV4.getCiphertext(), aad, iv, tag, ctV4.getPodId(),
        ctV4.getRotationId(), keyId, ctV4.getEncryptionMode());
  }

  public static byte[] toV3bytesFromV4(CiphertextTransportV4 ctV4) {
    if (ctV4 == null) {
      // A null transport yields an empty array instead of an exception, so toV3B64FromV4(null)
      // encodes zero bytes.
      return new byte[0];
    }
    CiphertextTransportV3 ctV3 = toV3FromV4(ctV4);
    return ctV3.getRawData();
  }

  public static String toV3B64FromV4(CiphertextTransportV4 ctV4) {
    return Base64.getEncoder().encodeToString(toV3bytesFromV4(ctV4));
  }
}

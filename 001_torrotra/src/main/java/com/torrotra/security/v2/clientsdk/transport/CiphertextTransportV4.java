/*
 * Bridges the byte-oriented ICiphertextTransport view and the generated PackagedCiphertext model,
 * which holds ciphertext, key id, IV, associated data and tag as Base64 strings. Setters keep raw
 * bytes in private fields and push Base64 copies into the model or into its algorithm metadata.
 * Getters decode the model strings on first call and cache the bytes. Algorithm metadata must be
 * set before the IV, associated data or tag, because those setters only write into metadata of the
 * matching type. getRawData turns the model into version-prefixed Base64 JSON.
 */
package com.torrotra.security.v2.clientsdk.transport;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.crypto.gen.model.AesCbcMetadata;
import com.torrotra.crypto.gen.model.AesGcmMetadata;
import com.torrotra.crypto.gen.model.PackagedCiphertext;
import com.torrotra.crypto.gen.model.RsaMetadata;
import com.torrotra.crypto.gen.model.RsaOaepMetadata;
import com.torrotra.security.v2.exceptions.CiphertextTransportException;
import com.torrotra.security.v2.hsm.TransportableWrappedKey;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.lang.ArrayUtils;

public class CiphertextTransportV4 extends PackagedCiphertext implements ICiphertextTransport {
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  public static final int EXPECTED_VERSION = 4;

  /**
   * Caches of the decoded model fields. Each getter fills its cache only while the cache is null,
   * so once it is set, a later direct change to the model string through the superclass setters is
   * not seen.
   */
  private byte[] keyId;
  private byte[] ciphertext;
  private byte[] ciphertextAndTag;
  private byte[] iv;
  private byte[] aad;
  private byte[] tag;

  public CiphertextTransportV4() {
    setVer(EXPECTED_VERSION);
  }

  /**
   * Takes a wrapped key as AES-CBC data with rotation 0. Pod and key id stay unset, so getPodId
   * returns 0 and getKeyId returns null.
   */
  public CiphertextTransportV4(TransportableWrappedKey transportableWrappedKey) {
    setVer(EXPECTED_VERSION);
    setRot(0L);
    // The metadata goes in first so that setIV can store the Base64 IV inside it.
    AesCbcMetadata algMetaData = new AesCbcMetadata();
    algMetaData.setAlg(CiphertextTransportEncryptionMode.AES_CBC_TYPE);
    setAmd(algMetaData);
    setIV(transportableWrappedKey.getIv());
    setCiphertext(transportableWrappedKey.getWrappedKeyBytes());
  }

  /**
   * Copies another transport into the version 4 model and picks the metadata type from its
   * encryption mode. A mode not listed below leaves the metadata unset, but the ciphertext is
   * still copied.
   */
  public CiphertextTransportV4(ICiphertextTransport transport) {
    setVer(EXPECTED_VERSION);
    setTid(transport.getPodId());
    setRot(transport.getRotationId());
    setKeyId(transport.getKeyId());
    if (transport.getEncryptionMode() == CiphertextTransportEncryptionMode.AES_GCM) {
      AesGcmMetadata algMetaData = new AesGcmMetadata();
      algMetaData.setAlg(CiphertextTransportEncryptionMode.AES_GCM_TYPE);
      setAmd(algMetaData);
      setIV(transport.getIV());
      setAuthData(transport.getAuthData());
      setTag(transport.getTag());
    } else if (transport.getEncryptionMode() == CiphertextTransportEncryptionMode.AES_CBC) {
      AesCbcMetadata algMetaData = new AesCbcMetadata();
      algMetaData.setAlg(CiphertextTransportEncryptionMode.AES_CBC_TYPE);
      setAmd(algMetaData);
      setIV(transport.getIV());
    } else if (transport.getEncryptionMode() == CiphertextTransportEncryptionMode.RSA_OAEP) {
      RsaOaepMetadata algMetaData = new RsaOaepMetadata();
      algMetaData.setAlg(CiphertextTransportEncryptionMode.RSA_OAEP_TYPE);
      setAmd(algMetaData);
    } else if (transport.getEncryptionMode() == CiphertextTransportEncryptionMode.RSA) {
      RsaMetadata algMetaData = new RsaMetadata();
      algMetaData.setAlg(CiphertextTransportEncryptionMode.RSA_TYPE);
      setAmd(algMetaData);
    }
    setCiphertext(transport.getCiphertext());
  }

  /**
   * Copies only the model fields, so the byte getters decode them lazily later. The version comes
   * from the no-argument constructor.
   */
  public static CiphertextTransportV4 fromPackagedCiphertext(PackagedCiphertext packagedCiphertext) {
    CiphertextTransportV4 result = new CiphertextTransportV4();
    result.setCt(packagedCiphertext.getCt());
    result.setRot(packagedCiphertext.getRot());
    result.setKid(packagedCiphertext.getKid());
    result.setTid(packagedCiphertext.getTid());
    result.setTyp(packagedCiphertext.getTyp());
    result.setAmd(packagedCiphertext.getAmd());
    return result;
  }

  @Override
  @JsonIgnore
  public byte getVersion() {
    return EXPECTED_VERSION;
  }

  @Override
  @JsonIgnore
  public int getPodId() {
    // A missing tenant id maps to 0; a missing rotation is handled the same way below.
    return getTid() != null ? getTid() : 0;
  }

  @Override
  @JsonIgnore
  public long getRotationId() {
    return getRot() != null ? getRot() : 0;
  }

  @Override
  @JsonIgnore
  public byte[] getIV() {
    // Both CBC and GCM metadata carry an IV. Any other metadata type leaves the result null.
    if (iv == null) {
      if (getAmd() instanceof AesCbcMetadata && ((AesCbcMetadata) getAmd()).getIv() != null) {
        iv = Base64.getDecoder().decode(((AesCbcMetadata) getAmd()).getIv());
      }

      if (getAmd() instanceof AesGcmMetadata && ((AesGcmMetadata) getAmd()).getIv() != null) {
        iv = Base64.getDecoder().decode(((AesGcmMetadata) getAmd()).getIv());
      }
    }

    return iv;
  }

  @JsonIgnore
  public void setIV(byte[] iv) {
    this.iv = iv;

    if (getAmd() instanceof AesCbcMetadata) {
      ((AesCbcMetadata) getAmd()).setIv(iv != null ? Base64.getEncoder().encodeToString(iv) : null);
    }

    if (getAmd() instanceof AesGcmMetadata) {
      ((AesGcmMetadata) getAmd()).setIv(iv != null ? Base64.getEncoder().encodeToString(iv) : null);
    }
  }

  @Override
  @JsonIgnore
  public byte[] getAuthData() {
    // Only GCM metadata carries associated data; otherwise this returns null unless setAuthData
    // stored bytes.
    if (aad == null && getAmd() instanceof AesGcmMetadata && ((AesGcmMetadata) getAmd()).getAad() != null) {
      aad = Base64.getDecoder().decode(((AesGcmMetadata) getAmd()).getAad());
    }

    return aad;
  }

  @JsonIgnore
  public void setAuthData(byte[] aad) {
    this.aad = aad;

    if (getAmd() instanceof AesGcmMetadata) {
      ((AesGcmMetadata) getAmd()).setAad(aad != null ? Base64.getEncoder().encodeToString(aad) : null);
    }
  }

  @Override
  @JsonIgnore
  public byte[] getTag() {
    if (tag == null && getAmd() instanceof AesGcmMetadata && ((AesGcmMetadata) getAmd()).getTag() != null) {
      tag = Base64.getDecoder().decode(((AesGcmMetadata) getAmd()).getTag());
    }
    return tag;
  }

  @JsonIgnore
  public void setTag(byte[] tag) {
    this.tag = tag;
    
    if(getAmd() instanceof AesGcmMetadata)
    {
      ((AesGcmMetadata) getAmd()).setTag(tag != null ? Base64.getEncoder().encodeToString(tag) : null);
    }
  }

  @Override
  @JsonIgnore
  public byte[] getCiphertextAndTag() {
    // Built only for GCM and kept after the first call. For example, 32 ciphertext bytes and a
    // 16-byte tag give 48 bytes. Other modes return null.
    if (ciphertextAndTag == null && getAmd() instanceof AesGcmMetadata) {
      ciphertextAndTag = ArrayUtils.addAll(getCiphertext(), getTag());
    }
    return ciphertextAndTag;
  }

  @Override
  @JsonIgnore
  public byte[] getRawData() {
    try {
      // The getters marked JsonIgnore are skipped, so only the model's own properties reach the
      // JSON.
      JsonNode jsonNode = OBJECT_MAPPER.valueToTree(this);

      // Example: 30 bytes of JSON become 40 Base64 bytes, so rawV4 is 41 bytes long, with 4 as its
      // first byte.
      byte[] pct = Base64.getEncoder().encode(OBJECT_MAPPER.writeValueAsString(jsonNode).getBytes(StandardCharsets.UTF_8));

      // One version byte followed by the Base64-encoded JSON
      byte[] rawV4 = new byte[pct.length + 1];
      byte[] versionBytes = new byte[1];
      versionBytes[0] = EXPECTED_VERSION;

      System.arraycopy(versionBytes, 0, rawV4, 0, 1);
      System.arraycopy(pct, 0, rawV4, 1, pct.length);

      return rawV4;
    } catch (JsonProcessingException e) {
      // Rethrows the checked Jackson failure as the unchecked CiphertextTransportException.
      throw new CiphertextTransportException("Unable to serialize CiphertextTransportV4 to transportable bytes", e);
    }
  }

  @Override
  @JsonIgnore
  public byte[] getKeyId() {
    if (keyId == null && getKid() != null) {
      keyId = Base64.getDecoder().decode(getKid());
    }

    return keyId;
  }

  @JsonIgnore
  public void setKeyId(byte[] keyId) {
    this.keyId = keyId;
    // An empty array counts as no key id, so kid becomes null while the field keeps the empty
    // array.
    setKid(hasKeyId() ? Base64.getEncoder().encodeToString(this.keyId) : null);
  }

  @Override
  @JsonIgnore
  public boolean hasKeyId() {
    return keyId != null && keyId.length > 0;
  }

  @Override
  @JsonIgnore
  public byte getEncryptionMode() {
    // Maps the metadata's algorithm string to the mode byte. An unrecognised string gives -1.
    switch (getAmd().getAlg()) {
      case CiphertextTransportEncryptionMode.AES_CBC_TYPE:
        return CiphertextTransportEncryptionMode.AES_CBC;
      case CiphertextTransportEncryptionMode.AES_GCM_TYPE:
        return CiphertextTransportEncryptionMode.AES_GCM;
      case CiphertextTransportEncryptionMode.RSA_OAEP_TYPE:
        return CiphertextTransportEncryptionMode.RSA_OAEP;
      case CiphertextTransportEncryptionMode.RSA_PSS_TYPE:
        return CiphertextTransportEncryptionMode.RSA_PSS;
      case CiphertextTransportEncryptionMode.RSA_TYPE:
        return CiphertextTransportEncryptionMode.RSA;
      default:
        return (byte) -1;
    }
  }

  @Override
  @JsonIgnore
  public byte[] getCiphertext() {
    if (ciphertext == null && getCt() != null) {
      ciphertext = Base64.getDecoder().decode(getCt());
    }

    return ciphertext;
  }

  @JsonIgnore
  public void setCiphertext(byte[] ciphertext) {
    this.ciphertext = ciphertext;
    setCt(ciphertext != null ? Base64.getEncoder().encodeToString(ciphertext) : null);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    // The exact class must match, so a plain PackagedCiphertext never equals this object. The
    // decoded byte caches are not compared.
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}

/*
 * Renders a wrapped account key for JSON, with ids, version and rotation as numbers, and the
 * wrapped key, relay signature and key id as Base64 text. It is built from a bare
 * AESWrappedAccountKey, from one that also carries key info, or as an error entry that holds only
 * a user id, a rotation id and a message. NON_EMPTY inclusion drops null fields, such as an absent
 * signature or key id, from the output.
 */
package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.model.AESWrappedAccountKey;
import com.torrotra.security.model.AESWrappedAccountKeyAndKeyInfo;

import org.apache.commons.codec.binary.Base64;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrappedAccountKeyView {

  private int version;
  private long userId;
  private long certId;
  private long rotationId;
  private String wrappedAccountKey;
  private String relaySignature;

  private String keyId;
  /**
   * Boxed so that it can stay null and be left out of the JSON when there is no key info.
   */
  private Byte kdfVersion;

  // error response for the account key
  private String errorResponse;

  public WrappedAccountKeyView(AESWrappedAccountKey key) {
    this.userId = key.getUserId();
    this.certId = key.getCertId();
    this.version = key.getVersion();
    this.rotationId = key.getRotationId();
    this.wrappedAccountKey = Base64.encodeBase64String(key.getWrappedKey());
    if (key.getRelaySignature() != null) {
      this.relaySignature = Base64.encodeBase64String(key.getRelaySignature());
    }
    // A bare wrapped key has no key info, so both fields are null and are omitted from the output.
    this.keyId = null;
    this.kdfVersion = null;
  }

  /**
   * Error form. The Long arguments are unboxed into primitive fields, so a null userId or
   * rotationId throws NullPointerException, and no key is set.
   */
  public WrappedAccountKeyView(Long userId, Long rotationId, String errorResponse) {
    this.userId = userId;
    this.rotationId = rotationId;
    this.errorResponse = errorResponse;
  }

  public WrappedAccountKeyView(AESWrappedAccountKeyAndKeyInfo keyAndInfo) {
    this.userId = keyAndInfo.getUserId();
    this.certId = keyAndInfo.getCertId();
    this.version = keyAndInfo.getVersion();
    this.rotationId = keyAndInfo.getRotationId();
    this.wrappedAccountKey = Base64.encodeBase64String(keyAndInfo.getWrappedKey());
    // The signature is optional, while the key id below is encoded unconditionally.
    if (keyAndInfo.getRelaySignature() != null) {
      this.relaySignature = Base64.encodeBase64String(keyAndInfo.getRelaySignature());
    }
    this.keyId = Base64.encodeBase64String(keyAndInfo.getKeyId());
    this.kdfVersion = keyAndInfo.getKdfVersion();
  }

  public WrappedAccountKeyView() {
  }

  public long getUserId() {
    return this.userId;
  }

  public void setUserId(long id) {
    this.userId = id;
  }

  public long getRotationId() {
    return this.rotationId;
  }

  public void setRotationId(long id) {
    this.rotationId = id;
  }

  public long getCertId() {
    return this.certId;
  }

  public void setCertId(long id) {
    this.certId = id;
  }

  public String getWrappedAccountKey() {
    return this.wrappedAccountKey;
  }

  public void setWrappedAccountKey(String key) {
    this.wrappedAccountKey = key;
  }

  public String getRelaySignature() {
    return this.relaySignature;
  }

  public void setRelaySignature(String sig) {
    this.relaySignature = sig;
  }

  public int getVersion() {
    return this.version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  /**
   * Returns true when there is no wrapped key, as with an instance built by the error-form
   * constructor.
   */
  public boolean hasNullField() {
    return (this.getWrappedAccountKey() == null);
  }

  public String getKeyId() {
    return keyId;
  }

  public void setKeyId(String keyId) {
    this.keyId = keyId;
  }

  public Byte getKdfVersion() {
    return kdfVersion;
  }

  public void setKdfVersion(Byte kdfVersion) {
    this.kdfVersion = kdfVersion;
  }

  public String getErrorResponse() {
    return errorResponse;
  }

  public void setErrorResponse(String errorResponse) {
    this.errorResponse = errorResponse;
  }
}

/*
 * Carries an account key's identifying metadata as a JSON bean: user id, rotation id, version, key
 * id as Base64 text, and KDF version. It is built from raw values, from a DerivedKeyInfo whose
 * identifier is an account identifier, or empty so Jackson can fill it through the setters.
 * NON_EMPTY inclusion leaves null or empty values out of the output, and unknown properties are
 * ignored when reading.
 */
package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.model.metadata.DerivedAccountKeyIdentifier;
import com.torrotra.security.model.metadata.DerivedKeyInfo;

import org.apache.commons.codec.binary.Base64;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountKeyInfoView {

  private int version;
  private long userId;
  private long rotationId;
  private String keyId;
  private int kdfVersion;

  public AccountKeyInfoView(long userId, long rotationId, int version, String keyId, int kdfVersion) {
    this.userId = userId;
    this.rotationId = rotationId;
    this.version = version;
    this.keyId = keyId;
    this.kdfVersion = kdfVersion;
  }

  /**
   * The identifier must be a DerivedAccountKeyIdentifier, or the cast throws ClassCastException.
   * The keyIdentity bytes become Base64 text, and kdfVersion is unwrapped with get().
   */
  public AccountKeyInfoView(DerivedKeyInfo keyInfo) {
    DerivedAccountKeyIdentifier derivedAccountKeyIdentifier = (DerivedAccountKeyIdentifier) keyInfo.derivedKeyIdentifer;
    this.userId = derivedAccountKeyIdentifier.getUserId();
    this.version = derivedAccountKeyIdentifier.getVersion();
    this.rotationId = derivedAccountKeyIdentifier.getRotationId();
    this.keyId = Base64.encodeBase64String(keyInfo.keyIdentity);
    this.kdfVersion = keyInfo.kdfVersion.get();
  }

  public AccountKeyInfoView() {
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public long getUserId() {
    return userId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public long getRotationId() {
    return rotationId;
  }

  public void setRotationId(long rotationId) {
    this.rotationId = rotationId;
  }

  public String getKeyId() {
    return keyId;
  }

  public void setKeyId(String keyId) {
    this.keyId = keyId;
  }

  public int getKdfVersion() {
    return kdfVersion;
  }

  public void setKdfVersion(int kdfVersion) {
    this.kdfVersion = kdfVersion;
  }
}

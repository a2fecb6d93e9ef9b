/*
 * Carries a content key's identifying metadata as a JSON bean: thread id and key id as Base64
 * text, rotation id, version and KDF version. It is built from raw values, from a DerivedKeyInfo
 * whose identifier is a content identifier, or empty for Jackson to fill. Unlike the account view,
 * it defines value equality and hashing over all five fields, so instances can be compared or held
 * in hash-based sets and maps.
 */
package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.model.metadata.DerivedContentKeyIdentifier;
import com.torrotra.security.model.metadata.DerivedKeyInfo;

import org.apache.commons.codec.binary.Base64;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentKeyInfoView {

  private String threadId;
  private long rotationId;
  private int version;
  private String keyId;
  private int kdfVersion;

  public ContentKeyInfoView(String threadId, long rotationId, int version, String keyId, int kdfVersion) {
    this.threadId = threadId;
    this.rotationId = rotationId;
    this.version = version;
    this.keyId = keyId;
    this.kdfVersion = kdfVersion;
  }

  /**
   * The identifier must be a DerivedContentKeyIdentifier, or the cast throws ClassCastException.
   * Both the thread id and the key identity are byte arrays here and are stored as Base64 text.
   */
  public ContentKeyInfoView(DerivedKeyInfo keyInfo) {
    DerivedContentKeyIdentifier derivedContentKeyIdentifier = (DerivedContentKeyIdentifier) keyInfo.derivedKeyIdentifer;
    this.threadId = Base64.encodeBase64String(derivedContentKeyIdentifier.getThreadId());
    this.rotationId = derivedContentKeyIdentifier.getRotationId();
    this.version = derivedContentKeyIdentifier.getVersion();
    this.keyId = Base64.encodeBase64String(keyInfo.keyIdentity);
    this.kdfVersion = keyInfo.kdfVersion.get();
  }

  public ContentKeyInfoView() {
  }

  public String getThreadId() {
    return threadId;
  }

  public void setThreadId(String threadId) {
    this.threadId = threadId;
  }

  public long getRotationId() {
    return rotationId;
  }

  public void setRotationId(long rotationId) {
    this.rotationId = rotationId;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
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

  @Override
  public String toString() {
    return "ContentKeyInfoView{" +
            "threadId='" + threadId + '\'' +
            ", rotationId=" + rotationId +
            ", version=" + version +
            ", keyId='" + keyId + '\'' +
            ", kdfVersion=" + kdfVersion +
            '}';
  }

  /**
   * The three primitives are compared first, then the two strings null-safely, so views that both
   * have a null thread id can still be equal. The instanceof test lets a subclass instance compare
   * equal as well.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ContentKeyInfoView)) return false;

    ContentKeyInfoView that = (ContentKeyInfoView) o;

    if (getRotationId() != that.getRotationId()) return false;
    if (getVersion() != that.getVersion()) return false;
    if (getKdfVersion() != that.getKdfVersion()) return false;
    if (getThreadId() != null ? !getThreadId().equals(that.getThreadId()) : that.getThreadId() != null) return false;
    return getKeyId() != null ? getKeyId().equals(that.getKeyId()) : that.getKeyId() == null;

  }

  @Override
  public int hashCode() {
    int result = getThreadId() != null ? getThreadId().hashCode() : 0;
    // Folds the 64-bit rotation id into an int by XOR-ing its high and low halves, as
    // Long.hashCode does; for example, rotation 1 gives 1. Each field is then mixed in with the
    // multiplier 31.
    result = 31 * result + (int) (getRotationId() ^ (getRotationId() >>> 32));
    result = 31 * result + getVersion();
    result = 31 * result + (getKeyId() != null ? getKeyId().hashCode() : 0);
    result = 31 * result + getKdfVersion();
    return result;
  }
}

/*
 * Holds the inputs for checking a ciphertext: the ciphertext bytes, two numeric ids, a wrapped
 * content key as text and a wrapped account key as bytes. Jackson fills it through the no-arg
 * constructor and the setters, and skips unknown JSON fields. Other code can set every field at
 * once through the five-argument constructor. It defines no equals or hashCode, so two instances
 * compare by identity.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import org.apache.commons.codec.binary.Base64;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class CipherTextValidationRequest {

  private byte[] cipherText;

  private long ceUserId;

  private long ceCertId;

  /**
   * Unlike wrappedAccountKey, this is a String, so Jackson keeps the JSON text as given instead of
   * decoding it from Base64 into bytes.
   */
  private String wrappedContentKey;

  private byte[] wrappedAccountKey;

  /**
   * Both byte arrays print as Base64, so the output shows their contents and not an array identity
   * hash.
   */
  @Override
  public String toString() {
    return "CipherTextValidationRequest{" +
        "ceUserId=" + ceUserId +
        ", ceCertId=" + ceCertId +
        ", wrappedContentKey=" + wrappedContentKey +
        ", wrappedAccountKey=" + Base64.encodeBase64String(wrappedAccountKey) +
        ", cipherText=" + Base64.encodeBase64String(cipherText) +
        '}';
  }

  public CipherTextValidationRequest() {}

  public byte[] getCipherText() {
    return cipherText;
  }

  public long getCeUserId() {
    return ceUserId;
  }

  public long getCeCertId() {
    return ceCertId;
  }

  public String getWrappedContentKey() {
    return wrappedContentKey;
  }

  public byte[] getWrappedAccountKey() {
    return wrappedAccountKey;
  }

  public void setCipherText(byte[] cipherText) {
    this.cipherText = cipherText;
  }

  public void setCeUserId(long ceUserId) {
    this.ceUserId = ceUserId;
  }

  public void setCeCertId(long ceCertId) {
    this.ceCertId = ceCertId;
  }

  public void setWrappedContentKey(String wrappedContentKey) {
    this.wrappedContentKey = wrappedContentKey;
  }

  public void setWrappedAccountKey(byte[] wrappedAccountKey) {
    this.wrappedAccountKey = wrappedAccountKey;
  }

  public CipherTextValidationRequest(byte[] cipherText, long ceUserId, long ceCertId, String wrappedContentKey, byte[] wrappedAccountKey) {
    this.cipherText = cipherText;
    this.ceUserId = ceUserId;
    this.ceCertId = ceCertId;
    this.wrappedContentKey = wrappedContentKey;
    this.wrappedAccountKey = wrappedAccountKey;
  }
}

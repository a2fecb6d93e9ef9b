/*
 * Wraps a ClientCert for JSON: the PEM certificate text, user id, cert id, version and an optional
 * wrapped RSA key, which is turned from bytes into Base64 text. The no-argument constructor and
 * setters let Jackson build it from input, and hasNullField then checks whether the certificate
 * text arrived.
 */
package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.model.ClientCert;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientCertView {

  private Long userId;
  private long certId;
  private int version;
  /**
   * Written and read under the JSON name clientCert, not the field name.
   */
  @JsonProperty("clientCert")
  private String clientCertString;
  private String wrappedRSAKey;

  public ClientCertView() {
    this.clientCertString = null;
  }

  public ClientCertView(ClientCert clientCert) throws UnsupportedEncodingException {
    setUserId(clientCert.getUserId());
    setVersion(clientCert.getVersion());
    setCertId(clientCert.getCertId());
    setClientCertString(clientCert.getClientCertPEM());
    byte[] wrappedRSAKey = clientCert.getWrappedRSAKey();
    // The wrapped key is optional. When it is absent the field stays null, and NON_EMPTY inclusion
    // leaves it out of the JSON.
    if (wrappedRSAKey != null) {
      setWrappedRSAKey(Base64.encodeBase64String(wrappedRSAKey));
    }
  }

  public void setUserId(Long id) {
    this.userId = id;
  }

  public void setCertId(long id) {
    this.certId = id;
  }

  public void setClientCertString(String cert) {
    this.clientCertString = cert;
  }

  public void setVersion(int v) {
    this.version = v;
  }

  public Long getUserId() {
    return this.userId;
  }

  public long getCertId() {
    return this.certId;
  }

  public String getWrappedRSAKey() {
    return this.wrappedRSAKey;
  }

  public void setWrappedRSAKey(String wrappedRSAKey) {
    this.wrappedRSAKey = wrappedRSAKey;
  }

  public String getClientCertString() {
    return this.clientCertString;
  }

  public int getVersion() {
    return this.version;
  }

  /**
   * Only the certificate text is checked, so other fields may be null or zero and this still
   * returns false.
   */
  public boolean hasNullField() {
    return (this.getClientCertString() == null);
  }
}

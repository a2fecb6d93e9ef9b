/*
 * Pairs a user id with a certificate request in text form. Jackson fills it through the setters
 * and ignores unknown JSON fields, and toString prints both values as given. equals and hashCode
 * compare both fields through the getters with null-tolerant Objects helpers, so they agree on any
 * mix of nulls.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.Objects;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCertSigningForLocalPodRequest {

  /**
   * Boxed, so a request without userId keeps null instead of 0, and equals treats two nulls as
   * equal.
   */
  private Long userId;

  private String certificateRequest;

  @Override
  public String toString() {
    return "UserCertSigningForLocalPodRequest{" +
        "userId=" + userId +
        ", certificateRequest=" + certificateRequest +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UserCertSigningForLocalPodRequest that = (UserCertSigningForLocalPodRequest) o;
    if (!Objects.equals(getUserId(), that.getUserId())) {
      return false;
    }
    return Objects.equals(getCertificateRequest(), that.getCertificateRequest());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getUserId(), getCertificateRequest());
  }

  public UserCertSigningForLocalPodRequest() {}

  public UserCertSigningForLocalPodRequest(Long userId, String certificateRequest) {
    this.userId = userId;
    this.certificateRequest = certificateRequest;
  }

  public Long getUserId() {
    return userId;
  }

  public String getCertificateRequest() {
    return certificateRequest;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public void setCertificateRequest(String certificateRequest) {
    this.certificateRequest = certificateRequest;
  }
}

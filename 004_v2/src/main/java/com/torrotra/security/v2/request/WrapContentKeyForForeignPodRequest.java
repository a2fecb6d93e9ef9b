/*
 * Carries a pod id, a pod certificate as text, a stream id as bytes, a public flag, a rotation id
 * and an algorithm name. Jackson reads and writes every field except algorithm, which is set only
 * in code, through the constructor or setAlgorithm. equals and hashCode cover all six fields,
 * algorithm included. So setting an algorithm on one of two otherwise identical requests makes
 * them unequal.
 */
package com.torrotra.security.v2.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.v2.annotation.RLP;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrapContentKeyForForeignPodRequest {
  private Integer podId;
  private String podCertificate;
  private byte[] streamId;
  /**
   * The JSON key is public, matching isPublic() and setPublic. The annotation keeps the field's
   * own name from appearing as a separate isPublic property.
   */
  @JsonProperty("public")
  private boolean isPublic;
  private long rotationId;
  /**
   * Ignoring the field hides the whole property from JSON, getter included, so algorithm is
   * neither read nor written.
   */
  @JsonIgnore
  private String algorithm;

  @Override
  public String toString() {
    return "WrapContentKeyForForeignPodRequest{" +
        "streamId=" + Base64.encodeBase64String(streamId) + 
        ", isPublic=" + isPublic +
        ", rotationId=" + rotationId +
        ", podId=" + podId +
        ", podCertificate='" + podCertificate + '\'' +
        ", algorithm='" + algorithm + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass instead of instanceof, so instances of a subclass never equal an instance of
    // this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WrapContentKeyForForeignPodRequest that = (WrapContentKeyForForeignPodRequest) o;
    if (isPublic != that.isPublic) {
      return false;
    }
    if (rotationId != that.rotationId) {
      return false;
    }
    // Arrays.equals compares stream ids by content; with ==, two separately decoded copies of the
    // same id would differ.
    if (!Arrays.equals(streamId, that.streamId)) {
      return false;
    }
    if (!Objects.equals(podId, that.podId)) {
      return false;
    }
    if (!Objects.equals(algorithm, that.algorithm)) {
      return false;
    }
    return Objects.equals(podCertificate, that.podCertificate);
  }

  @Override
  public int hashCode() {
    int result;
    result = streamId != null ? Arrays.hashCode(streamId) : 0;
    result = 31 * result + (isPublic ? 1 : 0);
    // XORs the high and low 32 bits of rotationId; for rotationId 5 this gives 5 ^ 0 = 5.
    result = 31 * result + (int) (rotationId ^ (rotationId >>> 32));
    result = 31 * result + (podId != null ? podId.hashCode() : 0);
    result = 31 * result + (podCertificate != null ? podCertificate.hashCode() : 0);
    result = 31 * result + (algorithm != null ? algorithm.hashCode() : 0);
    return result;
  }

  public WrapContentKeyForForeignPodRequest() {}

  public WrapContentKeyForForeignPodRequest(Integer podId, String podCertificate, byte[] streamId, boolean isPublic, long rotationId, String algorithm) {
    this.podId = podId;
    this.podCertificate = podCertificate;
    this.streamId = streamId;
    this.isPublic = isPublic;
    this.rotationId = rotationId;
    this.algorithm = algorithm;
  }

  public Integer getPodId() {
    return podId;
  }

  public String getPodCertificate() {
    return podCertificate;
  }

  public byte[] getStreamId() {
    return streamId;
  }

  public boolean isPublic() {
    return isPublic;
  }

  public long getRotationId() {
    return rotationId;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public void setPodId(Integer podId) {
    this.podId = podId;
  }

  public void setPodCertificate(String podCertificate) {
    this.podCertificate = podCertificate;
  }

  public void setStreamId(byte[] streamId) {
    this.streamId = streamId;
  }

  @JsonProperty("public")
  public void setPublic(boolean aPublic) {
    isPublic = aPublic;
  }

  public void setRotationId(long rotationId) {
    this.rotationId = rotationId;
  }

  @JsonIgnore
  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

}

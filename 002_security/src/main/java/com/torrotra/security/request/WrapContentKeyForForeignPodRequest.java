/*
 * Describes a content key to be wrapped for another pod: the pod id and its certificate text, the
 * stream id bytes, whether the stream is public, and the rotation id. equals and hashCode are
 * value based and compare the stream id by array contents, and toString shows the stream id as
 * Base64.
 */
package com.torrotra.security.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

public class WrapContentKeyForForeignPodRequest {
    private byte[] streamId;
    /**
     * Binds the field to the JSON property name public; public is a Java keyword and cannot itself
     * be a field name.
     */
    @JsonProperty("public")
    private boolean isPublic;
    private long rotationId;
    private Integer podId;
    private String podCertificate;

    public WrapContentKeyForForeignPodRequest() {}

    public WrapContentKeyForForeignPodRequest(Integer podId, String certificate, byte[] streamId,
            boolean isPublic, long rotationId) {
        this.podId = podId;
        this.podCertificate = certificate;
        this.streamId = streamId;
        this.isPublic = isPublic;
        this.rotationId = rotationId;
    }

    public long getRotationId() {
        return rotationId;
    }

    public void setRotationId(long rotationId) {
        this.rotationId = rotationId;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public Integer getPodId() {
        return podId;
    }

    public void setPodId(Integer podId) {
        this.podId = podId;
    }

    public String getPodCertificate() {
        return podCertificate;
    }

    public void setPodCertificate(String certificate) {
        this.podCertificate = certificate;
    }

    public byte[] getStreamId() {
        return streamId;
    }

    public void setStreamId(byte[] streamId) {
        this.streamId = streamId;
    }

    @Override
    public String toString() {
        return "WrapContentKeyForForeignPodRequest{"
                + "streamId=" + Base64.encodeBase64String(streamId)
                + ", isPublic=" + isPublic
                + ", rotationId=" + rotationId
                + ", podId=" + podId
                + ", podCertificate='" + podCertificate + '\''
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WrapContentKeyForForeignPodRequest that = (WrapContentKeyForForeignPodRequest) o;

        if (isPublic != that.isPublic) return false;
        if (rotationId != that.rotationId) return false;
        // Arrays.equals compares contents, so two separate arrays holding the same bytes match.
        if (!Arrays.equals(streamId, that.streamId)) return false;
        // podId is compared with Integer.equals, not ==, so equal values outside the small Integer
        // cache still match; null matches only null.
        if (podId != null ? !podId.equals(that.podId) : that.podId != null) return false;
        return podCertificate != null ? podCertificate.equals(that.podCertificate) : that.podCertificate == null;

    }

    /**
     * Folds the same five fields that equals compares. Example: a null streamId gives 0, isPublic
     * true gives 1, rotationId 5 gives 36, podId 2 gives 1118, and a null certificate gives 34658.
     */
    @Override
    public int hashCode() {
        int result = streamId != null ? Arrays.hashCode(streamId) : 0;
        result = 31 * result + (isPublic ? 1 : 0);
        result = 31 * result + (int) (rotationId ^ (rotationId >>> 32));
        result = 31 * result + (podId != null ? podId.hashCode() : 0);
        result = 31 * result + (podCertificate != null ? podCertificate.hashCode() : 0);
        return result;
    }
}

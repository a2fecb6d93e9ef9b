/*
 * Holds the JSON body for creating or updating a wrapped account key, with Jackson mapping the
 * four properties onto the private fields. Constraints sit on the getters. The userId and
 * kdfVersion getters are marked @NotNull, and kdfVersion also carries @Min(0). The wak getter's
 * @Valid cascades into the nested PackagedCiphertext. The fluent methods and the plain setters
 * write the same fields. The equals, hashCode and toString methods all cover every field.
 */
package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Create (or update) Wrapped Account Key (WAK) request
 */

@Schema(name = "V2WakCreateRequest", description = "Create (or update) Wrapped Account Key (WAK) request")
public class V2WakCreateRequest {

    @JsonProperty("userId")
    private Long userId;

    @JsonProperty("kdfVersion")
    private Integer kdfVersion = 0;

    @JsonProperty("wak")
    private PackagedCiphertext wak;

    @JsonProperty("userDevicePublicKey")
    private String userDevicePublicKey;

    /**
     * Returns this so calls chain, e.g. new V2WakCreateRequest().userId(7L).kdfVersion(1) leaves
     * userId 7 and kdfVersion 1.
     */
    public V2WakCreateRequest userId(Long userId) {

        this.userId = userId;
        return this;
    }

    /**
     * Get userId
     *
     */
    @NotNull
    @Schema(name = "userId", required = true)
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public V2WakCreateRequest kdfVersion(Integer kdfVersion) {

        this.kdfVersion = kdfVersion;
        return this;
    }

    /**
     * 0 for SHA256 and 1 for NIST. Used to populate the keyInfo table.
     *
     */
    @NotNull
    @Min(0L)
    @Schema(name = "kdfVersion", description = "0 for SHA256 and 1 for NIST. Used to populate the keyInfo table.", required = true)
    public Integer getKdfVersion() {
        return kdfVersion;
    }

    public void setKdfVersion(Integer kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    public V2WakCreateRequest wak(PackagedCiphertext wak) {

        this.wak = wak;
        return this;
    }

    /**
     * Get wak
     *
     */
    @Valid
    @Schema(name = "wak", required = false)
    public PackagedCiphertext getWak() {
        return wak;
    }

    public void setWak(PackagedCiphertext wak) {
        this.wak = wak;
    }

    public V2WakCreateRequest userDevicePublicKey(String userDevicePublicKey) {

        this.userDevicePublicKey = userDevicePublicKey;
        return this;
    }

    /**
     * The wrapping User Device (public) Key (UDK) in PEM format with line breaks escaped <font color=red>**with _\\n_**</font> (do not rely on the generated samples). Optional.<br>Since 20.17.0.
     *
     */
    @Schema(name = "userDevicePublicKey", example = "-----BEGIN PUBLIC KEY-----\\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuBQG5y4CIOTHZjF/lhmT\\n4K+1vBFxqlQN6QZmnR2iFPsDydH3q17WrP8wIIZo5hzzET7KY2rXtlVjeiCZ9t1+\\noC/nclh3+MNb/o7dy5M4d6VzAKPdKH1wKMQ01JQzsIhOkWbr6schorOj2BtrSIe3\\nx3pd+J7wt+QOcNXkKPID/klwHBuIdpPSn8jmB+zf1nI2RyPveSGd/kU9xhEcLboL\\nzq47ddExo3zzOZjFzZpgaNeZqeOCOTm6CyZ5N3UuepogoMzojuKeGORcXAa3p5Bd\\naAnnU5CkdX+/sv6T/X80JcFe4VDLBX2JiDZHCAv9d8daxXS4jXJ7BhXGoxnAuID5\\n4wIDAQAB\\n-----END PUBLIC KEY-----", description = "The wrapping User Device (public) Key (UDK) in PEM format with line breaks escaped <font color=red>**with _\\n_**</font> (do not rely on the generated samples). Optional.<br>Since 20.17.0.", required = false)
    public String getUserDevicePublicKey() {
        return userDevicePublicKey;
    }

    public void setUserDevicePublicKey(String userDevicePublicKey) {
        this.userDevicePublicKey = userDevicePublicKey;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        V2WakCreateRequest v2WakCreateRequest = (V2WakCreateRequest) o;
        // Objects.equals treats two nulls as equal, so two requests that both leave wak unset
        // still compare equal. The wak field is compared through PackagedCiphertext.equals.
        return Objects.equals(this.userId, v2WakCreateRequest.userId) &&
                Objects.equals(this.kdfVersion, v2WakCreateRequest.kdfVersion) &&
                Objects.equals(this.wak, v2WakCreateRequest.wak) &&
                Objects.equals(this.userDevicePublicKey, v2WakCreateRequest.userDevicePublicKey);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal requests get equal hashes. A
        // field added to one method must be added to the other.
        return Objects.hash(userId, kdfVersion, wak, userDevicePublicKey);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class V2WakCreateRequest {\n");
        sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
        sb.append("    kdfVersion: ").append(toIndentedString(kdfVersion)).append("\n");
        // The nested wak prints on several lines, and toIndentedString shifts those lines right so
        // they stay inside this block.
        sb.append("    wak: ").append(toIndentedString(wak)).append("\n");
        sb.append("    userDevicePublicKey: ").append(toIndentedString(userDevicePublicKey)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {

        // Returns the text "null" for an unset field instead of calling toString on null.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after each line break, e.g. "a\nb" becomes "a\n    b". The first line
        // is left as it is because a field label already precedes it.
        return o.toString().replace("\n", "\n    ");
    }

}

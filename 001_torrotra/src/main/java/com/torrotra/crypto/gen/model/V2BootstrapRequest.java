package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.NotNull;

/**
 * Request to fetch the keys that are typically required on client bootstrap (i.e. the account keys for all rotations, and the entity key), wrapped with the supplied User Device (public) Key (UDK). The account keys are for a given user, if the user identifier is not set then the user identifier of the requester will be used instead.
 */

@Schema(name = "V2BootstrapRequest", description = "Request to fetch the keys that are typically required on client bootstrap (i.e. the account keys for all rotations, and the entity key), wrapped with the supplied User Device (public) Key (UDK). The account keys are for a given user, if the user identifier is not set then the user identifier of the requester will be used instead.")
public class V2BootstrapRequest {

    /**
     * Boxed so that an absent userId deserializes to null rather than 0.
     */
    @JsonProperty("userId")
    private Long userId;

    /**
     * Checked only for null. An empty string or malformed PEM still passes validation here.
     */
    @JsonProperty("userDevicePublicKey")
    private String userDevicePublicKey;

    /**
     * Fluent setters return this and perform no validation.
     */
    public V2BootstrapRequest userId(Long userId) {

        this.userId = userId;
        return this;
    }

    /**
     * The identifier of the user owning the target account keys. If not set, the identifier of the caller is used instead.
     *
     */
    @Schema(name = "userId", example = "123456789", description = "The identifier of the user owning the target account keys. If not set, the identifier of the caller is used instead.", required = false)
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public V2BootstrapRequest userDevicePublicKey(String userDevicePublicKey) {

        this.userDevicePublicKey = userDevicePublicKey;
        return this;
    }

    /**
     * The wrapping User Device (public) Key (UDK) in PEM format with line breaks escaped <font color=red>**with _\\n_**</font> (do not rely on the generated samples).
     *
     */
    @NotNull
    @Schema(name = "userDevicePublicKey", example = "-----BEGIN PUBLIC KEY-----\\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuBQG5y4CIOTHZjF/lhmT\\n4K+1vBFxqlQN6QZmnR2iFPsDydH3q17WrP8wIIZo5hzzET7KY2rXtlVjeiCZ9t1+\\noC/nclh3+MNb/o7dy5M4d6VzAKPdKH1wKMQ01JQzsIhOkWbr6schorOj2BtrSIe3\\nx3pd+J7wt+QOcNXkKPID/klwHBuIdpPSn8jmB+zf1nI2RyPveSGd/kU9xhEcLboL\\nzq47ddExo3zzOZjFzZpgaNeZqeOCOTm6CyZ5N3UuepogoMzojuKeGORcXAa3p5Bd\\naAnnU5CkdX+/sv6T/X80JcFe4VDLBX2JiDZHCAv9d8daxXS4jXJ7BhXGoxnAuID5\\n4wIDAQAB\\n-----END PUBLIC KEY-----", description = "The wrapping User Device (public) Key (UDK) in PEM format with line breaks escaped <font color=red>**with _\\n_**</font> (do not rely on the generated samples).", required = true)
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
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        V2BootstrapRequest v2BootstrapRequest = (V2BootstrapRequest) o;
        // Both fields take part, so requests differing only in key text, such as escaped versus
        // real line breaks, are unequal.
        return Objects.equals(this.userId, v2BootstrapRequest.userId) &&
                Objects.equals(this.userDevicePublicKey, v2BootstrapRequest.userDevicePublicKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, userDevicePublicKey);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class V2BootstrapRequest {\n");
        sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
        // The whole key is printed. If it holds real line breaks, each following line is indented
        // four more spaces by toIndentedString.
        sb.append("    userDevicePublicKey: ").append(toIndentedString(userDevicePublicKey)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {

        // Null fields print as the word null rather than failing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}

package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.NotNull;

/**
 * Request to fetch the account key(s) for given user and rotation, wrapped with the supplied User Device (public) Key (UDK). If the user identifier is not set then the user identifier of the requester will be used instead. If the rotation is not set then the wrapped account keys for all rotations will be returned.
 */

@Schema(name = "V2WakFetchRequest", description = "Request to fetch the account key(s) for given user and rotation, wrapped with the supplied User Device (public) Key (UDK). If the user identifier is not set then the user identifier of the requester will be used instead. If the rotation is not set then the wrapped account keys for all rotations will be returned.")
public class V2WakFetchRequest {

    @JsonProperty("userId")
    private Long userId;

    /**
     * Boxed so that null (all rotations) is distinct from rotation 0. No bound is declared, so
     * negative rotations pass validation.
     */
    @JsonProperty("rotationId")
    private Long rotationId;

    /**
     * Checked only for null. An empty or malformed PEM string still validates.
     */
    @JsonProperty("userDevicePublicKey")
    private String userDevicePublicKey;

    /**
     * Fluent setters return this and store values without any check.
     */
    public V2WakFetchRequest userId(Long userId) {

        this.userId = userId;
        return this;
    }

    /**
     * The identifier of the user owning the target account key. If not set, the identifier of the caller is used instead.
     *
     */
    @Schema(name = "userId", example = "123456789", description = "The identifier of the user owning the target account key. If not set, the identifier of the caller is used instead.", required = false)
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Passing null here widens the request from one rotation to all rotations.
     */
    public V2WakFetchRequest rotationId(Long rotationId) {

        this.rotationId = rotationId;
        return this;
    }

    /**
     * The rotation of the target account key. If not set, wrapped account keys for all rotations are returned.
     *
     */
    @Schema(name = "rotationId", example = "1", description = "The rotation of the target account key. If not set, wrapped account keys for all rotations are returned.", required = false)
    public Long getRotationId() {
        return rotationId;
    }

    public void setRotationId(Long rotationId) {
        this.rotationId = rotationId;
    }

    public V2WakFetchRequest userDevicePublicKey(String userDevicePublicKey) {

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
        V2WakFetchRequest v2WakFetchRequest = (V2WakFetchRequest) o;
        // rotationId takes part, so a request for one rotation never equals the all-rotations
        // request with null.
        return Objects.equals(this.userId, v2WakFetchRequest.userId) &&
                Objects.equals(this.rotationId, v2WakFetchRequest.rotationId) &&
                Objects.equals(this.userDevicePublicKey, v2WakFetchRequest.userDevicePublicKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, rotationId, userDevicePublicKey);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class V2WakFetchRequest {\n");
        sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
        // Prints null when no rotation is set, which marks an all-rotations request.
        sb.append("    rotationId: ").append(toIndentedString(rotationId)).append("\n");
        sb.append("    userDevicePublicKey: ").append(toIndentedString(userDevicePublicKey)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {

        // Null fields print as the word null, so absent and unset values show the same way.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}

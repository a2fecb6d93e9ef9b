/*
 * Models the body of a request that stores a wrapped content key for one user and one stream,
 * together with a key-derivation version, as a JSON-mapped bean. Every field is marked @NotNull,
 * so Bean Validation rejects a request that lacks userId, kdfVersion, streamId or wck, and it also
 * cascades into the nested ciphertext. Fluent methods and setters both write the fields, and
 * equals, hashCode and toString cover all four.
 */
package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Create (or Update) Wrapped Content Key Request
 */
@Schema(name = "V2WckCreateRequest", description = "Create (or Update) Wrapped Content Key Request")
public class V2WckCreateRequest {

    @JsonProperty("userId")
    private Long userId;

    @JsonProperty("kdfVersion")
    private Integer kdfVersion = 0;

    @JsonProperty("streamId")
    private String streamId;

    @JsonProperty("wck")
    private PackagedCiphertext wck;

    /**
     * Returns this so a request can be built in one chain, e.g. new
     * V2WckCreateRequest().userId(7L).streamId(s).wck(ct), with kdfVersion left at 0 unless it is
     * set.
     */
    public V2WckCreateRequest userId(Long userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Get userId
     *
     * @return userId
     */
    @NotNull
    @Schema(name = "userId", required = true)
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public V2WckCreateRequest kdfVersion(Integer kdfVersion) {
        this.kdfVersion = kdfVersion;
        return this;
    }

    /**
     * 0 for SHA256 and 1 for NIST. Used to populate the keyInfo table.
     *
     * @return kdfVersion
     */
    @NotNull
    @Min(0L)
    @Schema(name = "kdfVersion", description = "0 for SHA256 and 1 for NIST. Used to populate the keyInfo table.", required = true)
    public Integer getKdfVersion() {
        // Accepts any non-null integer of 0 or more; for example, -1 fails @Min(0).
        return kdfVersion;
    }

    public void setKdfVersion(Integer kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    public V2WckCreateRequest streamId(String streamId) {
        this.streamId = streamId;
        return this;
    }

    /**
     * Id of the stream to which we want to create the wrapped content key
     *
     * @return streamId
     */
    @NotNull
    @Size(min = 1)
    @Schema(name = "streamId", description = "Id of the stream to which we want to create the wrapped content key", required = true)
    public String getStreamId() {
        // Both checks apply: null fails @NotNull and a zero-length string fails @Size(min = 1), so
        // an empty stream id is rejected.
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public V2WckCreateRequest wck(PackagedCiphertext wck) {
        this.wck = wck;
        return this;
    }

    /**
     * Get wck
     *
     * @return wck
     */
    @NotNull
    @Valid
    @Schema(name = "wck", required = true)
    public PackagedCiphertext getWck() {
        // Must be present, and @Valid then checks the PackagedCiphertext's own constraints as
        // well.
        return wck;
    }

    public void setWck(PackagedCiphertext wck) {
        this.wck = wck;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so subclass instances never compare equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        V2WckCreateRequest v2WckCreateRequest = (V2WckCreateRequest) o;
        return Objects.equals(this.userId, v2WckCreateRequest.userId) &&
                Objects.equals(this.kdfVersion, v2WckCreateRequest.kdfVersion) &&
                Objects.equals(this.streamId, v2WckCreateRequest.streamId) &&
                Objects.equals(this.wck, v2WckCreateRequest.wck);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, including kdfVersion, which keeps
        // hashCode consistent with equals.
        return Objects.hash(userId, kdfVersion, streamId, wck);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class V2WckCreateRequest {\n");
        sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
        sb.append("    kdfVersion: ").append(toIndentedString(kdfVersion)).append("\n");
        sb.append("    streamId: ").append(toIndentedString(streamId)).append("\n");
        sb.append("    wck: ").append(toIndentedString(wck)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Shifts each line break of a nested value four spaces right, so multi-line output from
        // wck lines up under its label.
        return o.toString().replace("\n", "\n    ");
    }
}

/*
 * Models the reply to a wrapped content key creation, holding the user id, key-derivation version,
 * stream id and wrapped key as JSON-mapped fields. It has the same fields and the same kdfVersion
 * default as the create request, but no field is marked @NotNull. Bean Validation therefore
 * accepts a response with any field absent, and the @Min, @Size and @Valid checks apply only to
 * values that are present. Setters and fluent methods write the fields, and equals, hashCode and
 * toString cover all four.
 */
package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * Wrapped Account Key Creation Response
 */
@Schema(name = "V2WckCreateResponse", description = "Wrapped Account Key Creation Response")
public class V2WckCreateResponse {

    @JsonProperty("userId")
    private Long userId;

    /**
     * Defaults to 0, so a response assembled without calling kdfVersion(...) reports version 0
     * rather than null.
     */
    @JsonProperty("kdfVersion")
    private Integer kdfVersion = 0;

    @JsonProperty("streamId")
    private String streamId;

    @JsonProperty("wck")
    private PackagedCiphertext wck;

    /**
     * Returns this for chaining, so a response can be filled in one expression such as new
     * V2WckCreateResponse().userId(id).streamId(s).wck(ct).
     */
    public V2WckCreateResponse userId(Long userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Get userId
     *
     * @return userId
     */
    @Schema(name = "userId", required = false)
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public V2WckCreateResponse kdfVersion(Integer kdfVersion) {
        this.kdfVersion = kdfVersion;
        return this;
    }

    /**
     * 0 for SHA256 and 1 for NIST. Used to populate the keyInfo table.
     *
     * @return kdfVersion
     */
    @Min(0L)
    @Schema(name = "kdfVersion", description = "0 for SHA256 and 1 for NIST. Used to populate the keyInfo table.", required = false)
    public Integer getKdfVersion() {
        // A negative version fails @Min(0) when validated; null passes because the getter has no
        // @NotNull.
        return kdfVersion;
    }

    public void setKdfVersion(Integer kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    public V2WckCreateResponse streamId(String streamId) {
        this.streamId = streamId;
        return this;
    }

    /**
     * Id of the stream to which we want to create the wrapped content key
     *
     * @return streamId
     */
    @Size(min = 1)
    @Schema(name = "streamId", description = "Id of the stream to which we want to create the wrapped content key", required = false)
    public String getStreamId() {
        // @Size(min = 1) rejects an empty string but lets null through.
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public V2WckCreateResponse wck(PackagedCiphertext wck) {
        this.wck = wck;
        return this;
    }

    /**
     * Get wck
     *
     * @return wck
     */
    @Valid
    @Schema(name = "wck", required = false)
    public PackagedCiphertext getWck() {
        // When wck is non-null, @Valid cascades validation into the nested PackagedCiphertext.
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
        // Requires the exact same runtime class, so a subclass instance is never equal to this
        // one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        V2WckCreateResponse v2WckCreateResponse = (V2WckCreateResponse) o;
        return Objects.equals(this.userId, v2WckCreateResponse.userId) &&
                Objects.equals(this.kdfVersion, v2WckCreateResponse.kdfVersion) &&
                Objects.equals(this.streamId, v2WckCreateResponse.streamId) &&
                Objects.equals(this.wck, v2WckCreateResponse.wck);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal responses always share a hash code.
        return Objects.hash(userId, kdfVersion, streamId, wck);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class V2WckCreateResponse {\n");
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
        // Indents continuation lines of nested values by four spaces; a null field prints as the
        // word null.
        return o.toString().replace("\n", "\n    ");
    }
}

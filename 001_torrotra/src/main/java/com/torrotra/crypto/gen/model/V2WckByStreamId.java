/*
 * Carries one wrapped content key with the stream it belongs to and that stream's rotation number,
 * as a JSON-mapped model. Jackson reads and writes the three fields by their @JsonProperty names,
 * and Bean Validation checks the constraints on the getters. No field is required, so null values
 * pass those checks. Fields can be set through plain setters or through fluent methods that return
 * this, and equals, hashCode and toString all cover the same three fields.
 */
package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * Wrapped Content Key per corresponding streamId
 */
@Schema(name = "V2WckByStreamId", description = "Wrapped Content Key per corresponding streamId")
public class V2WckByStreamId {

    @JsonProperty("streamId")
    private String streamId;

    @JsonProperty("streamRotationId")
    private Long streamRotationId;

    @JsonProperty("wck")
    private PackagedCiphertext wck;

    /**
     * Fluent setter that assigns the field and returns this same instance, so calls such as new
     * V2WckByStreamId().streamId(s).streamRotationId(3L) can be chained.
     */
    public V2WckByStreamId streamId(String streamId) {
        this.streamId = streamId;
        return this;
    }

    /**
     * streamId in Base 64 format
     *
     * @return streamId
     */
    @Size(min = 1)
    @Schema(name = "streamId", description = "streamId in Base 64 format", required = false)
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public V2WckByStreamId streamRotationId(Long streamRotationId) {
        this.streamRotationId = streamRotationId;
        return this;
    }

    /**
     * Key rotation identifier, identifying the rotation of the wrapped content key. <br>**Not to be confused with the rotation specified under *wck*, which has a different meaning.**
     *
     * @return streamRotationId
     */
    @Min(0L)
    @Schema(name = "streamRotationId", description = "Key rotation identifier, identifying the rotation of the wrapped content key. <br>**Not to be confused with the rotation specified under *wck*, which has a different meaning.**", required = false)
    public Long getStreamRotationId() {
        // When non-null, a negative rotation fails @Min(0); null is accepted because the field is
        // not required.
        return streamRotationId;
    }

    public void setStreamRotationId(Long streamRotationId) {
        this.streamRotationId = streamRotationId;
    }

    public V2WckByStreamId wck(PackagedCiphertext wck) {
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
        // @Valid cascades validation into the nested PackagedCiphertext, so its own constraints
        // are checked along with this object's.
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
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        V2WckByStreamId v2WckByStreamId = (V2WckByStreamId) o;
        return Objects.equals(this.streamId, v2WckByStreamId.streamId) &&
                Objects.equals(this.streamRotationId, v2WckByStreamId.streamRotationId) &&
                Objects.equals(this.wck, v2WckByStreamId.wck);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals, so equal objects always share a hash code.
        return Objects.hash(streamId, streamRotationId, wck);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class V2WckByStreamId {\n");
        sb.append("    streamId: ").append(toIndentedString(streamId)).append("\n");
        sb.append("    streamRotationId: ").append(toIndentedString(streamRotationId)).append("\n");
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
        // Indents every line after the first of a nested value's text, so a wck printing two lines
        // shows its second line four spaces further in, under the field label.
        return o.toString().replace("\n", "\n    ");
    }
}

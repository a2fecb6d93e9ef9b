/*
 * Jackson and Swagger model that adds a Base64 initialization vector string to the metadata
 * inherited from PackagedCiphertextAmd. equals, hashCode and toString each combine the iv with the
 * superclass's own result.
 */
package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * Metadata of a ciphertext encrypted with AES in CBC mode
 */

@Schema(name = "AesCbcMetadata", description = "Metadata of a ciphertext encrypted with AES in CBC mode")
public class AesCbcMetadata extends PackagedCiphertextAmd {

    /**
     * Serialized under the JSON key "iv" and kept as Base64 text; nothing here decodes it or
     * checks its length, and it may be null because the schema marks it optional.
     */
    @JsonProperty("iv")
    private String iv;

    /**
     * Base64 encoded initialization vector
     *
     */
    @Schema(name = "iv", example = "AAAAAAAAAAAAAAAAAAAAAA==", description = "Base64 encoded initialization vector", required = false)
    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an AesCbcMetadata never equals a subclass
        // instance or a sibling such as AesGcmMetadata, even when the iv matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AesCbcMetadata aesCbcMetadata = (AesCbcMetadata) o;
        return Objects.equals(this.iv, aesCbcMetadata.iv) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(iv, super.hashCode());
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class AesCbcMetadata {\n");
        // Nests the superclass text one level deep by indenting its continuation lines.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    iv: ").append(toIndentedString(iv)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {

        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}

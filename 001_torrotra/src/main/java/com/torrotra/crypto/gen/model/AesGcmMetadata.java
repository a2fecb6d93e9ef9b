/*
 * Jackson and Swagger model that adds three Base64 strings to the metadata inherited from
 * PackagedCiphertextAmd: the IV, the additional authenticated data and the tag. An AES-GCM
 * decryption needs these beyond the key. Each value is only stored and returned as text; nothing
 * here decodes it or checks its length. equals, hashCode and toString combine all three fields
 * with the superclass result.
 */
package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * Metadata of a ciphertext encrypted with AES in GCM mode
 */

@Schema(name = "AesGcmMetadata", description = "Metadata of a ciphertext encrypted with AES in GCM mode")
public class AesGcmMetadata extends PackagedCiphertextAmd {

    @JsonProperty("iv")
    private String iv;

    @JsonProperty("aad")
    private String aad;

    @JsonProperty("tag")
    private String tag;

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

    /**
     * Base64 encoded additional authenticated data
     *
     */
    @Schema(name = "aad", example = "AAAAAAAAAAAAAAAAAAAAAA==", description = "Base64 encoded additional authenticated data", required = false)
    public String getAad() {
        return aad;
    }

    public void setAad(String aad) {
        this.aad = aad;
    }

    /**
     * Base64 encoded authentication tag
     *
     */
    @Schema(name = "tag", example = "AAAAAAAAAAAAAAAAAAAAAA==", description = "Base64 encoded authentication tag", required = false)
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so two objects with equal fields are equal only when both
        // are AesGcmMetadata and neither is a subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AesGcmMetadata aesGcmMetadata = (AesGcmMetadata) o;
        // All three fields must match, with null equal to null, and then the superclass comparison
        // decides.
        return Objects.equals(this.iv, aesGcmMetadata.iv) &&
                Objects.equals(this.aad, aesGcmMetadata.aad) &&
                Objects.equals(this.tag, aesGcmMetadata.tag) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the superclass hash, so equal objects
        // always hash alike.
        return Objects.hash(iv, aad, tag, super.hashCode());
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class AesGcmMetadata {\n");
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    iv: ").append(toIndentedString(iv)).append("\n");
        sb.append("    aad: ").append(toIndentedString(aad)).append("\n");
        sb.append("    tag: ").append(toIndentedString(tag)).append("\n");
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
        // For example, "a\nb" becomes "a\n    b", so a nested multi-line toString stays aligned
        // under its field label.
        return o.toString().replace("\n", "\n    ");
    }

}

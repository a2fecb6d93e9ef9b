package com.torrotra.crypto.gen.model;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Metadata of a ciphertext encrypted with RSA and OAEP padding
 */

@Schema(name = "RsaOaepMetadata", description = "Metadata of a ciphertext encrypted with RSA and OAEP padding")
public class RsaOaepMetadata extends PackagedCiphertextAmd {

    // equals and hashCode are inherited: alg and the exact class are all there is to compare.

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class RsaOaepMetadata {\n");
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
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

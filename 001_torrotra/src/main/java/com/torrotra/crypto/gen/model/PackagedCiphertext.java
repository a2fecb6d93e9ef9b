package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;

/**
 * Representation of metadata associated to encrypted data, aka ciphertext, to allow its interpretation and decryption by other components
 */

@Schema(name = "PackagedCiphertext", description = "Representation of metadata associated to encrypted data, aka ciphertext, to allow its interpretation and decryption by other components")
public class PackagedCiphertext {

    /**
     * Boxed so that a missing "ver" stays null; null is a distinct value in equals and hashCode,
     * not version 0.
     */
    @JsonProperty("ver")
    private Integer ver;

    @JsonProperty("tid")
    private Integer tid;

    /**
     * Only WCK and WAK give this a meaning, but nothing here checks typ, so readers must check typ
     * before trusting rot.
     */
    @JsonProperty("rot")
    private Long rot;

    /**
     * Which key kid names depends on typ, and nothing here ties the two together; a WCK kid and a
     * WAK kid for the same key pair are not interchangeable.
     */
    @JsonProperty("kid")
    private String kid;

    /**
     * Type of encrypted data
     */
    public enum TypEnum {
        /**
         * Each string is the exact wire value. Changing a constant name is harmless, but changing
         * its string breaks both reading and writing existing data.
         */
        MMD("MMD"),

        PML("PML"),

        ENT("ENT"),

        ATT("ATT"),

        WUK("WUK"),

        WAK("WAK"),

        WCK("WCK"),

        WXCK("WXCK"),

        WMK("WMK"),

        WEK("WEK");

        private String value;

        TypEnum(String value) {
            this.value = value;
        }

        /**
         * Jackson writes this string, not the constant name, so the wire value and the Java name
         * may differ.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        @JsonCreator
        public static TypEnum fromValue(String value) {
            // Linear scan with a case-sensitive equals, so "wak" does not match WAK.
            for (TypEnum b : TypEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            // Any unmatched string throws, including null, since no constant's value equals null.
            // Under Jackson this fails the whole enclosing object, so one unknown typ rejects the
            // package.
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    @JsonProperty("typ")
    private TypEnum typ;

    @JsonProperty("amd")
    private PackagedCiphertextAmd amd;

    @JsonProperty("ct")
    private String ct;

    /**
     * Fluent setters return this for chaining. Like the plain setters, they store the value
     * without any check; constraints apply only when a validator runs.
     */
    public PackagedCiphertext ver(Integer ver) {

        this.ver = ver;
        return this;
    }

    /**
     * Version of the schema for ciphertext metadata
     *
     */
    @Schema(name = "ver", example = "4", description = "Version of the schema for ciphertext metadata", required = false)
    public Integer getVer() {
        return ver;
    }

    public void setVer(Integer ver) {
        this.ver = ver;
    }

    public PackagedCiphertext tid(Integer tid) {

        this.tid = tid;
        return this;
    }

    /**
     * Tenant identifier
     *
     */
    @Schema(name = "tid", example = "1234", description = "Tenant identifier", required = false)
    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public PackagedCiphertext rot(Long rot) {

        this.rot = rot;
        return this;
    }

    /**
     * Depending on the type of key that is wrapped, the meaning of this field varies:   * if the ciphertext is a wrapped content key (WCK), then this field is the rotation of the wrapping key i.e. the rotation of the account key that wrapped the content key   * if the ciphertext is a wrapped account key (WAK), then this field is the rotation of the account key itself    If the ciphertext is neither a WCK nor a WAK (e.g. a wrapped entity key, or not a wrapped key at all), then this field is meaningless and should not be set ; any legacy default value that could still be set **must be ignored** and can be removed at any time
     *
     */
    @Schema(name = "rot", example = "0", description = "Depending on the type of key that is wrapped, the meaning of this field varies: * if the ciphertext is a wrapped content key (WCK), then this field is the rotation of the wrapping key i.e. the rotation of the account key that wrapped the content key * if the ciphertext is a wrapped account key (WAK), then this field is the rotation of the account key itself  If the ciphertext is neither a WCK nor a WAK (e.g. a wrapped entity key, or not a wrapped key at all), then this field is meaningless and should not be set ; any legacy default value that could still be set **must be ignored** and can be removed at any time", required = false)
    public Long getRot() {
        return rot;
    }

    public void setRot(Long rot) {
        this.rot = rot;
    }

    public PackagedCiphertext kid(String kid) {

        this.kid = kid;
        return this;
    }

    /**
     * Depending on the type of key that is wrapped, the meaning of this field varies:   * if the ciphertext is a wrapped content key (WCK), then this field is the identifier (or fingerprint) of the content key itself   * if the ciphertext is a wrapped account key (WAK), then this field is the identifier (or fingerprint) of the wrapping key
     *
     */
    @Schema(name = "kid", example = "A8fqVPuZwCxJPY8vTKlZHInSUgr+tzscWQnbcz8nUj4=", description = "Depending on the type of key that is wrapped, the meaning of this field varies: * if the ciphertext is a wrapped content key (WCK), then this field is the identifier (or fingerprint) of the content key itself * if the ciphertext is a wrapped account key (WAK), then this field is the identifier (or fingerprint) of the wrapping key", required = false)
    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public PackagedCiphertext typ(TypEnum typ) {

        this.typ = typ;
        return this;
    }

    /**
     * Type of encrypted data
     *
     */
    @Schema(name = "typ", description = "Type of encrypted data", required = false)
    public TypEnum getTyp() {
        return typ;
    }

    public void setTyp(TypEnum typ) {
        this.typ = typ;
    }

    public PackagedCiphertext amd(PackagedCiphertextAmd amd) {

        this.amd = amd;
        return this;
    }

    /**
     * Get amd
     *
     */
    @Valid
    @Schema(name = "amd", required = false)
    public PackagedCiphertextAmd getAmd() {
        return amd;
    }

    public void setAmd(PackagedCiphertextAmd amd) {
        this.amd = amd;
    }

    public PackagedCiphertext ct(String ct) {

        this.ct = ct;
        return this;
    }

    /**
     * Base64 encoded ciphertext.
     *
     */
    @Schema(name = "ct", example = "AwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwM=", description = "Base64 encoded ciphertext.", required = false)
    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PackagedCiphertext packagedCiphertext = (PackagedCiphertext) o;
        // All seven fields take part, ct included, so two packages of the same key with different
        // ciphertext bytes are unequal.
        return Objects.equals(this.ver, packagedCiphertext.ver) &&
                Objects.equals(this.tid, packagedCiphertext.tid) &&
                Objects.equals(this.rot, packagedCiphertext.rot) &&
                Objects.equals(this.kid, packagedCiphertext.kid) &&
                Objects.equals(this.typ, packagedCiphertext.typ) &&
                Objects.equals(this.amd, packagedCiphertext.amd) &&
                Objects.equals(this.ct, packagedCiphertext.ct);
    }

    @Override
    public int hashCode() {
        // Must list the same fields as equals, or equal objects could hash differently in sets and
        // maps.
        return Objects.hash(ver, tid, rot, kid, typ, amd, ct);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class PackagedCiphertext {\n");
        sb.append("    ver: ").append(toIndentedString(ver)).append("\n");
        sb.append("    tid: ").append(toIndentedString(tid)).append("\n");
        sb.append("    rot: ").append(toIndentedString(rot)).append("\n");
        sb.append("    kid: ").append(toIndentedString(kid)).append("\n");
        sb.append("    typ: ").append(toIndentedString(typ)).append("\n");
        sb.append("    amd: ").append(toIndentedString(amd)).append("\n");
        // The full base64 ciphertext is printed, so its length drives the size of this string.
        sb.append("    ct: ").append(toIndentedString(ct)).append("\n");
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
        // Nested lines gain four spaces so blocks line up. For example, "class A {\n    x: 1\n}"
        // printed as a field becomes "class A {\n        x: 1\n    }".
        return o.toString().replace("\n", "\n    ");
    }

}

package com.torrotra.crypto.gen.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Response containing the keys that are typically required on client bootstrap (i.e. the account keys for all rotations, and the entity key), wrapped with the User Device (public) Key (UDK) supplied in the request. _wek_ holds the entity key, wrapped with the User Device (public) Key (UDK) supplied in the request.
 */

@Schema(name = "V2BootstrapResponse", description = "Response containing the keys that are typically required on client bootstrap (i.e. the account keys for all rotations, and the entity key), wrapped with the User Device (public) Key (UDK) supplied in the request. _wek_ holds the entity key, wrapped with the User Device (public) Key (UDK) supplied in the request.")
public class V2BootstrapResponse {

    @JsonProperty("userId")
    private Long userId;

    @JsonProperty("waks")
    @Valid
    private List<PackagedCiphertext> waks = new ArrayList<>();

    @JsonProperty("wek")
    private PackagedCiphertext wek;

    public V2BootstrapResponse userId(Long userId) {

        this.userId = userId;
        return this;
    }

    /**
     * The identifier of the user owning the target account keys.
     *
     */
    @NotNull
    @Schema(name = "userId", example = "123456789", description = "The identifier of the user owning the target account keys.", required = true)
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Stores the caller's list itself. Later addWaksItem calls change that same list, and passing
     * null makes addWaksItem throw NullPointerException.
     */
    public V2BootstrapResponse waks(List<PackagedCiphertext> waks) {

        this.waks = waks;
        return this;
    }

    /**
     * Appends in call order. Equality and printing both depend on that order.
     */
    public V2BootstrapResponse addWaksItem(PackagedCiphertext waksItem) {
        this.waks.add(waksItem);
        return this;
    }

    /**
     * The account keys, for all rotations, for the user, wrapped with the User Device (public) Key (UDK) supplied in the request.
     *
     */
    @NotNull
    @Valid
    @Schema(name = "waks", description = "The account keys, for all rotations, for the user, wrapped with the User Device (public) Key (UDK) supplied in the request.", required = true)
    public List<PackagedCiphertext> getWaks() {
        return waks;
    }

    /**
     * Same aliasing as waks(): the given list is kept, not copied.
     */
    public void setWaks(List<PackagedCiphertext> waks) {
        this.waks = waks;
    }

    public V2BootstrapResponse wek(PackagedCiphertext wek) {

        this.wek = wek;
        return this;
    }

    /**
     * Get wek
     *
     */
    @NotNull
    @Valid
    @Schema(name = "wek", required = true)
    public PackagedCiphertext getWek() {
        return wek;
    }

    public void setWek(PackagedCiphertext wek) {
        this.wek = wek;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        V2BootstrapResponse v2BootstrapResponse = (V2BootstrapResponse) o;
        // List equality is order-sensitive, so the same keys in a different rotation order compare
        // unequal.
        return Objects.equals(this.userId, v2BootstrapResponse.userId) &&
                Objects.equals(this.waks, v2BootstrapResponse.waks) &&
                Objects.equals(this.wek, v2BootstrapResponse.wek);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, waks, wek);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class V2BootstrapResponse {\n");
        sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
        // The list prints as bracketed elements. Each element's multi-line block gets the nested
        // four-space indent.
        sb.append("    waks: ").append(toIndentedString(waks)).append("\n");
        sb.append("    wek: ").append(toIndentedString(wek)).append("\n");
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

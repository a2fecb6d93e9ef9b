/*
 * Extends a version-2 wrapped account key with the user's public key, held as a Base64 string. It
 * can be built from JSON through the annotated constructor, whose property names map the four
 * fields. It can also be built from an existing WrappedAccountKeyV2 plus a public key, which
 * copies the user id, rotation id and packaged key. JSON output leaves out empty values and
 * exposes the key only in its string form.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;
import com.torrotra.security.exception.WrappedKeyException;

import java.util.Base64;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ExpandedWrappedAccountKeyV2 extends WrappedAccountKeyV2 {

    private final String userPublicKey;

    @JsonCreator
    public ExpandedWrappedAccountKeyV2(@JsonProperty("userId") long userId,
                                       @JsonProperty("rotationId") long rotationId,
                                       @JsonProperty("packagedWrappedAccountKey") CiphertextTransportV4 packagedWrappedAccountKey,
                                       @JsonProperty("userPublicKey") String userPublicKey) throws WrappedKeyException {
        super(userId, rotationId, packagedWrappedAccountKey);
        this.userPublicKey = userPublicKey;
    }

    /**
     * The packaged key is passed on by reference from the given object.
     */
    public ExpandedWrappedAccountKeyV2(WrappedAccountKeyV2 wrappedAccountKeyV2, String userPublicKey) throws WrappedKeyException {
        super(wrappedAccountKeyV2.getUserId(), wrappedAccountKeyV2.getRotationId(), wrappedAccountKeyV2.getPackagedWrappedAccountKey());
        this.userPublicKey = userPublicKey;
    }

    @JsonGetter("userPublicKey")
    public String getUserPublicKey() {
        return userPublicKey;
    }

    @JsonIgnore
    public byte[] getUserPublicKeyBytes() {
        if (userPublicKey != null && !userPublicKey.isEmpty()) {
            return Base64.getDecoder().decode(userPublicKey);
        } else {
            return new byte[0];
        }
    }

    @JsonIgnore
    @Override
    public String toString() {
        String json;
        try {
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            json = "Failed to serialize ExpandedWrappedAccountKeyV2 to JSON. Error: " + e.getMessage();
        }
        return json;
    }

}

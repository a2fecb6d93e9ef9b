/*
 * Reports the outcome of re-encrypting entities: a message identifier, the list of re-encrypted
 * entities and a set of token identifiers, or an inherited error status. The two-string
 * constructor records only the error and leaves every field null, while the three-argument one
 * stores the given references and stays successful.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.List;
import java.util.Set;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityReencryptionResponse extends KeyManagerResponse{
    private String messageId;

    List<String> reencryptedEntities;
    /**
     * A Set, so duplicate token identifiers in incoming JSON collapse to one entry.
     */
    Set<String> tokenIds;
    /**
     * Callers need to check isSuccessful before reading the fields, which stay null here.
     */
    public EntityReencryptionResponse(String err, Exception e) {
        setError( err, e);
    }

    @Override
    public String toString() {
        return ("EntityReencryptionRequest{" + "messageId=" + this.messageId + ", reencryptedEntities=" + this.reencryptedEntities + ", tokenIds=" + this.tokenIds + '}');
    }

    public String getMessageId() {
        return this.messageId;
    }

    public List<String> getReencryptedEntities() {
        return this.reencryptedEntities;
    }

    public Set<String> getTokenIds() {
        return this.tokenIds;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReencryptedEntities(List<String> reencryptedEntities) {
        this.reencryptedEntities = reencryptedEntities;
    }

    public void setTokenIds(Set<String> tokenIds) {
        this.tokenIds = tokenIds;
    }

    public EntityReencryptionResponse()  {
    }

    public EntityReencryptionResponse(String messageId, List<String> reencryptedEntities, Set<String> tokenIds) {
        this.messageId = messageId;
        this.reencryptedEntities = reencryptedEntities;
        this.tokenIds = tokenIds;
    }
}

/*
 * Key manager response listing the entities re-encrypted for one message id, together with a set
 * of token ids. It is filled either through the three-value constructor or through setters. The
 * string-and-exception constructor records only an error status in the base class.
 */
package com.torrotra.security.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Set;

/**
 * Unknown JSON properties are skipped when this class is read, instead of failing the read.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class EntityReencryptionResponse extends KeyManagerResponse
{
    private String messageId;

    List<String> reencryptedEntities;

    Set<String> tokenIds;

    // Stores the given list and set as they are, so later changes by the caller show through the
    // getters.
    public EntityReencryptionResponse (String messageId, List<String> reencryptedEntities, Set<String> tokenIds)
    {
        this.messageId = messageId;
        this.reencryptedEntities = reencryptedEntities;
        this.tokenIds = tokenIds;
    }

    public EntityReencryptionResponse ()
    {
    }

    public EntityReencryptionResponse (String err, Exception ex)
    {
        setError (err, ex);
    }

    public String getMessageId ()
    {
        return messageId;
    }

    public void setMessageId (String messageId)
    {
        this.messageId = messageId;
    }

    public List<String> getReencryptedEntities ()
    {
        return reencryptedEntities;
    }

    public void setReencryptedEntities (List<String> reencryptedEntities)
    {
        this.reencryptedEntities = reencryptedEntities;
    }

    public Set<String> getTokenIds ()
    {
        return tokenIds;
    }

    public void setTokenIds (Set<String> tokenIds)
    {
        this.tokenIds = tokenIds;
    }

    // The no-arg and error constructors leave both collections null; they then print as null.
    @Override
    public String toString ()
    {
        return "EntityReencryptionRequest{" +
                "messageId=" + messageId +
                ", reencryptedEntities=" + reencryptedEntities +
                ", tokenIds=" + tokenIds +
                '}';
    }
}

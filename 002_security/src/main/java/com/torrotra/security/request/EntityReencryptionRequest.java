/*
 * Holds what is needed to re-encrypt a message's entities: the message id, the user id, an
 * encrypted entities blob kept as text, a wrapped content key as bytes, the stream id, and flags
 * for a public stream and for external. Every field has a getter and setter, and the Jackson
 * annotation lets JSON input carry properties that no field matches.
 */
package com.torrotra.security.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.codec.binary.Base64;

/**
 * ignoreUnknown makes Jackson skip JSON properties that have no matching setter or field instead
 * of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityReencryptionRequest {
    private String messageId;
    private long ceUserId;
    private String encryptedEntitiesBlob;
    private byte[] wrappedContentKey;
    private String streamId;
    /**
     * The fields carry an is prefix, but the bean-style accessors isStreamPublic/setStreamPublic
     * and isExternal/setExternal name the properties streamPublic and external.
     */
    private boolean isStreamPublic;
    private boolean isExternal;

    public EntityReencryptionRequest() {}

    public EntityReencryptionRequest(String messageId, long ceUserId, String encryptedEntitiesBlob,
                                     byte[] wrappedContentKey, String streamId, boolean isStreamPublic, boolean isExternal) {
        this.messageId = messageId;
        this.ceUserId = ceUserId;
        this.encryptedEntitiesBlob = encryptedEntitiesBlob;
        this.wrappedContentKey = wrappedContentKey;
        this.streamId = streamId;
        this.isStreamPublic = isStreamPublic;
        this.isExternal = isExternal;
    }


    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getCeUserId() {
        return ceUserId;
    }

    public void setCeUserId(long ceUserId) {
        this.ceUserId = ceUserId;
    }

    public String getEncryptedEntitiesBlob() {
        return encryptedEntitiesBlob;
    }

    public void setEncryptedEntitiesBlob(String encryptedEntitiesBlob) {
        this.encryptedEntitiesBlob = encryptedEntitiesBlob;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public boolean isStreamPublic() {
        return isStreamPublic;
    }

    public void setStreamPublic(boolean streamPublic) {
        isStreamPublic = streamPublic;
    }

    public byte[] getWrappedContentKey() {
        return wrappedContentKey;
    }

    public void setWrappedContentKey(byte[] wrappedContentKey) {
        this.wrappedContentKey = wrappedContentKey;
    }

    /**
     * Only wrappedContentKey needs Base64 here; the entities blob is already a String and is
     * printed as is, next to the ids and flags.
     */
    @Override
    public String toString() {
        return "EntityReencryptionRequest{"
                + "messageId=" + messageId
                + ", ceUserId=" + ceUserId
                + ", encryptedEntitiesBlob=" + encryptedEntitiesBlob
                + ", streamId=" + streamId
                + ", isStreamPublic=" + isStreamPublic
                + ", isExternal=" + isExternal
                + ", wrappedContentKey=" + Base64.encodeBase64String(wrappedContentKey)
                + '}';
    }
}

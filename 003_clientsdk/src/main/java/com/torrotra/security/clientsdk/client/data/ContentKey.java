/*
 * Holds one key record for a stream, read from and written to JSON by Jackson, and builds the
 * strings that are signed and the request body sent for it. The stream id is kept as base64 text,
 * and getThreadId decodes it into raw bytes on first use and keeps the result. The user-signed
 * string embeds the symphony signature, so that signature should be set before the string is
 * built. Jackson leaves out null fields when writing and skips the derived getters.
 */
package com.torrotra.security.clientsdk.client.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.apache.commons.codec.binary.Base64;

@Deprecated
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ContentKey {

    /**
     * The two ids are two forms of one value, and only getThreadId links them, by filling threadId
     * from streamId while threadId is still null.
     */
    private String streamId; // base64 encoded thread_id
    private byte[] threadId; // thread_id
    private Long[] userIds;
    private Long userId;
    private int version;
    private long rotationId;
    private Boolean isPublic;
    private String key;
    private String relaySignature;
    private String userSignature;
    private String symphonySignature;

    /**
     * Once threadId holds a value, later calls to setStreamId no longer change what this returns.
     */
    @JsonIgnore
    public byte[] getThreadId() {
        if (threadId == null) {
            threadId = Base64.decodeBase64(streamId);
        }
        return threadId;
    }

    /**
     * Joins user id and stream id with a colon, for example userId 42 and streamId "AbC=" give
     * "42:AbC="; a null userId appears as the text "null".
     */
    @JsonIgnore
    public String getSymphonySignedString() {
        return userId + ":" + streamId;
    }

    /**
     * isPublic must be set, since toString is called on it, while a null symphonySignature appears
     * as text, for example "AbC=:true:null".
     */
    @JsonIgnore
    public String getUserSignedString() {
        return streamId + ":" + isPublic.toString() + ":" + symphonySignature;
    }

    /**
     * Field values go into the JSON text as they are, with only symphonySignature falling back to
     * an empty string when null; a null streamId or userSignature is written as the quoted text
     * "null" and a null isPublic as a bare null.
     */
    public String toJsonRequest() {
        return "{" +
                "\"data\" : [{" +
                "\"rotationId\": " + rotationId + ", " +
                "\"streamId\": \"" + streamId + "\", " +
                "\"version\":" + version + "," +
                "\"userSignature\":\"" + userSignature + "\"," +
                "\"isPublic\":" + isPublic + "," +
                "\"symphonySignature\":\"" + (symphonySignature != null ? symphonySignature : "") + "\"" +
                "}]" +
                "}";
    }

    public String getStreamId() {
        return streamId;
    }

    public Long[] getUserIds() {
        return userIds;
    }

    public Long getUserId() {
        return userId;
    }

    public int getVersion() {
        return version;
    }

    public long getRotationId() {
        return rotationId;
    }

    public Boolean getIsPublic() {
        return isPublic;
    }

    public String getKey() {
        return key;
    }

    public String getRelaySignature() {
        return relaySignature;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public String getSymphonySignature() {
        return symphonySignature;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setThreadId(byte[] threadId) {
        this.threadId = threadId;
    }

    public void setUserIds(Long[] userIds) {
        this.userIds = userIds;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRotationId(long rotationId) {
        this.rotationId = rotationId;
    }

    public void setIsPublic(Boolean aPublic) {
        isPublic = aPublic;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRelaySignature(String relaySignature) {
        this.relaySignature = relaySignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    public void setSymphonySignature(String symphonySignature) {
        this.symphonySignature = symphonySignature;
    }
}

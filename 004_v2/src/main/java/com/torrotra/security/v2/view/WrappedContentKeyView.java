/*
 * Holds the JSON form of one wrapped content key for a user and thread, built from one of three
 * key models, from a key index plus an error message, or by copying another view. Key bytes and
 * thread ids from the AES models are Base64-encoded. The V2 model's packaged key is converted by
 * CiphertextConverter, and its stream id and key id are used as given. Jackson leaves out null or
 * empty fields on output, ignores unknown properties on input, and fills the object through the
 * no-argument constructor and setters.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.v2.clientsdk.transport.CiphertextConverter;
import com.torrotra.security.v2.model.AESWrappedContentKey;
import com.torrotra.security.v2.model.AESWrappedContentKeyAndKeyInfo;
import com.torrotra.security.v2.model.WrappedContentKeyAndKeyInfoV2;
import com.torrotra.security.v2.utils.KeyConstants;

import org.apache.commons.codec.binary.Base64;

/**
 * JSON view of a wrapped content key.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrappedContentKeyView {
    
    /**
     * The encoded wrappedContentKey<br>
     */
    private String wrappedContentKey;
    
    /**
     * The encoded relay signature<br>
     */
    private String relaySignature;
    
    /**
     * The user id
     */
    private Long userId;
    
    /**
     * Rotation start id
     */
    private Long startRotationId;
    
    /**
     * Rotation stop id
     */
    private Long stopRotationId;
    
    /**
     * Rotation id
     */
    private Long rotationId;
    
    /**
     * The conversation or stream
     */
    private String threadId;
    
    /**
     * The version.
     */
    private int version;

    /**
     * Whether the key can be generated locally
     */
    @JsonProperty("localKeyGenerationPossible")
    private Boolean isLocalKeyGenerationPossible;

    /**
     * Key id
     */
    private String keyId;

    /**
     * Key derivation function algorithm version
     */
    private Byte kdfVersion;

    /**
     * Set only by the key-index constructor, its setter or the copy constructor, and left out of
     * equals, hashCode and toString.
     */
    private String errorResponse;

    /**
     * Read and written under the JSON name "public"; like errorResponse, it takes no part in
     * equals or hashCode.
     */
    @JsonProperty("public")
    private Boolean isPublic;


    /**
     * Builds an entry that carries only the user, the thread id and rotation id from keyIndex, and
     * the message; the wrapped key stays null, so hasNullField returns true, and version stays 0;
     * keyIndex must not be null.
     */
    public WrappedContentKeyView(Long userId, KeyIndex keyIndex, String errorResponse) {
        this.userId = userId;
        this.threadId = keyIndex.getThreadId();
        this.rotationId = keyIndex.getRotationId();
        this.errorResponse = errorResponse;
    }

    @Override
    public String toString() {
        // Prints the wrapped key and relay signature strings in full but omits errorResponse and
        // isPublic.
        return "WrappedContentKeyView{" +
                "keyId='" + keyId + '\'' +
                ", wrappedContentKey='" + wrappedContentKey + '\'' +
                ", relaySignature='" + relaySignature + '\'' +
                ", userId=" + userId +
                ", startRotationId=" + startRotationId +
                ", stopRotationId=" + stopRotationId +
                ", rotationId=" + rotationId +
                ", threadId='" + threadId + '\'' +
                ", version=" + version +
                ", kdfVersion=" + kdfVersion +
                ", isLocalKeyGenerationPossible=" + isLocalKeyGenerationPossible +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WrappedContentKeyView that = (WrappedContentKeyView) o;

        // Compares version, wrappedContentKey, relaySignature, userId, startRotationId,
        // stopRotationId, rotationId, threadId, keyId and kdfVersion; views that differ only in
        // the local-generation flag, error response or public flag are equal.
        if (version != that.version) return false;
        if (wrappedContentKey != null ? !wrappedContentKey.equals(that.wrappedContentKey) : that.wrappedContentKey != null)
            return false;
        if (relaySignature != null ? !relaySignature.equals(that.relaySignature) : that.relaySignature != null)
            return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (startRotationId != null ? !startRotationId.equals(that.startRotationId) : that.startRotationId != null)
            return false;
        if (stopRotationId != null ? !stopRotationId.equals(that.stopRotationId) : that.stopRotationId != null)
            return false;
        if (rotationId != null ? !rotationId.equals(that.rotationId) : that.rotationId != null) return false;
        if (threadId != null ? !threadId.equals(that.threadId) : that.threadId != null) return false;
        if (keyId != null ? !keyId.equals(that.keyId) : that.keyId != null) return false;
        return kdfVersion != null ? kdfVersion.equals(that.kdfVersion) : that.kdfVersion == null;

    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal views hash alike; each null field adds
        // 0 before the next multiply by 31.
        int result = wrappedContentKey != null ? wrappedContentKey.hashCode() : 0;
        result = 31 * result + (relaySignature != null ? relaySignature.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (startRotationId != null ? startRotationId.hashCode() : 0);
        result = 31 * result + (stopRotationId != null ? stopRotationId.hashCode() : 0);
        result = 31 * result + (rotationId != null ? rotationId.hashCode() : 0);
        result = 31 * result + (threadId != null ? threadId.hashCode() : 0);
        // The primitive version is added as its own int value, with no null check needed.
        result = 31 * result + version;
        result = 31 * result + (keyId != null ? keyId.hashCode() : 0);
        result = 31 * result + (kdfVersion != null ? kdfVersion.hashCode() : 0);
        return result;
    }

    public WrappedContentKeyView(AESWrappedContentKey key) {
        this.wrappedContentKey = Base64.encodeBase64String(key.getWrappedKey());
        // The signature is optional; when absent the field stays null and is dropped from the
        // JSON.
        if (key.getRelaySignature() != null) this.relaySignature = Base64.encodeBase64String(key.getRelaySignature());
        this.userId = key.getUserId();
        this.rotationId = key.getRotationId();
        this.threadId = Base64.encodeBase64String(key.getThreadId());
        this.version = key.getVersion();
        // This model has no key id or KDF version, so those and the rotation range are left null
        // and omitted on output.
        this.startRotationId = null;
        this.stopRotationId = null;
        this.keyId = null;
        this.kdfVersion = null;
    }

    /**
     * Same mapping as the AESWrappedContentKey constructor, except that the key id and KDF version
     * are copied from the model.
     */
    public WrappedContentKeyView(AESWrappedContentKeyAndKeyInfo keyAndInfo) {
        this.wrappedContentKey = Base64.encodeBase64String(keyAndInfo.getWrappedKey());
        if (keyAndInfo.getRelaySignature() != null) this.relaySignature = Base64.encodeBase64String(keyAndInfo.getRelaySignature());
        this.userId = keyAndInfo.getUserId();
        this.rotationId = keyAndInfo.getRotationId();
        this.threadId = Base64.encodeBase64String(keyAndInfo.getThreadId());
        this.version = keyAndInfo.getVersion();
        this.startRotationId = null;
        this.stopRotationId = null;
        this.keyId = keyAndInfo.getKeyId();
        this.kdfVersion = keyAndInfo.getKdfVersion();
    }

    public WrappedContentKeyView(WrappedContentKeyAndKeyInfoV2 keyAndInfo) {
        // The V2 model's packaged key is converted to a Base64 string by CiphertextConverter; no
        // relay signature is set, so it stays null.
        this.wrappedContentKey = CiphertextConverter.toV3B64FromV4(keyAndInfo.getPackagedWrappedContentKey());
        this.userId = keyAndInfo.getUserId();
        this.rotationId = keyAndInfo.getRotationId();
        // The stream id is already a string and is used as the thread id without further encoding.
        this.threadId = keyAndInfo.getStreamId();
        // Version is not read from the model; every view built this way gets
        // KeyConstants.DEFAULT_CONTENT_KEY_VERSION.
        this.version = KeyConstants.DEFAULT_CONTENT_KEY_VERSION;
        this.startRotationId = null;
        this.stopRotationId = null;
        this.keyId = keyAndInfo.getKeyIdBase64();
        this.kdfVersion = keyAndInfo.getKdfVersion();
    }

    /**
     * Copies all thirteen fields, including errorResponse, isPublic and the local-generation flag
     * that equals ignores.
     */
    public WrappedContentKeyView(WrappedContentKeyView view) {
        this.wrappedContentKey = view.getWrappedContentKey();
        this.relaySignature = view.getRelaySignature();
        this.userId = view.getUserId();
        this.rotationId = view.getRotationId();
        this.threadId = view.getThreadId();
        this.version = view.getVersion();
        this.startRotationId = view.getStartRotationId();
        this.stopRotationId = view.getStopRotationId();
        this.isLocalKeyGenerationPossible = view.isLocalKeyGenerationPossible();
        this.keyId  = view.getKeyId();
        this.kdfVersion  = view.getKdfVersion();
        this.errorResponse = view.getErrorResponse();
        this.isPublic = view.isPublic();
    }

    /**
     * Returns the wrapper Boolean, so callers get null when the flag was never set;
     * getIsLocalKeyGenerationPossible returns the same field.
     */
    public Boolean isLocalKeyGenerationPossible() {
        return isLocalKeyGenerationPossible;
    }

    /**
     * Writes the same field as setIsLocalKeyGenerationPossible; only that other setter is
     * annotated with the JSON name.
     */
    public void setLocalKeyGenerationPossible(Boolean localKeyGenerationPossible) {
        isLocalKeyGenerationPossible = localKeyGenerationPossible;
    }

    public Boolean isPublic() {
        return isPublic;
    }

    public void setPublic(Boolean aPublic) {
        isPublic = aPublic;
    }

    /**
     * True when the thread id or wrapped key is missing, for example on a view built from a key
     * index; userId and the rotation ids are not checked.
     */
    public boolean hasNullField() {
        return (getThreadId() == null || getWrappedContentKey() == null);
    }

    public String getWrappedContentKey() {
        return wrappedContentKey;
    }

    public String getRelaySignature() {
        return relaySignature;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getStartRotationId() {
        return startRotationId;
    }

    public Long getStopRotationId() {
        return stopRotationId;
    }

    public Long getRotationId() {
        return rotationId;
    }

    public String getThreadId() {
        return threadId;
    }

    /**
     * Returns 0 when the view came from the no-argument or key-index constructor and setVersion
     * was never called.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Second accessor for the flag that isLocalKeyGenerationPossible also returns.
     */
    public Boolean getIsLocalKeyGenerationPossible() {
        return isLocalKeyGenerationPossible;
    }

    public String getKeyId() {
        return keyId;
    }

    public Byte getKdfVersion() {
        return kdfVersion;
    }

    public String getErrorResponse() {
        return errorResponse;
    }

    /**
     * Returns the same field as isPublic and may be null.
     */
    public Boolean getIsPublic() {
        return isPublic;
    }

    public void setWrappedContentKey(String wrappedContentKey) {
        this.wrappedContentKey = wrappedContentKey;
    }

    public void setRelaySignature(String relaySignature) {
        this.relaySignature = relaySignature;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setStartRotationId(Long startRotationId) {
        this.startRotationId = startRotationId;
    }

    public void setStopRotationId(Long stopRotationId) {
        this.stopRotationId = stopRotationId;
    }

    public void setRotationId(Long rotationId) {
        this.rotationId = rotationId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Bound to the JSON name "localKeyGenerationPossible", matching the field annotation, so input
     * with that name fills this flag.
     */
    @JsonProperty("localKeyGenerationPossible")
    public void setIsLocalKeyGenerationPossible(Boolean isLocalKeyGenerationPossible) {
        this.isLocalKeyGenerationPossible = isLocalKeyGenerationPossible;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setKdfVersion(Byte kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    public void setErrorResponse(String errorResponse) {
        this.errorResponse = errorResponse;
    }

    /**
     * Bound to the JSON name "public"; setPublic writes the same field.
     */
    @JsonProperty("public")
    public void setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }
    
    /**
     * Zero-argument constructor required for deserialization.
     */
    public WrappedContentKeyView() {
        
    }
}

/*
 * Carries one wrapped content key between the service and JSON clients, with the key bytes, relay
 * signature and thread id held as Base64 text. The constructors fill it from an
 * AESWrappedContentKey, from an AESWrappedContentKeyAndKeyInfo (which also supplies keyId and
 * kdfVersion), from another view, or, for a failed lookup, from a key index plus an error message.
 * Jackson serialises it with null and empty values dropped and ignores unknown properties when
 * reading. equals and hashCode compare the key data, but not errorResponse, isPublic or
 * isLocalKeyGenerationPossible.
 */
package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.model.AESWrappedContentKey;
import com.torrotra.security.model.AESWrappedContentKeyAndKeyInfo;

import org.apache.commons.codec.binary.Base64;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrappedContentKeyView {

    /**
     * Base64 text of the wrapped key bytes; together with threadId it is one of the two fields
     * hasNullField checks.
     */
    private String wrappedContentKey;
    private String relaySignature;
    /**
     * Boxed so that an unset id stays null and, under NON_EMPTY, is left out of the JSON.
     */
    private Long userId;
    private Long startRotationId;
    private Long stopRotationId;
    private Long rotationId;
    private String threadId;
    /**
     * Primitive, so it defaults to 0 when no constructor or setter assigns it, as in the error
     * constructor.
     */
    private int version;
    private Boolean isLocalKeyGenerationPossible;
    private String keyId;
    private Byte kdfVersion;
    /**
     * Set by the key-index constructor for a failed key; it is not part of equals, hashCode or
     * toString.
     */
    private String errorResponse;
    private Boolean isPublic;


    /**
     * Builds an error entry that carries only userId, threadId, rotationId and the message; the
     * key fields stay null. A null keyIndex throws NullPointerException at the first getter call.
     */
    public WrappedContentKeyView(Long userId, KeyIndex keyIndex, String errorResponse) {
        this.userId = userId;
        this.threadId = keyIndex.getThreadId();
        this.rotationId = keyIndex.getRotationId();
        this.errorResponse = errorResponse;
    }


    /**
     * Prints every field except errorResponse and isPublic.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WrappedContentKeyView{");
        sb.append("keyId='").append(keyId).append('\'');
        sb.append(", wrappedContentKey='").append(wrappedContentKey).append('\'');
        sb.append(", relaySignature='").append(relaySignature).append('\'');
        sb.append(", userId=").append(userId);
        sb.append(", startRotationId=").append(startRotationId);
        sb.append(", stopRotationId=").append(stopRotationId);
        sb.append(", rotationId=").append(rotationId);
        sb.append(", threadId='").append(threadId).append('\'');
        sb.append(", version=").append(version);
        sb.append(", kdfVersion=").append(kdfVersion);
        sb.append(", isLocalKeyGenerationPossible=").append(isLocalKeyGenerationPossible);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two views are equal when version, wrappedContentKey, relaySignature, userId,
     * startRotationId, stopRotationId, rotationId, threadId, keyId and kdfVersion all match,
     * treating two nulls as equal; the other three fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WrappedContentKeyView that = (WrappedContentKeyView) o;

        // The primitive version is compared first because it needs no null check.
        if (version != that.version) {
            return false;
        }

        if (wrappedContentKey != null ? !wrappedContentKey.equals(that.wrappedContentKey) : that.wrappedContentKey != null) {
            return false;
        }

        if (relaySignature != null ? !relaySignature.equals(that.relaySignature) : that.relaySignature != null) {
            return false;
        }

        if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
            return false;
        }

        if (startRotationId != null ? !startRotationId.equals(that.startRotationId) : that.startRotationId != null) {
            return false;
        }

        if (stopRotationId != null ? !stopRotationId.equals(that.stopRotationId) : that.stopRotationId != null) {
            return false;
        }

        if (rotationId != null ? !rotationId.equals(that.rotationId) : that.rotationId != null) {
            return false;
        }

        if (threadId != null ? !threadId.equals(that.threadId) : that.threadId != null) {
            return false;
        }

        if (keyId != null ? !keyId.equals(that.keyId) : that.keyId != null) {
            return false;
        }

        return kdfVersion != null ? kdfVersion.equals(that.kdfVersion) : that.kdfVersion == null;

    }

    /**
     * Hashes the same fields that equals compares, so equal views always hash alike; each null
     * adds 0. For example, if only version is 2 and everything else is null, result stays 0 until
     * the version step makes it 2, then becomes 62 after keyId and 1922 after kdfVersion.
     */
    @Override
    public int hashCode() {
        int result = wrappedContentKey != null ? wrappedContentKey.hashCode() : 0;
        result = 31 * result + (relaySignature != null ? relaySignature.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (startRotationId != null ? startRotationId.hashCode() : 0);
        result = 31 * result + (stopRotationId != null ? stopRotationId.hashCode() : 0);
        result = 31 * result + (rotationId != null ? rotationId.hashCode() : 0);
        result = 31 * result + (threadId != null ? threadId.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + (keyId != null ? keyId.hashCode() : 0);
        result = 31 * result + (kdfVersion != null ? kdfVersion.hashCode() : 0);
        return result;
    }


    /**
     * Used by Jackson to create an empty instance before it fills the fields through the setters.
     */
    public WrappedContentKeyView() {

    }

    /**
     * Encodes the wrapped key and thread id bytes as standard Base64 strings; the range fields,
     * keyId and kdfVersion are set to null explicitly.
     */
    public WrappedContentKeyView(AESWrappedContentKey key) {

        this.wrappedContentKey = Base64.encodeBase64String(key.getWrappedKey());
        // A missing relay signature leaves the field null, so NON_EMPTY omits it, rather than
        // encoding a null array.
        if (key.getRelaySignature() != null) {
            this.relaySignature = Base64.encodeBase64String(key.getRelaySignature());
        }
        this.userId = key.getUserId();
        this.rotationId = key.getRotationId();
        // Unlike relaySignature, the thread id is encoded without a null check.
        this.threadId = Base64.encodeBase64String(key.getThreadId());
        this.version = key.getVersion();
        this.startRotationId = null;
        this.stopRotationId = null;
        this.keyId = null;
        this.kdfVersion = null;
    }
    /**
     * Same as the AESWrappedContentKey constructor, except that keyId and kdfVersion come from the
     * key info instead of being null.
     */
    public WrappedContentKeyView(AESWrappedContentKeyAndKeyInfo keyAndInfo) {

        this.wrappedContentKey = Base64.encodeBase64String(keyAndInfo.getWrappedKey());
        if (keyAndInfo.getRelaySignature() != null) {
            this.relaySignature = Base64.encodeBase64String(keyAndInfo.getRelaySignature());
        }
        this.userId = keyAndInfo.getUserId();
        this.rotationId = keyAndInfo.getRotationId();
        this.threadId = Base64.encodeBase64String(keyAndInfo.getThreadId());
        this.version = keyAndInfo.getVersion();
        this.startRotationId = null;
        this.stopRotationId = null;
        this.keyId = keyAndInfo.getKeyId();
        this.kdfVersion = keyAndInfo.getKdfVersion();
    }

    /**
     * Field-by-field copy that includes the error, public and local-generation flags. The strings
     * are immutable, so the copy shares them with the source.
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
        this.keyId = view.getKeyId();
        this.kdfVersion = view.getKdfVersion();
        this.errorResponse = view.getErrorResponse();
        this.isPublic = view.isPublic();
    }

    /**
     * Reports true when the thread id or the wrapped key is missing. It does not check userId,
     * rotationId or any other field.
     */
    public boolean hasNullField(){
        return getThreadId() == null
                || getWrappedContentKey() == null;
    }

    public String getWrappedContentKey() {

        return wrappedContentKey;
    }

    public void setWrappedContentKey(String wrappedContentKey) {
        this.wrappedContentKey = wrappedContentKey;
    }

    public String getRelaySignature() {
        return relaySignature;
    }

    public void setRelaySignature(String relaySignature) {
        this.relaySignature = relaySignature;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getStartRotationId() {
        return startRotationId;
    }

    public void setStartRotationId(Long startRotationId) {
        this.startRotationId = startRotationId;
    }

    public Long getStopRotationId() {
        return stopRotationId;
    }

    public void setStopRotationId(Long stopRotationId) {
        this.stopRotationId = stopRotationId;
    }

    public Long getRotationId() {
        return rotationId;
    }

    public void setRotationId(Long rotationId) {
        this.rotationId = rotationId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public Byte getKdfVersion() {
        return kdfVersion;
    }

    public void setKdfVersion(Byte kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    public String getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(String errorResponse) {
        this.errorResponse = errorResponse;
    }

    /**
     * Takes a Boolean, so null is allowed and leaves the flag out of the JSON.
     */
    public void setPublic(Boolean aPublic) {
        isPublic = aPublic;
    }

    public Boolean isPublic() {
        return isPublic;
    }

    /**
     * Returns the boxed value, which may be null. Unboxing it directly into a boolean would throw
     * a NullPointerException.
     */
    public Boolean isLocalKeyGenerationPossible() {
        return isLocalKeyGenerationPossible;
    }

    public void setLocalKeyGenerationPossible(Boolean localKeyGenerationPossible) {
        isLocalKeyGenerationPossible = localKeyGenerationPossible;
    }
}

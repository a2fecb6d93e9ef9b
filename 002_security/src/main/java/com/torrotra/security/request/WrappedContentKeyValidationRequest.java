/*
 * Gathers what is needed to check a wrapped content key: user, stream id bytes, public flag,
 * rotation id, version, kdfVersion, key id, and three wrapped byte arrays for the content key,
 * account key and RSA data. Unknown JSON properties are skipped on read. The class defines no
 * equals or hashCode, so instances compare by identity, and toString renders the arrays as Base64.
 */
package com.torrotra.security.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.codec.binary.Base64;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WrappedContentKeyValidationRequest {
    private long userId;
    private byte[] streamId;
    private boolean isPublic;
    private long rotationId;
    private int version;
    /**
     * A byte, so the value is limited to -128 through 127; an int must be cast down by the caller
     * before it is passed to setKdfVersion.
     */
    private byte kdfVersion;
    private String keyId;
    private byte[] wrappedContentKey;
    private byte[] wrappedAccountKey;
    private byte[] wrappedRSA;

    public WrappedContentKeyValidationRequest() {}

    public WrappedContentKeyValidationRequest(long userId, byte[] streamId,
            boolean isPublic, long rotationId, int version,
            byte kdfVersion, String keyId,
            byte[] wrappedContentKey, byte[] wrappedAccountKey,
            byte[] wrappedRSA) {
        // streamId is stored before userId; the order of these assignments has no effect because
        // none of them reads another field.
        this.streamId = streamId;
        this.userId = userId;
        this.isPublic = isPublic;
        this.rotationId = rotationId;
        this.version = version;
        this.kdfVersion = kdfVersion;
        this.keyId = keyId;
        this.wrappedContentKey = wrappedContentKey;
        this.wrappedAccountKey = wrappedAccountKey;
        this.wrappedRSA = wrappedRSA;
    }

    public void setUserId( long userId ) {
        this.userId = userId;
    }

    public void setStreamId( byte[] streamId ) { this.streamId = streamId; }

    public void setIsPublic( boolean isPublic ) { this.isPublic = isPublic; }

    public void setRotationId( long rotationId ) {
        this.rotationId = rotationId;
    }

    public void setVersion( int version ) {
        this.version = version;
    }

    public void setKdfVersion( byte kdfVersion ) {
        this.kdfVersion = kdfVersion;
    }

    public void setKeyId( String keyId ) {
        this.keyId = keyId;
    }

    public void setWrappedContentKey( byte[] wrappedContentKey ) {
        this.wrappedContentKey = wrappedContentKey;
    }

    public void setWrappedAccountKey( byte[] wrappedAccountKey ) {
        this.wrappedAccountKey = wrappedAccountKey;
    }

    /**
     * The accessor pair is spelled setwrappedRSA and getwrappedRSA with a lower-case w, and
     * callers must use that exact spelling.
     */
    public void setwrappedRSA( byte[] wrappedRSA ) {
        this.wrappedRSA = wrappedRSA;
    }

    public long getUserId() {
        return userId;
    }

    public byte[] getStreamId() {
        return streamId;
    }

    /**
     * Returns the primitive flag, so a value that was never set reads as false.
     */
    public boolean getIsPublic() {
        return isPublic;
    }

    public long getRotationId() {
        return rotationId;
    }

    public int getVersion() {
        return version;
    }

    public byte getKdfVersion() {
        return kdfVersion;
    }

    public String getKeyId() {
        return keyId;
    }

    public byte[] getWrappedContentKey() {
        return wrappedContentKey;
    }

    public byte[] getWrappedAccountKey() {
        return wrappedAccountKey;
    }

    public byte[] getwrappedRSA() {
        return wrappedRSA;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("WrappedContentKeyValidationRequest{userId=");
        sb.append(userId);
        // Arrays go through Base64 because appending an array directly would print only its type
        // and identity hash.
        sb.append(", streamId=\'").append(Base64.encodeBase64String(streamId)).append("'");
        sb.append(", isPublic=").append(isPublic);
        sb.append(", rotationId=").append(rotationId);
        sb.append(", version=").append(version);
        // StringBuilder has no byte overload, so kdfVersion widens to int and prints in decimal,
        // for example -1 rather than a character.
        sb.append(", kdfVersion=").append(kdfVersion);
        sb.append(", keyId='").append(keyId).append("'");
        sb.append(", wrappedContentKey=").append(Base64.encodeBase64String(wrappedContentKey)).append("'");
        sb.append(", wrappedAccountKey=\'").append(Base64.encodeBase64String(wrappedAccountKey)).append("'");
        sb.append(", wrappedRSA=\'").append(Base64.encodeBase64String(wrappedRSA)).append("'");
        sb.append("}");
        return sb.toString();
    }
}

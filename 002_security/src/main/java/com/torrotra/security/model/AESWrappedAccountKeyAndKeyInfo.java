/*
 * Extends the wrapped account key with a binary key id and an optional KDF version, both stored as
 * given without checks. The parent constructor validates the wrapped key and throws on null.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.exception.WrappedKeyException;

import org.apache.commons.codec.binary.Base64;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedAccountKeyAndKeyInfo extends AESWrappedAccountKey {
    private byte[] keyId;
    private Byte kdfVersion;


    public AESWrappedAccountKeyAndKeyInfo(long userId, long certId, long rotationId, int version, byte[] wrappedKey, byte[] relaySignature,
                    byte[] keyId, Byte kdfVersion) throws WrappedKeyException {
        super(userId, certId, rotationId, version, wrappedKey, relaySignature);
        this.keyId = keyId;
        this.kdfVersion = kdfVersion;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public Byte getKdfVersion() {
        return kdfVersion;
    }

    /**
     * Builds a log-friendly string of the identifying fields with keyId shown in Base64; the
     * wrapped key and relay signature are left out, so key bytes do not appear in the output.
     */
    @JsonIgnore
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{userId=").append(userId).append(", certId=").append(certId).append(", rotationId=").append(rotationId);
        sb.append(", version=").append(version).append(", keyId=").append(Base64.encodeBase64String(keyId));
        sb.append(", kdfVersion=").append(kdfVersion).append("}");
        return sb.toString();
    }

}

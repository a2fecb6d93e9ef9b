/*
 * Carries a ciphertext together with the user id, certificate id, wrapped content key and wrapped
 * account key that go with it. The values are set through the full constructor or the setters and
 * read back through getters, and toString renders both byte arrays as Base64 so the text shows
 * their contents.
 */
package com.torrotra.security.request;

import org.apache.commons.codec.binary.Base64;

public class CipherTextValidationRequest {
    /**
     * ceUserId and ceCertId have no setters in this class, so only the full constructor gives them
     * values and the no-arg constructor leaves both at 0.
     */
    private long ceUserId;
    private long ceCertId;
    private String wrappedContentKey;
    private byte[] wrappedAccountKey;
    private byte[] cipherText;

    public CipherTextValidationRequest() {}

    /**
     * userId is a boxed Long unboxed into a primitive field, so passing null throws
     * NullPointerException; the last argument is stored as the wrapped account key.
     */
    public CipherTextValidationRequest(byte[] cipherText, Long userId, long certId,
            String wrappedContentKey, byte[] signingInfoBlob) {
        this.cipherText = cipherText;
        this.ceUserId = userId;
        this.ceCertId = certId;
        this.wrappedContentKey = wrappedContentKey;
        this.wrappedAccountKey = signingInfoBlob;
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    public void setCipherText(byte[] cipherText) {
        this.cipherText = cipherText;
    }

    public String getWrappedContentKey() {
        return wrappedContentKey;
    }

    public void setWrappedContentKey(String wrappedContentKey) {
        this.wrappedContentKey = wrappedContentKey;
    }

    public byte[] getWrappedAccountKey() {
        return wrappedAccountKey;
    }

    public void setWrappedAccountKey(byte[] wrappedAccountKey) {
        this.wrappedAccountKey = wrappedAccountKey;
    }

    public long getCeUserId() {
        return ceUserId;
    }

    public long getCeCertId() {
        return ceCertId;
    }

    @Override
    public String toString() {
        return "CipherTextValidationRequest{"
                + "ceUserId=" + ceUserId
                + ", ceCertId=" + ceCertId
                + ", wrappedContentKey=" + wrappedContentKey
                + ", wrappedAccountKey=" + Base64.encodeBase64String(wrappedAccountKey)
                + ", cipherText=" + Base64.encodeBase64String(cipherText)
                + '}';
    }
}

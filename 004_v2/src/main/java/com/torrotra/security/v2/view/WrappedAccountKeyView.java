/*
 * Carries one user's wrapped account key for a rotation as JSON, with its Base64 key id and KDF
 * version, or an error text in place of the key. There are four building paths: a legacy
 * AESWrappedAccountKey with no key id or KDF version, an error case with no key, an
 * AESWrappedAccountKeyAndKeyInfo whose bytes are Base64-encoded, and a
 * WrappedAccountKeyAndKeyInfoV2 whose packaged key goes through CiphertextConverter. hasNullField
 * separates views that carry a key from error views.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.v2.clientsdk.transport.CiphertextConverter;
import com.torrotra.security.v2.model.AESWrappedAccountKey;
import com.torrotra.security.v2.model.AESWrappedAccountKeyAndKeyInfo;
import com.torrotra.security.v2.model.WrappedAccountKeyAndKeyInfoV2;
import com.torrotra.security.v2.utils.KeyConstants;

import org.apache.commons.codec.binary.Base64;

@Deprecated
@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties (ignoreUnknown = true)
public class WrappedAccountKeyView {
    @Deprecated
    private int version = KeyConstants.DEFAULT_ACCOUNT_KEY_VERSION;
    private long userId;
    @Deprecated
    private long certId = KeyConstants.DEFAULT_CERTIFICATE_ID;
    private long rotationId;
    private String wrappedAccountKey;

    private String keyId;

    // Boxed, so a view without a KDF version keeps null and leaves it out of the JSON.
    private Byte kdfVersion;

    // Set instead of the account key when the key could not be provided
    private String errorResponse;

    @Deprecated
    private String relaySignature;

    public WrappedAccountKeyView(AESWrappedAccountKey key) {
        this.userId = key.getUserId();
        this.rotationId = key.getRotationId();
        this.wrappedAccountKey = Base64.encodeBase64String(key.getWrappedKey());
        // Legacy account keys carry no key id nor KDF version.
        this.keyId = null;
        this.kdfVersion = null;
    }

    // The boxed arguments are unboxed into primitive fields, so a null userId or rotationId throws
    // NullPointerException. wrappedAccountKey stays null here, which makes hasNullField return
    // true.
    public WrappedAccountKeyView(Long userId, Long rotationId, String errorResponse) {
        this.userId = userId;
        this.rotationId = rotationId;
        this.errorResponse = errorResponse;
    }

    public WrappedAccountKeyView(AESWrappedAccountKeyAndKeyInfo keyAndInfo) {
        this.userId = keyAndInfo.getUserId();
        this.rotationId = keyAndInfo.getRotationId();
        this.wrappedAccountKey = Base64.encodeBase64String(keyAndInfo.getWrappedKey());
        this.keyId = Base64.encodeBase64String(keyAndInfo.getKeyId());
        this.kdfVersion = keyAndInfo.getKdfVersion();
    }

    public WrappedAccountKeyView(WrappedAccountKeyAndKeyInfoV2 keyAndInfo) {
        this.userId = keyAndInfo.getUserId();
        this.rotationId = keyAndInfo.getRotationId();
        // The V2 packaged key goes to CiphertextConverter.toV3B64FromV4, and its returned string
        // is stored. The other constructors Base64-encode their key bytes directly instead.
        this.wrappedAccountKey = CiphertextConverter.toV3B64FromV4(keyAndInfo.getPackagedWrappedAccountKey());
        this.keyId = Base64.encodeBase64String(keyAndInfo.getKeyId());
        this.kdfVersion = keyAndInfo.getKdfVersion();
    }

    // Checks only the wrapped key, so it returns true for views built by the error constructor or
    // by the no-argument one.
    public boolean hasNullField() {
        return (this.getWrappedAccountKey() == null);
    }

    @Deprecated
    public String getRelaySignature() {
        return relaySignature;
    }

    @Deprecated
    public void setRelaySignature(String relaySignature) {
        this.relaySignature = relaySignature;
    }

    @Deprecated
    public int getVersion() {
        return version;
    }

    public long getUserId() {
        return userId;
    }

    @Deprecated
    public long getCertId() {
        return certId;
    }

    public long getRotationId() {
        return rotationId;
    }

    public String getWrappedAccountKey() {
        return wrappedAccountKey;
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

    @Deprecated
    public void setVersion(int version) {
        this.version = version;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Deprecated
    public void setCertId(long certId) {
        this.certId = certId;
    }

    public void setRotationId(long rotationId) {
        this.rotationId = rotationId;
    }

    public void setWrappedAccountKey(String wrappedAccountKey) {
        this.wrappedAccountKey = wrappedAccountKey;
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

    // Used for reflective creation before the setters fill the fields. version and certId keep
    // their defaults unless set.
    public WrappedAccountKeyView() {
    }
}

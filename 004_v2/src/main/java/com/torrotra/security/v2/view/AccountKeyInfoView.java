/*
 * Carries an account key's metadata as a JSON bean: user id, rotation id, version, Base64 key id
 * and KDF version. It is built from a DerivedKeyInfo, whose identifier is unpacked field by field,
 * or from explicit values. It can also be filled through the private no-argument constructor and
 * setters. On output it leaves out null and empty values, and on input it ignores unknown
 * properties.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.v2.model.metadata.DerivedAccountKeyIdentifier;
import com.torrotra.security.v2.model.metadata.DerivedKeyInfo;

import org.apache.commons.codec.binary.Base64;

@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties (ignoreUnknown = true)
public class AccountKeyInfoView {
    private long userId;
    private long rotationId;
    private int version;
    private String keyId;
    private int kdfVersion;

    public AccountKeyInfoView(DerivedKeyInfo keyInfo) {
        // The cast needs an account-type identifier; a DerivedKeyInfo holding any other identifier
        // type throws ClassCastException here.
        DerivedAccountKeyIdentifier derivedAccountKeyIdentifier =
                (DerivedAccountKeyIdentifier) keyInfo.derivedKeyIdentifier;
        this.userId = derivedAccountKeyIdentifier.getUserId();
        this.version = derivedAccountKeyIdentifier.getVersion();
        this.rotationId = derivedAccountKeyIdentifier.getRotationId();
        // The raw key identity bytes become a Base64 string so they can travel as text in JSON.
        this.keyId = Base64.encodeBase64String(keyInfo.keyIdentity);
        this.kdfVersion = keyInfo.kdfVersion.get();
    }

    public long getUserId() {
        return userId;
    }

    public long getRotationId() {
        return rotationId;
    }

    public int getVersion() {
        return version;
    }

    public String getKeyId() {
        return keyId;
    }

    public int getKdfVersion() {
        return kdfVersion;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRotationId(long rotationId) {
        this.rotationId = rotationId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setKdfVersion(int kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    // Reachable only by reflection, for example in deserialization, which then fills the fields
    // through the setters.
    private AccountKeyInfoView() {
    }

    public AccountKeyInfoView(long userId, long rotationId, int version, String keyId, int kdfVersion) {
        this.userId = userId;
        this.rotationId = rotationId;
        this.version = version;
        this.keyId = keyId;
        this.kdfVersion = kdfVersion;
    }
}

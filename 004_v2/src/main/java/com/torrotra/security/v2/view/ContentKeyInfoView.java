/*
 * Carries a content key's metadata for JSON: Base64 thread id, rotation id, version, Base64 key id
 * and KDF version. It is filled from a DerivedKeyInfo holding a content-key identifier, from
 * explicit values, or through the no-argument constructor and setters. Unlike the account view, it
 * defines value equality, hashing and a readable toString over all five fields. This lets
 * instances work as set members or map keys.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.v2.model.metadata.DerivedContentKeyIdentifier;
import com.torrotra.security.v2.model.metadata.DerivedKeyInfo;

import org.apache.commons.codec.binary.Base64;

@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties (ignoreUnknown = true)
public class ContentKeyInfoView {
    private String threadId;
    private long rotationId;
    private int version;
    private String keyId;
    private int kdfVersion;

    public ContentKeyInfoView(DerivedKeyInfo keyInfo) {
        // The cast needs a content-key identifier; any other identifier type throws
        // ClassCastException.
        DerivedContentKeyIdentifier derivedContentKeyIdentifier =
                (DerivedContentKeyIdentifier) keyInfo.derivedKeyIdentifier;
        // Thread ids are bytes, so they are Base64-encoded here. Two views count as equal only
        // when these encoded strings match.
        this.threadId = Base64.encodeBase64String(derivedContentKeyIdentifier.getThreadId());
        this.rotationId = derivedContentKeyIdentifier.getRotationId();
        this.version = derivedContentKeyIdentifier.getVersion();
        this.keyId = Base64.encodeBase64String(keyInfo.keyIdentity);
        this.kdfVersion = keyInfo.kdfVersion.get();
    }

    @Override
    public String toString() {
        return "ContentKeyInfoView{" +
                "threadId='" + threadId + '\'' +
                ", rotationId=" + rotationId +
                ", version=" + version +
                ", keyId='" + keyId + '\'' +
                ", kdfVersion=" + kdfVersion +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using instanceof rather than a class check lets a subclass instance equal a base
        // instance with the same fields.
        if (!(o instanceof ContentKeyInfoView)) {
            return false;
        }

        ContentKeyInfoView that = (ContentKeyInfoView) o;

        // The three primitive fields are compared first as cheap checks. The two String fields
        // follow, compared null-safely, so two nulls count as equal.
        if (getRotationId() != that.getRotationId()) {
            return false;
        }
        if (getVersion() != that.getVersion()) {
            return false;
        }
        if (getKdfVersion() != that.getKdfVersion()) {
            return false;
        }
        if (getThreadId() != null ? !getThreadId().equals(that.getThreadId()) : that.getThreadId() != null) {
            return false;
        }
        return getKeyId() != null ? getKeyId().equals(that.getKeyId()) : that.getKeyId() == null;
    }

    @Override
    public int hashCode() {
        int result = (getThreadId() != null ? getThreadId().hashCode() : 0);
        // Folds the 64-bit rotation id into 32 bits by XORing its high and low halves, the formula
        // Long.hashCode uses; for example, rotationId 1L<<32 contributes 1.
        result = 31 * result + (int) (getRotationId() ^ (getRotationId() >>> 32));
        result = 31 * result + getVersion();
        // Hashing the same five fields that equals compares keeps equal views at equal hash codes.
        // A field added to one method must also go into the other.
        result = 31 * result + (getKeyId() != null ? getKeyId().hashCode() : 0);
        result = 31 * result + getKdfVersion();
        return result;
    }

    public String getThreadId() {
        return threadId;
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

    public void setThreadId(String threadId) {
        this.threadId = threadId;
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

    public ContentKeyInfoView() {
    }

    public ContentKeyInfoView(String threadId, long rotationId, int version, String keyId, int kdfVersion) {
        this.threadId = threadId;
        this.rotationId = rotationId;
        this.version = version;
        this.keyId = keyId;
        this.kdfVersion = kdfVersion;
    }
}

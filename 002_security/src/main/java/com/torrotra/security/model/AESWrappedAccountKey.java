/*
 * Holds one wrapped account key together with the user, certificate, rotation and version numbers
 * that identify it, exposed through getters only. Both public constructors reject a null wrapped
 * key with WrappedKeyException, while the relay signature may be null. The second constructor
 * copies the four identifying numbers from an identifier object instead of taking them one by one.
 * Unknown JSON properties are ignored when an instance is read.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.exception.WrappedKeyException;
import com.torrotra.security.model.metadata.AESWrappedAccountKeyIdentifier;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AESWrappedAccountKey {

    protected byte[] wrappedKey;
    protected byte[] relaySignature;
    protected long userId;
    protected long certId;
    protected long rotationId;
    protected int version;

    /**
     * The no-argument form leaves every field at its default, including a null wrappedKey, so only
     * the public constructors enforce the non-null rule.
     */
    private AESWrappedAccountKey() { }

    public AESWrappedAccountKey(long userId, long certId, long rotationId, int version, byte[] wrappedKey, byte[] relaySignature) throws WrappedKeyException {
        if(wrappedKey == null) {
            throw new WrappedKeyException("Wrapped Key can not be null");
        }
        this.wrappedKey = wrappedKey;
        this.relaySignature = relaySignature;
        this.userId = userId;
        this.certId = certId;
        this.rotationId = rotationId;
        this.version = version;
    }

    public AESWrappedAccountKey(AESWrappedAccountKeyIdentifier aesWrappedAccountKeyIdentifier, byte[] wrappedKey, byte[] relaySignature) throws WrappedKeyException {
        if(wrappedKey == null) {
            throw new WrappedKeyException("Wrapped Key can not be null");
        }

        this.wrappedKey = wrappedKey;
        this.relaySignature = relaySignature;
        // The identifier's certificate id is stored as certId; the byte arrays are kept by
        // reference as passed in.
        this.userId = aesWrappedAccountKeyIdentifier.getUserId();
        this.certId = aesWrappedAccountKeyIdentifier.getCertificateId();
        this.rotationId = aesWrappedAccountKeyIdentifier.getRotationId();
        this.version = aesWrappedAccountKeyIdentifier.getVersion();
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    public byte[] getRelaySignature() {
        return relaySignature;
    }

    public long getRotationId() {
        return rotationId;
    }

    public int getVersion() {
        return version;
    }

    public long getUserId() {
        return userId;
    }

    public long getCertId() {
        return certId;
    }

}

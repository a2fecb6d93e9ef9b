package com.torrotra.security.v2.model;

import java.nio.charset.StandardCharsets;

/**
 * A user's client certificate, held as PEM bytes, with the RSA key wrapped for the user when there
 * is one.
 */
public class ClientCert {
    private final long userId;
    private final long certId;
    private final int version;
    private final byte[] pem;
    private final byte[] wrappedRSAKey;

    public ClientCert(long userId, long certId, int version, byte[] pem, byte[] wrappedRSAKey) {
        this.userId = userId;
        this.certId = certId;
        this.version = version;
        this.pem = pem;
        this.wrappedRSAKey = wrappedRSAKey;
    }

    public long getUserId() {
        return userId;
    }

    public long getCertId() {
        return certId;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The PEM bytes read as UTF-8 text, or null when there are none.
     */
    public String getClientCertPEM() {
        return (pem != null) ? new String(pem, StandardCharsets.UTF_8) : null;
    }

    public byte[] getWrappedRSAKey() {
        return wrappedRSAKey;
    }
}

package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.crypto.gen.model.PackagedCiphertext;
import com.torrotra.security.v2.annotation.RLP;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bouncycastle.util.encoders.Base64;

/**
 * JSON structure for WUKAAKLPResponse from KeyManager
 */
@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@NoArgsConstructor
public class WrapUserKeyAndAccountKeyLocalPodResponse extends KeyManagerResponse
{
    /**
     * A unique identifier for the user of interest.
     */
    private long userId;

    /**
     * A unique identifier for the user's certificate
     */
    private long certId;

    /**
     * The key rotation ID associated with this encryption.
     */
    private long rotationId;

    /**
     * The version field of the Root-of-Trust.
     */
    private int version;

    /**
     * Base64-encoded wrapped account key.
     */
    @Deprecated
    private String wrappedAccountKey;

    /**
     * The user certificate
     */
    private String userCertificate;

    /**
     * The packaged ciphertext
     */
    private PackagedCiphertext pct;

    /**
     * Older form that fills the Base64 wrapped account key directly. It leaves pct null and takes
     * certId and version from the caller.
     */
    @Deprecated
    public WrapUserKeyAndAccountKeyLocalPodResponse(
            final long userId,
            final long certId,
            final long rotationId,
            final int version,
            final String wrappedAccountKey,
            final String userCertificate)
    {
        this.userId = userId;
        this.certId = certId;
        this.rotationId = rotationId;
        this.version = version;
        this.wrappedAccountKey = wrappedAccountKey;
        this.userCertificate = userCertificate;
    }

    /**
     * Builds the response from the user ID, the packaged ciphertext and the user certificate.
     */
    public WrapUserKeyAndAccountKeyLocalPodResponse(final long userId,
                                                    final CiphertextTransportV4 pct,
                                                    final String userCertificate
    )
    {
        this.userId = userId;
        // pct must not be null: getRot() on the next line would throw a NullPointerException.
        this.pct = pct;
        // The rotation ID comes from the ciphertext itself, so the two cannot disagree.
        this.rotationId = pct.getRot();
        // This path always reports version 1 and certId 0, whatever the transport holds.
        this.version = 1;
        this.certId = 0L;
        // The deprecated field stays populated with the Base64 of the transport's raw bytes, so
        // readers of either field get a value.
        this.wrappedAccountKey = Base64.toBase64String(pct.getRawData());
        this.userCertificate = userCertificate;
    }

    /**
     * Create the error-handling KeyManagerResponse to REST caller.
     */
    public WrapUserKeyAndAccountKeyLocalPodResponse(
            final String err,
            final Exception e)
    {
        // The error form sets only the error; ids stay 0 and the key, certificate and pct stay
        // null.
        super();
        super.setError(err, e);
    }

    @Override
    public String toString()
    {
        return "WrapUserKeyAndAccountKeyLocalPodResponse{userId=" + userId + ", certId=" + certId + ", rotationId="
                + rotationId + ", version=" + version + ", wrappedAccountKey='" + wrappedAccountKey
                + "', userCertificate='" + userCertificate + "', pct=" + pct + "}";
    }

}

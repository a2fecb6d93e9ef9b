/*
 * Carries the result of a check on two subsystems, the network and the key manager's crypto
 * module, as nullable Boolean flags, each with a detail message, on top of the shared
 * KeyManagerResponse. It is built from all four values, empty for field-by-field setting, or as an
 * error response that records the error through the superclass. Unknown JSON properties are
 * skipped when reading.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

/**
 * JSON structure for WPKValidationResponse
 */
@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrappedContentKeyValidationResponse extends KeyManagerResponse
{

    /**
     * Flag to represent network status.
     */
    private Boolean networkStatus;

    /**
     * Flag to represent KM crypto module status.
     */
    private Boolean kmCryptoStatus;

    /**
     * Detail text paired with networkStatus; null unless the four-argument constructor or its
     * setter supplies it.
     */
    private String networkStatusDetailedMsg;

    private String kmCryptoStatusDetailedMsg;

    /**
     * Creates an error response.
     */
    public WrappedContentKeyValidationResponse(final String err, final Exception e)
    {
        // No status is set here, so both flags stay null and toString shows them as null.
        super();
        super.setError(err, e);
    }

    public Boolean isNetworkStatus()
    {
        return networkStatus;
    }

    /**
     * Takes a primitive, so this setter can change the flag but never return it to null.
     */
    public void setNetworkStatus(final boolean networkStatus)
    {
        this.networkStatus = networkStatus;
    }

    public Boolean isKmCryptoStatus()
    {
        return kmCryptoStatus;
    }

    public void setKmCryptoStatus(final boolean kmCryptoStatus)
    {
        this.kmCryptoStatus = kmCryptoStatus;
    }

    @Override
    public String toString()
    {
        // Prints only these four fields; nothing from the superclass, such as its error, appears.
        final StringBuilder sb = new StringBuilder("WrappedContentKeyValidationResponse{");
        sb.append("networkStatus=").append(networkStatus);
        sb.append(", networkStatusDetailedMsg='").append(networkStatusDetailedMsg).append("'");
        sb.append(", kmCryptoStatus=").append(kmCryptoStatus);
        sb.append(", kmCryptoStatusDetailedMsg='").append(kmCryptoStatusDetailedMsg).append("'");
        sb.append("}");
        return sb.toString();
    }

    public WrappedContentKeyValidationResponse()
    {
    }

    /**
     * Boxed parameters let a caller leave a status unknown by passing null, which the primitive
     * setters cannot do.
     */
    public WrappedContentKeyValidationResponse(final Boolean networkStatus,
                                               final Boolean kmCryptoStatus,
                                               final String networkStatusDetailedMsg,
                                               final String kmCryptoStatusDetailedMsg)
    {
        this.networkStatus = networkStatus;
        this.kmCryptoStatus = kmCryptoStatus;
        this.networkStatusDetailedMsg = networkStatusDetailedMsg;
        this.kmCryptoStatusDetailedMsg = kmCryptoStatusDetailedMsg;

    }


    public String getNetworkStatusDetailedMsg()
    {
        return networkStatusDetailedMsg;
    }

    public void setNetworkStatusDetailedMsg(final String networkStatusDetailedMsg)
    {
        this.networkStatusDetailedMsg = networkStatusDetailedMsg;
    }

    public String getKmCryptoStatusDetailedMsg()
    {
        return kmCryptoStatusDetailedMsg;
    }

    public void setKmCryptoStatusDetailedMsg(final String kmCryptoStatusDetailedMsg)
    {
        this.kmCryptoStatusDetailedMsg = kmCryptoStatusDetailedMsg;
    }

}

/*
 * Key manager response reporting two separate checks, a network status and a key manager crypto
 * status, each as a yes/no flag with a detailed message. The flags are boxed, so they stay null
 * until the four-value constructor or a setter fills them. An error response leaves all four
 * fields null.
 */
package com.torrotra.security.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored when this class is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrappedContentKeyValidationResponse extends KeyManagerResponse
{
    private Boolean networkStatus;

    private Boolean kmCryptoStatus;

    private String networkStatusDetailedMsg;

    private String kmCryptoStatusDetailedMsg;

    public WrappedContentKeyValidationResponse()
    {
    }

    /**
     * Takes primitives, so both flags are non-null on this path.
     */
    public WrappedContentKeyValidationResponse(boolean networkStatus, boolean kmCryptoStatus, String networkStatusDetailedMsg, String kmCryptoStatusDetailedMsg)
    {
        this.networkStatus = networkStatus;
        this.kmCryptoStatus = kmCryptoStatus;
        this.networkStatusDetailedMsg = networkStatusDetailedMsg;
        this.kmCryptoStatusDetailedMsg = kmCryptoStatusDetailedMsg;
    }

    public WrappedContentKeyValidationResponse(String err, Exception ex)
    {
        setError(err, ex);
    }

    /**
     * Returns the boxed value; assigning it to a boolean throws a NullPointerException when the
     * flag was never set.
     */
    public Boolean isNetworkStatus()
    {
        return networkStatus;
    }

    /**
     * Takes a primitive, so this setter cannot put null back.
     */
    public void setNetworkStatus(boolean networkStatus)
    {
        this.networkStatus = networkStatus;
    }

    public Boolean isKmCryptoStatus()
    {
        return kmCryptoStatus;
    }

    public void setKmCryptoStatus(boolean kmCryptoStatus)
    {
        this.kmCryptoStatus = kmCryptoStatus;
    }

    public String getNetworkStatusDetailedMsg()
    {
        return networkStatusDetailedMsg;
    }

    public void setNetworkStatusDetailedMsg(String networkStatusDetailedMsg)
    {
        this.networkStatusDetailedMsg = networkStatusDetailedMsg;
    }

    public String getKmCryptoStatusDetailedMsg()
    {
        return kmCryptoStatusDetailedMsg;
    }

    public void setKmCryptoStatusDetailedMsg(String kmCryptoStatusDetailedMsg)
    {
        this.kmCryptoStatusDetailedMsg = kmCryptoStatusDetailedMsg;
    }

    @Override
    public String toString()
    {
        // Null flags and messages print as null, with the messages inside single quotes.
        StringBuilder string = new StringBuilder("WrappedContentKeyValidationResponse{");

        string.append("networkStatus=").append(this.networkStatus);
        string.append(", networkStatusDetailedMsg='").append(this.networkStatusDetailedMsg).append("'");

        string.append(", kmCryptoStatus=").append(this.kmCryptoStatus);
        string.append(", kmCryptoStatusDetailedMsg='").append(this.kmCryptoStatusDetailedMsg).append("'");
        string.append("}");

        return string.toString();
    }

}

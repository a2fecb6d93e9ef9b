package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import lombok.Generated;

@JsonIgnoreProperties(ignoreUnknown = true)
@RLP
@Generated
public class WrapEntityKeyForLocalPodResponse extends KeyManagerResponse {
    private final byte[] wrappedEntityKey;

    public WrapEntityKeyForLocalPodResponse(String errorMessage, Exception exception)
    {
        this.wrappedEntityKey = null;
        setError(errorMessage, exception);
    }

    public WrapEntityKeyForLocalPodResponse(byte[] wrappedEntityKey)
    {
        this.wrappedEntityKey = wrappedEntityKey;
    }


    private WrapEntityKeyForLocalPodResponse()
    {
        this.wrappedEntityKey = null;
    }

    public byte[] getWrappedEntityKey()
    {
        return wrappedEntityKey;
    }

}

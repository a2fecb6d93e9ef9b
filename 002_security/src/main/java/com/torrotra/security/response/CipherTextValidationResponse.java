/*
 * Key manager response that carries no data beyond the inherited success or error status.
 */
package com.torrotra.security.response;

public class CipherTextValidationResponse extends KeyManagerResponse
{
    public CipherTextValidationResponse()
    {
    }

    public CipherTextValidationResponse(String err, Exception ex)
    {
        setError(err, ex);
    }
}

/*
 * A response with no fields of its own: the status-and-exception constructor records an error, and
 * the empty one leaves it successful.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class CipherTextValidationResponse extends KeyManagerResponse {

    public CipherTextValidationResponse(String status, Exception e) {setError( status,e);}

    public CipherTextValidationResponse(){}
}

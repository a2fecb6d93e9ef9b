/*
 * Base for key manager responses that tracks one status string, where null means success and any
 * other value is an error message.
 */
package com.torrotra.security.response;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class KeyManagerResponse
{
    private static final String STATUS_OK = null; // Success status in text is null
    private String status = STATUS_OK; // Default is Success

    @JsonIgnore
    public void setError(String status, Exception ex)
    {
        // The message joins the given text and the full stack trace of ex; a null text prints as
        // null.
        this.status = "An error occurred in the KeyManager: " + status + ", stack: " + ExceptionUtils.getStackTrace(ex);
    }

    @JsonIgnore
    public boolean isSuccessful()
    {
        return status == STATUS_OK;
    }

    public String getErr()
    {
        if(!isSuccessful()){
            return status;
        }
        return null;
    }

    public void setErr(String err)
    {
        // Setting null puts the response back into the success state.
        this.status = err;
    }

}

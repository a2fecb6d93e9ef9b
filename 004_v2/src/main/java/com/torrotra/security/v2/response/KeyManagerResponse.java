/*
 * Base status for every response in this package: a null status means success and any other text
 * is the error. The error reaches JSON as err, and both err and status are read back into the one
 * field.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import org.apache.commons.lang3.exception.ExceptionUtils;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyManagerResponse {
    private static final String STATUS_OK = null;
    private String status = STATUS_OK;

    @JsonIgnore
    public void setError(String status, Exception e) {
        // Joins the given status text and the full stack trace of e into one message.
        this.status = ("An error occurred in the KeyManager: "
                + status
                + ", stack: "
                + ExceptionUtils.getStackTrace(e)
        );
    }

    @JsonIgnore
    public boolean isSuccessful() {
        return status == STATUS_OK;
    }

    public String getErr() {
        if (!isSuccessful()) {
            return status;
        }
        return null;
    }

    /**
     * Passing null restores the successful state.
     */
    public void setErr(String err) {
        this.status = err;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

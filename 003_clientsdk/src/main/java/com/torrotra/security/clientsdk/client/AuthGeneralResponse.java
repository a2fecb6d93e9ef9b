package com.torrotra.security.clientsdk.client;

/**
 * The JSON body of the login calls: a status, "OK" on success, and a message holding the nonce,
 * the session or the failure text.
 */
public class AuthGeneralResponse {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

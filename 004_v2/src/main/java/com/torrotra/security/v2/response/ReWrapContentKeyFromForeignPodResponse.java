/*
 * Returns the re-wrapped keys as a list of DeliveredReWrappedKey, or an error through the
 * inherited setError. The list stays null on the error path and after the no-argument constructor.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.ArrayList;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReWrapContentKeyFromForeignPodResponse extends KeyManagerResponse {

    private ArrayList<DeliveredReWrappedKey> wrappedKeysResponse = null;

    public ReWrapContentKeyFromForeignPodResponse(ArrayList<DeliveredReWrappedKey> wrappedKeysResponse) {
        this.wrappedKeysResponse = wrappedKeysResponse;
    }

    public ReWrapContentKeyFromForeignPodResponse(String status, Exception e) {
        setError( status, e);
    }


    /**
     * Prints only the list size, not its keys; a null list and an empty list both print 0.
     */
    public String toString() {
        return "ReWrapContentKeyFromForeignPodResponse{wrappedKeysResponse.size()=" + (wrappedKeysResponse == null ? 0 : wrappedKeysResponse.size()) + '}';
    }

    public ArrayList<DeliveredReWrappedKey> getWrappedKeysResponse() {
        return this.wrappedKeysResponse;
    }

    public void setWrappedKeysResponse(ArrayList<DeliveredReWrappedKey> wrappedKeysResponse) {
        this.wrappedKeysResponse = wrappedKeysResponse;
    }

    public ReWrapContentKeyFromForeignPodResponse() {
    }

}

/*
 * Key manager response holding a list of delivered re-wrapped keys, or an error status set through
 * the base class.
 */
package com.torrotra.security.response;

import java.util.ArrayList;

public class ReWrapContentKeyFromForeignPodResponse extends KeyManagerResponse
{

    private ArrayList<DeliveredReWrappedKey> wrappedKeysResponse = null;
    /**
     * This private field is separate from the base class status, so the one-string constructor
     * does not change isSuccessful or getErr.
     */
    private String status;
    private static String OK_STATUS = "ok";

    public ReWrapContentKeyFromForeignPodResponse()
    {
    }

    public ReWrapContentKeyFromForeignPodResponse(String status)
    {
        this.status = status;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public ReWrapContentKeyFromForeignPodResponse(ArrayList<DeliveredReWrappedKey> response)
    {
        this.wrappedKeysResponse = response;
    }

    public ReWrapContentKeyFromForeignPodResponse(String err, Exception ex)
    {
        setError(err, ex);
    }

    /**
     * Null unless the list constructor was used.
     */
    public ArrayList<DeliveredReWrappedKey> getWrappedKeysResponse()
    {
        return wrappedKeysResponse;
    }

    /**
     * Only the list constructor sets a list; without one the size prints as null.
     */
    @Override
    public String toString()
    {
        return "ReWrapContentKeyFromForeignPodResponse{" +
                "wrappedKeysResponse.size()=" + (this.wrappedKeysResponse == null ? null : this.wrappedKeysResponse.size()) +
                '}';
    }
}

/*
 * Checked exception for INetworkManager calls, built from a message, a cause, or both.
 */
package com.torrotra.security.exception;

public class NetworkManagerException extends Exception {

    public NetworkManagerException(Throwable failedReason) {
        super(failedReason);
    }

    public NetworkManagerException(String msg) {
        super(msg);
    }

    public NetworkManagerException(String msg, Throwable cause) {
        super(msg, cause);
    }

}

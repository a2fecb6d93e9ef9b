/*
 * Checked exception raised by the key retriever handler, built from a message, a wrapped cause, or
 * both, each passed straight to Exception.
 */
package com.torrotra.security.clientsdk.core;

/**
 * ClientKeyRetrieverException is thrown by ClientKeyRetrieverHandler.
 */
@Deprecated
public class ClientKeyRetrieverException extends Exception {
    public ClientKeyRetrieverException(String message) {
        super(message);
    }
    public ClientKeyRetrieverException(Exception e) {
        super(e);
    }
    public ClientKeyRetrieverException(String message, Exception e) {
        super(message,e);
    }
}

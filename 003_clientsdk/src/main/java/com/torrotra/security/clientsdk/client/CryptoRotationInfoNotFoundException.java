/*
 * Unchecked exception carrying only a message about missing rotation information.
 */
package com.torrotra.security.clientsdk.client;

public class CryptoRotationInfoNotFoundException extends RuntimeException {

    public CryptoRotationInfoNotFoundException(String message) {
        super(message);
    }
}

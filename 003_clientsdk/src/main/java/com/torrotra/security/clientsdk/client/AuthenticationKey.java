package com.torrotra.security.clientsdk.client;

import org.apache.commons.codec.binary.Base64;

/**
 * The authentication key provided for the authentication user tries to use.
 */
public class AuthenticationKey {

    /**
     * RSAClientAuthenticator reads this string directly as PEM text, not the decoded bytes.
     */
    private final String authenticationKey;

    /**
     * Get the authentication key to be used by the client.
     * @return Returns authenticationKey decoded as byte array.
     */
    public byte[] getAuthenticationKeyBytes() {
        // Decodes again on every call. Commons-codec skips characters outside the Base64 alphabet
        // instead of throwing.
        return Base64.decodeBase64(this.authenticationKey);
    }

    /**
     * The constructor for authentication key.
     *
     * @param authenticationKey The authentication key provided for the authentication user tries to use encoded as
     *                          Base64 string.
     */
    public AuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    /**
     * Get the authentication key to be used by the client.
     * @return Returns authenticationKey.
     */
    public String getAuthenticationKey() {
        return this.authenticationKey;
    }
}

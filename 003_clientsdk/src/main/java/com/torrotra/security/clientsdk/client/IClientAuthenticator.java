package com.torrotra.security.clientsdk.client;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * RSAClientAuthenticator implements this. PasswordClientAuthenticator does not: its authenticate
 * takes the password as a String instead of an AuthenticationKey. The returned Session may carry a
 * null csrf token when neither a cookie nor the header supplies one, so callers must handle that.
 */
@SuppressWarnings({"javadoc", "nls"})
/**
 * A Client Authenticator interface for issuing various authentication requests
 */
public interface IClientAuthenticator {

    /**
     * Authenticates against Pod/KeyManager using authentication
     * key. This is the main entry point for the authentication process.
     * @param auth Authentication providing target paths. See {@link Auth} for details.
     * @param secret The authentication key provided for the authentication user tries to use.
     * @param userName the user name whose authentication request will be issued
     * @param csrfHeaderName The header name to use to retrieve the csrf token.
     * @return Session The session info is encapsulated inside this Object
     * @throws ClientAuthenticatorException This exception if thrown, indicates client authentication failure
     */
    public Session authenticate(Auth auth,
                                AuthenticationKey secret,
                                String userName,
                                String csrfHeaderName)
            throws ClientAuthenticatorException, IOException, InvalidKeyException,
            NoSuchAlgorithmException, SymphonyInputException, SymphonyEncryptionException, SymphonyPEMFormatException;

}

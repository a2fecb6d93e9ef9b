/*
 * Authenticates an account by challenge and response over two POSTs: the first fetches a base64
 * nonce, which is signed with HMAC-SHA256 using the shared key bytes, and the second posts the
 * base64 signature for verification. Both requests go to the key-manager root or the login root,
 * chosen by auth.isKeyManager(). The session value is taken from the first non-empty known session
 * cookie, falling back to the body message. The CSRF token is taken from the first non-empty known
 * CSRF cookie, falling back to the named header. A non-200 status or a body status other than "OK"
 * raises ClientAuthenticatorException.
 */
package com.torrotra.security.clientsdk.client;

import com.google.common.io.BaseEncoding;

import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.Response;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the symphony shared key client authentication sequence
 */
public class SharedKeyClientAuthenticator implements IClientAuthenticator {

    private static final Logger LOG = LoggerFactory.getLogger(SharedKeyClientAuthenticator.class);

    private final SymphonyClient client;

    /**
     * Path segments of the nonce request, appended to the login or key-manager root.
     */
    private final String[] authNonceTarget;

    /**
     * Path segments of the verify request; they also appear in the final failure message.
     */
    private final String[] authVerifyTarget;
    
    @Override
    public Session authenticate(Auth auth, AuthenticationKey secret, String userName, String csrfHeaderName)
            throws ClientAuthenticatorException, InvalidKeyException, NoSuchAlgorithmException {

        // Symphony client specific authentication sequence: POST for a nonce,
        // then POST the signed nonce for verification
        MultivaluedMap<String, String> formData = new MultivaluedHashMap<>();
        // The nonce request carries only the account name.
        formData.add("accountName", userName);

        String csrfToken = null;

        String path = "";
        // The verify step makes the same root choice, so both requests reach the same service.
        if (auth.isKeyManager()) {

            path = client.keyManagerPath(authNonceTarget);
        } else {

            path = client.loginPath(authNonceTarget);
        }

        Response response = client.doPostNoRetry(auth, path, formData);
        AuthGeneralResponse generalResponse;

        try {

            // DO NOT ever print out the nonce (which will be signed below)
            if (response.getStatus() != 200) {

                response.close();

                String msg = "Can not get nonce. Status: " + response.getStatus() + "; Reason: "
                        + response.getStatusInfo().getReasonPhrase();

                throw new ClientAuthenticatorException(msg);
            }

            // The entity is read inside the try block so that the finally block closes the
            // response on both success and failure.
            generalResponse = response.readEntity(AuthGeneralResponse.class);
        } finally {

            response.close();
        }

        // A 200 status is not enough: the body status must be "OK", and then its message holds the
        // base64 nonce.
        if (!"OK".equals(generalResponse.getStatus())) {

            response.close();

            throw new ClientAuthenticatorException(
                    "Can not get nonce. Status: " + generalResponse.getStatus() + "; " + generalResponse.getMessage());
        }

        // The nonce is decoded from base64 before signing; a message that is not valid base64
        // makes Guava throw IllegalArgumentException.
        byte[] signatureBytes = sign(secret.getAuthenticationKeyBytes(),
                BaseEncoding.base64().decode(generalResponse.getMessage()));

        String signature = BaseEncoding.base64().encode(signatureBytes);

        // wipe away old data
        formData.clear();

        // The form was cleared first, so the verify request carries exactly accountName and sig.
        formData.add("accountName", userName);
        formData.add("sig", signature);

        if (auth.isKeyManager()) {

            path = client.keyManagerPath(authVerifyTarget);
        } else {

            path = client.loginPath(authVerifyTarget);
        }

        response = client.doPostNoRetry(auth, path, formData);
        // Assert the response...
        String session = null;

        try {

            if (response.getStatus() == 200) {

                generalResponse = response.readEntity(AuthGeneralResponse.class);
                Map<String, NewCookie> cookies = response.getCookies();

                // Cookies are checked in array order and the first non-empty value wins, so the
                // first constant takes precedence when both are set.
                String[] csrfCookieWeCareAbout = { Auth.UPON_LOGIN_SYMPHONY_CSRF_COOKIE, Auth.UPON_LOGIN_KEYMGR_CSRF_COOKIE };

                for (String key : csrfCookieWeCareAbout) {

                    if (cookies.containsKey(key)) {

                        NewCookie nc = cookies.get(key);

                        if ((nc != null) && (nc.getValue() != null) && (nc.getValue().length() > 0)) {

                            csrfToken = nc.getValue();
                            break;
                        }
                    }
                }

                // "skey" is preferred over "kmsession"; empty cookie values are skipped.
                String[] cookiesWeCareAbout = { "skey", "kmsession" };

                for (String key : cookiesWeCareAbout) {

                    if (cookies.containsKey(key)) {

                        NewCookie nc = cookies.get(key);

                        if ((nc != null) && (nc.getValue() != null) && (nc.getValue().length() > 0)) {

                            session = nc.getValue();
                            break;
                        }
                    }
                }

                // With no usable session cookie, the verify body's message becomes the session
                // value.
                if (session == null) {

                    session = generalResponse.getMessage();
                }

                // The header is consulted only when no cookie supplied a token; an empty header is
                // ignored, so the token may stay null.
                if (csrfToken == null) {

                    String csrf = response.getHeaderString(csrfHeaderName);

                    if ((csrf != null) && (csrf.length() > 0)) {

                        csrfToken = csrf;
                    }
                }
            } else {

                response.close();

                String msg = "Shared key authentication failed. Url: " + path + "; Status: " + response.getStatus()
                        + "; Reason: " + response.getStatusInfo().getReasonPhrase();

                throw new ClientAuthenticatorException(msg);
            }
        } finally {

            response.close();
        }

        response.close();

        // The body status is checked after the 200 check, since a 200 reply can still report
        // failure.
        if (!"OK".equals(generalResponse.getStatus())) {

            throw new ClientAuthenticatorException(String.format("Shared key authentication failed %s %s %s",
                    Arrays.toString(authVerifyTarget), generalResponse.getStatus(), generalResponse.getMessage()));
        }

        // Logs only whether each value is present, never the values themselves.
        LOG.info("SESSION {} CSRF {}", session != null ? "TRUE" : "FALSE", csrfToken != null ? "TRUE" : "FALSE");

        return new Session(session, csrfToken); // Session key
    }

    /**
     * Returns the 32-byte HMAC-SHA256 tag of the payload; base64 turns it into ceil(32/3)*4 = 44
     * characters for the sig field.
     */
    private byte[] sign(byte[] key, byte[] payload) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");

        SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA256");

        mac.init(secret);

        mac.update(payload);

        return mac.doFinal();
    }

    public SharedKeyClientAuthenticator(final SymphonyClient client,
            final String[] authNonceTarget, final String[] authVerifyTarget) {

        this.client = client;

        this.authNonceTarget = authNonceTarget;
        this.authVerifyTarget = authVerifyTarget;
    }
}

/*
 * Logs a user in by proving possession of an RSA private key over two form POSTs, neither retried.
 * The first POST sends the account name to the nonce target; its JSON body must report status OK
 * and carries a Base64 nonce in its message. The nonce is decoded and signed with the key held by
 * the AuthenticationKey, and the Base64 signature is posted with the account name to the verify
 * target. Session and CSRF tokens come from that reply's cookies, with the body message and the
 * given header as fallbacks, and are returned as a Session.
 */
package com.torrotra.security.clientsdk.client;

import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import com.torrotra.security.v2.hsm.HSMUtils;

import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.Response;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

@SuppressWarnings({"javadoc", "nls"})
/**
 * RSAClientAuthenticator takes user name/RSA private key authentication
 * information and authenticates the user using the given target paths.
 */
public class RSAClientAuthenticator implements IClientAuthenticator {

    private final SymphonyClient client;
    private final String[] authNonceTarget;
    private final String[] authVerifyTarget;

    public RSAClientAuthenticator(SymphonyClient client,
                                  String[] authNonceTarget,
                                  String[] authVerifyTarget) {
        this.client = client;
        this.authNonceTarget = authNonceTarget;
        this.authVerifyTarget = authVerifyTarget;
    }

    @Override
    public Session authenticate(Auth auth,
                                        AuthenticationKey secret,
                                        String userName,
                                        String csrfHeaderName)
            throws ClientAuthenticatorException, SymphonyInputException, UnsupportedEncodingException,
            SymphonyEncryptionException, SymphonyPEMFormatException {

        MultivaluedMap<String, String> authenticationData = new MultivaluedHashMap<>();
        authenticationData.add("accountName", userName);
        String session;
        String csrfToken = null;

        AuthGeneralResponse generalResponse;

        String path = this.client.loginPath(this.authNonceTarget);
        Response response = this.client.doPostNoRetry(auth, path, authenticationData);

        String nonce;

        try {
            // Any HTTP status other than 200 fails before the body is read; the finally block
            // still closes the response.
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                String msg = "Can not get nonce. Status: " + response.getStatus() + "; Reason: " + response.getStatusInfo().getReasonPhrase();
                throw new ClientAuthenticatorException(msg);
            }

            generalResponse = response.readEntity(AuthGeneralResponse.class);
        } finally {
            response.close();
        }
        //We should check status
        if (!"OK".equals(generalResponse.getStatus())) {
            throw new ClientAuthenticatorException("Can not get nonce. Status: " + generalResponse.getStatus() + "; " +
                                                   generalResponse.getMessage());
        }
        nonce = generalResponse.getMessage();

        // The string form of the key is used here rather than getAuthenticationKeyBytes; it goes
        // through HSMUtils.unpadPEMStr and the result is handed to RSA.Sign as PEM text.
        String rsaPrivateKeyPem = HSMUtils.unpadPEMStr(secret.getAuthenticationKey());

        // The nonce is Base64-decoded and the raw bytes are signed; the signature is
        // Base64-encoded again for the form field.
        final byte[] signedNonceBytes = RSA.Sign(rsaPrivateKeyPem, Base64.getDecoder().decode(nonce), 1);
        String signedNonce = Base64.getEncoder().encodeToString(signedNonceBytes);

        // Cleared and refilled so the verify request carries exactly accountName and sig.
        authenticationData.clear();
        authenticationData.add("accountName", userName);
        authenticationData.add("sig", signedNonce);

        path = this.client.loginPath(this.authVerifyTarget);
        response = this.client.doPostNoRetry(auth, path, authenticationData);

        // Starts null so the check after the cookie loop can tell whether a cookie supplied the
        // session.
        session = null;

        try {
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                String msg = "RSA key authentication failed. Url: " + path + "; Status: " + response.getStatus() +
                             "; Reason: " + response.getStatusInfo().getReasonPhrase();
                throw new ClientAuthenticatorException(msg);
            }

            // The body is read before the response closes, because its status and message are
            // still needed after the finally block.
            generalResponse = response.readEntity(AuthGeneralResponse.class);

            Map<String, NewCookie> cookies = response.getCookies();

            // check if we have values in cookies
            String[] csrfCookieWeCareAbout = {Auth.UPON_LOGIN_SYMPHONY_CSRF_COOKIE, Auth.UPON_LOGIN_KEYMGR_CSRF_COOKIE};
            // The first listed CSRF cookie with a non-empty value wins.
            for (String key : csrfCookieWeCareAbout) {
                if (cookies.containsKey(key)) {
                    NewCookie nc = cookies.get(key);
                    if (nc != null &&
                        nc.getValue() != null &&
                        nc.getValue().length() > 0) {
                        csrfToken = nc.getValue();
                        break;
                    }
                }
            }


            String[] cookiesWeCareAbout = {"skey", "kmsession"};
            // skey is checked before kmsession, and the first non-empty one becomes the session.
            for (String key : cookiesWeCareAbout) {
                if (cookies.containsKey(key)) {
                    NewCookie nc = cookies.get(key);
                    if (nc != null &&
                        nc.getValue() != null &&
                        nc.getValue().length() > 0) {
                        session = nc.getValue();
                        break;
                    }
                }
            }

            if (session == null) {
                // no session cookie, fall back to the session returned in the response body
                session = generalResponse.getMessage();
            }

            if (csrfToken == null) {
                // no csrf cookie, fall back to the header
                String csrf = response.getHeaderString(csrfHeaderName);
                // Unlike the password flow, the header is read only when no cookie gave a CSRF
                // token, so a cookie value takes precedence over the header.
                if (csrf != null && csrf.length() > 0) {
                    csrfToken = csrf;
                }
            }

        } finally {
            response.close();
        }

        // A body status other than OK fails the login even after an HTTP 200 and after tokens were
        // gathered; the message lists the verify target path segments, the body status and the
        // body message.
        if (!"OK".equals(generalResponse.getStatus())) {
            String msg = "RSA key authentication failed: target - %s; status code - %s; reason - %s";
            throw new ClientAuthenticatorException(String.format(msg, Arrays.toString(authVerifyTarget),
                                                                 generalResponse.getStatus(), generalResponse.getMessage()));
        }

        // csrfToken may still be null when neither a cookie nor the header supplied it.
        return new Session(session, csrfToken);
    }
}

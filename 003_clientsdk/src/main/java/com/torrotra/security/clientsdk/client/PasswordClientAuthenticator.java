/*
 * Logs a user in with a password over two form POSTs through the shared client, neither retried.
 * The first POST sends the user name to the salt target and reads a Base64 salt from the JSON
 * reply. The password is then stretched with PBKDF2-SHA256 over that salt and sent,
 * Base64-encoded, with the user name to the password target. Session and CSRF tokens are picked
 * from the second reply's cookies and header and returned as a Session, and either may be null.
 * Each response is closed in a finally block.
 */
package com.torrotra.security.clientsdk.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.BaseEncoding;
import com.gs.ti.wpt.lc.security.cryptolib.PBKDF;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;

import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"javadoc", "nls"})
/**
 * PasswordClientAuthenticator takes user name/password authentication
 * information and authenticates the user using the given target paths.
 */
public class PasswordClientAuthenticator {

    private static final Logger LOG = LoggerFactory.getLogger(PasswordClientAuthenticator.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final SymphonyClient client;
    // Passed to the client's loginPath to build the URL of the salt request; authPasswordTarget
    // does the same for the password request.
    private final String[] authSaltTarget;
    private final String[] authPasswordTarget;

    public PasswordClientAuthenticator(SymphonyClient client,
                                       String[] authSaltTarget,
                                       String[] authPasswordTarget) {
        this.client = client;
        this.authSaltTarget = authSaltTarget;
        this.authPasswordTarget = authPasswordTarget;
    }

    public Session authenticate(Auth auth,
                                String password,
                                String userName,
                                String csrfHeaderName)
            throws ClientAuthenticatorException, IOException, SymphonyEncryptionException, SymphonyInputException {

        // The same map is reused for the second request, so that request carries userName plus
        // hPassword.
        MultivaluedMap<String, String> formData = new MultivaluedHashMap<>();
        formData.add("userName", userName);

        String path = this.client.loginPath(this.authSaltTarget);
        Response response = this.client.doPostNoRetry(auth, path, formData);

        String saltStr;

        try {
            LOG.debug(response.toString());

            // Any status other than 200 ends the login here, with the status code and reason
            // phrase in the exception message.
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                response.close();
                throw new ClientAuthenticatorException(String.format("Can not get salt %d %s",
                                                                     response.getStatus(),
                                                                     response.getStatusInfo().getReasonPhrase()));
            } else {
                String respStr = response.readEntity(String.class);
                JsonNode node = MAPPER.readTree(respStr);
                // findValuesAsText searches the whole JSON tree, so a salt field nested at any
                // depth is found and the first match is used; a reply with no salt field makes
                // get(0) throw IndexOutOfBoundsException.
                List<String> saltList = node.findValuesAsText("salt");
                saltStr = saltList.get(0);
            }
        } finally {
            response.close();
        }

        byte[] saltedPassword = this.generatePasswordSalt(password, saltStr);
        String saltedPasswordStr = BaseEncoding.base64().encode(saltedPassword);
        formData.add("hPassword", saltedPasswordStr);

        String session = null;
        String csrfToken = null;

        path = this.client.loginPath(this.authPasswordTarget);
        response = this.client.doPostNoRetry(auth, path, formData);

        try {
            // A 302 redirect counts as success alongside 200, so cookies set on a redirecting
            // reply are still read.
            if ((response.getStatus() != Response.Status.OK.getStatusCode()) &&
                (response.getStatus() != 302)) {

                response.close();
                throw new ClientAuthenticatorException(String.format("Password authentication failed %d %s",
                                                                     response.getStatus(),
                                                                     response.getStatusInfo().getReasonPhrase()));
            } else {
                Map<String, NewCookie> cookies = response.getCookies();

                // check if we have values in cookies
                String[] csrfCookieWeCareAbout = {Auth.UPON_LOGIN_SYMPHONY_CSRF_COOKIE, Auth.UPON_LOGIN_KEYMGR_CSRF_COOKIE};
                // The first listed cookie with a non-empty value supplies the CSRF token; if both
                // cookies are set, the symphony one listed first wins.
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
                // Same rule for the session: skey is preferred over kmsession, and if neither has
                // a value the session stays null.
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

                // now see if the values are in the header, they override what we found in the cookies
                String csrf = response.getHeaderString(csrfHeaderName);
                // A non-empty header value replaces any CSRF token found in cookies; an absent or
                // empty header leaves the cookie value in place.
                if (csrf != null && csrf.length() > 0) {
                    csrfToken = csrf;
                }
            }
        } finally {
            response.close();
        }

        // Only whether each token was found is logged, never the token values.
        LOG.debug("SESSION {} CSRF {}", session != null ? "TRUE" : "FALSE", csrfToken != null ? "TRUE" : "FALSE");
        // The Session is built even when both values are null, so a reply that set neither raises
        // no error here.
        return new Session(session, csrfToken);

    }

    // Decodes the Base64 salt and runs PBKDF2 with SHA-256 for 10000 iterations over the password
    // bytes; a salt string that is not valid Base64 makes the decoder throw
    // IllegalArgumentException.
    private byte[] generatePasswordSalt(String password,
                                        String saltStr)
            throws SymphonyEncryptionException, SymphonyInputException {
        return PBKDF.PBKDF2_SHA256(password.getBytes(), Base64.getDecoder().decode(saltStr.getBytes()), 10000);
    }

}

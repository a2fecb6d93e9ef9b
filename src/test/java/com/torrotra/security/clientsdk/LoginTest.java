package com.torrotra.security.clientsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.ti.wpt.lc.security.cryptolib.SecureLocalPersistence;
import com.torrotra.security.clientsdk.client.Auth;
import com.torrotra.security.clientsdk.client.AuthMethod;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.ClientIdentifierFilter;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.clientsdk.client.TraceIdOutboundFilter;
import com.torrotra.security.clientsdk.client.UnauthorizedException;
import com.torrotra.security.exceptions.SymphonyNativeException;
import com.torrotra.stubs.StandInServer;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.slf4j.MDC;

/**
 * Creating clients and logging in to the stand-in pod and key manager (J14 to J18).
 */
class LoginTest extends StandInTestBase {

    @Test
    void clientOfEitherKindAndFilterHeadersReachTheServer() throws Exception {
        SymphonyClient client = client("jersey-sync", new ClientIdentifierFilter("1.2", "bot-app"),
                new TraceIdOutboundFilter());
        // The trace filter reads the id from the logging MDC, so the id is set before logging in
        // and removed in finally so that later tests on this thread do not send it.
        MDC.put("X-Trace-Id", "trace-1");
        try {
            loggedIn(client);
        } finally {
            MDC.remove("X-Trace-Id");
        }
        Map<String, String> headers = server.getLastHeaders();
        assertEquals("1.2", headers.get("x-symphony-version"));
        assertEquals("bot-app", headers.get("x-symphony-clientid"));
        assertEquals("trace-1", headers.get("x-trace-id"));
        // A second client built with the other type must be of a different class, which shows the
        // type setting chooses the implementation.
        assertNotEquals(client.getClass(), client("apache-async").getClass());
    }

    @ParameterizedTest
    @ValueSource(strings = {"jersey-sync", "apache-async"})
    void passwordLoginReachesPodAndKeyManager(String type) throws Exception {
        SymphonyClient client = client(type);
        int logins = server.getLogins();
        AuthProvider provider = loggedIn(client);
        assertNotNull(provider.getSymphonyAuth().getSession());
        assertNotNull(provider.getKeyManagerAuth().getSession());
        // One password login to the pod plus one to the key manager gives two new logins.
        assertEquals(logins + 2, server.getLogins());
        assertEquals(StandInServer.RELAY_VERSION, client.getRelayVersion(provider));
    }

    @Test
    void sharedSecretLoginAndJwt() throws Exception {
        SymphonyClient client = client("jersey-sync");
        AuthProvider provider = new AuthProvider(new SecureLocalPersistence());
        provider.getSymphonyAuth().storeSecretKey(account.getSharedSecret());
        provider.getKeyManagerAuth().storeSecretKey(account.getSharedSecret());
        // Paths are set up from the stored secrets before generateAuth, and the method is then
        // switched to the JWT form of the shared secret.
        provider.initPathsBasedOnDeterminedAuth();
        provider.generateAuth(client);
        provider.getSymphonyAuth().setAuthMethod(AuthMethod.JWT_SHARED_SECRET);
        client.authIfNeeded(provider);
        assertNotNull(provider.getKeyManagerAuth().getSession());
        // A JWT is three dot-separated parts; the middle one is the Base64url payload.
        String[] jwt = provider.getSymphonyAuth().getJwtToken().split("\\.");
        assertEquals(3, jwt.length);
        // The payload must name the account by its user id, written as a quoted JSON string.
        assertTrue(new String(Base64.getUrlDecoder().decode(jwt[1])).contains("\"" + account.getUserId() + "\""));
    }

    @Test
    void rsaLoginToPod() throws Exception {
        SymphonyClient client = client("jersey-sync");
        AuthProvider provider = new AuthProvider(new SecureLocalPersistence());
        provider.getSymphonyAuth().storeRSAPrivateKey(account.getRsaKey());
        // The key manager is turned off and only pod paths are set up, so only the pod session may
        // be filled.
        provider.setAuthKeyManager(false);
        provider.initPathsBasedOnDeterminedAuthForPodOnly();
        provider.generateAuth(client);
        client.authIfNeeded(provider);
        assertNotNull(provider.getSymphonyAuth().getSession());
        assertNull(provider.getKeyManagerAuth().getSession());
    }

    @Test
    void staleSessionLogsInAgainAndWrongPasswordIsRefused() throws Exception {
        SymphonyClient client = client("jersey-sync");
        AuthProvider provider = loggedIn(client);
        String session = provider.getSymphonyAuth().getSession();
        assertTrue(provider.getSymphonyAuth().checkAuth(client));
        // The old session is still accepted right after login.
        assertEquals(200, client.checkAuth(provider, session).getStatus());

        server.expireSessions();
        assertEquals(401, client.checkAuth(provider, session).getStatus());
        int logins = server.getLogins();
        // These calls meet the expired session and must log in again on their own; together they
        // cause exactly two new logins.
        assertEquals(account.getCert(), client.getCert(provider));
        assertEquals(account.getRsaKey(), client.getPrivateRSA(provider));
        assertEquals(logins + 2, server.getLogins());
        // The pod session held by the provider has been replaced.
        assertNotEquals(session, provider.getSymphonyAuth().getSession());

        AuthProvider wrong = new AuthProvider(new SecureLocalPersistence());
        wrong.getSymphonyAuth().storePassword("wrong password");
        wrong.generateAuth(client);
        assertThrows(UnauthorizedException.class, () -> client.authIfNeeded(wrong));

        // An Auth whose secret-key fetch always throws, used to check that both shared-secret
        // methods turn that failure into UnauthorizedException.
        Auth noKey = new Auth(new SecureLocalPersistence(), "skey", "pod", Auth.AUTH_HEADER_CSRF_SYM_NAME, false) {
            @Override
            public String fetchSecretKey() throws SymphonyNativeException {
                throw new SymphonyNativeException("the key store is not there");
            }
        };
        for (AuthMethod method : List.of(AuthMethod.SHARED_SECRET, AuthMethod.JWT_SHARED_SECRET)) {
            noKey.setAuthMethod(method);
            assertThrows(UnauthorizedException.class, () -> noKey.authIfNeeded(client));
        }
    }
}

package com.torrotra.security.clientsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.Auth;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.clientsdk.client.actions.AbstractSymphonyAction;
import com.torrotra.security.clientsdk.client.actions.ActionResponse;
import com.torrotra.security.clientsdk.client.actions.InformationResponse;
import com.torrotra.security.v2.view.KeyIndex;
import com.torrotra.stubs.StandInServer;

import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Raw authenticated calls and the AbstractSymphonyAction helpers (J33): they carry the session to
 * the stand-in, a known path answers and an unknown one gives 404. Every call would get 401 (and
 * so a new login) without the session, and a pod POST 403 without the CSRF token.
 */
class RawCallsTest extends StandInTestBase {

    private static final String UNKNOWN = "no/such/path";

    /**
     * The response is closed by try-with-resources, which frees its connection. A status other
     * than 200 fails the test before the body is parsed.
     */
    private static JsonNode json(Response response) throws Exception {
        try (response) {
            assertEquals(200, response.getStatus());
            return new ObjectMapper().readTree(response.readEntity(String.class));
        }
    }

    /**
     * Reads only the status, then closes the response so the connection is freed.
     */
    private static int status(Response response) {
        try (response) {
            return response.getStatus();
        }
    }

    @Test
    void rawCallsOfEveryKind() throws Exception {
        SymphonyClient client = client("jersey-sync");
        AuthProvider provider = loggedIn(client);
        Auth pod = provider.getSymphonyAuth();
        Auth km = provider.getKeyManagerAuth();
        // A small temporary file for the upload calls, removed when the JVM exits.
        Path upload = Files.createTempFile("upload", ".bin");
        upload.toFile().deleteOnExit();
        Files.write(upload, new byte[] {1, 2, 3});
        // Baseline for the check at the end that no call led to a new login.
        int logins = server.getLogins();

        assertEquals(thread, json(client.doGet(pod, "webcontroller/thread_info", "id", thread)).get("threadId").asText());
        assertTrue(json(client.doPost(pod, "/webcontroller/certificateauthority",
                client.buildFormData("threadId", thread, "action", "signmembership"))).has("symphonySignature"));
        // The string body goes with an empty parameter map and one extra header; the next line
        // checks that the header arrived.
        assertEquals(1, json(client.doPost(pod, "/keystore/cryptoRotationInfo/multiple", "[\"" + thread + "\"]",
                new MultivaluedHashMap<>(), new MultivaluedHashMap<>(Map.of("X-Extra", "one")))).get("data").size());
        assertEquals("one", server.getLastHeaders().get("x-extra"));
        // The cast to Object selects the overload that serialises an object to JSON instead of
        // sending a string as it is.
        assertEquals(1, json(client.doPost(pod, "/keystore/wrappedContentKeys/multiple",
                (Object) Map.of("data", List.of(new KeyIndex(thread, 1L))))).get("total").asInt());
        // The same form as the buildFormData call above, encoded by hand for the URL-encoded
        // overload.
        String form = "threadId=" + URLEncoder.encode(thread, StandardCharsets.UTF_8) + "&action=signmembership";
        assertTrue(json(client.doPostUrlEncodedForm(pod, "/webcontroller/certificateauthority", form)).has("symphonySignature"));
        assertEquals(StandInServer.RELAY_VERSION, json(client.doKeyManagerGet(km, "version")).get("version").asInt());

        // List.of evaluates all nine calls before the loop begins; each response is then closed by
        // status as its 404 is checked.
        for (Response response : List.of(client.doGet(pod, UNKNOWN), client.doPost(pod, UNKNOWN, client.buildFormData("a", "1")),
                client.doPostUrlEncodedForm(pod, UNKNOWN, "a=1"), client.doPut(pod, UNKNOWN, "{}"),
                client.doDelete(pod, UNKNOWN), client.doOptions(pod, UNKNOWN), client.doFileUpload(pod, UNKNOWN, upload, "file"),
                client.doKeyManagerGet(km, UNKNOWN), client.doKeyManagerPost(km, UNKNOWN, "{}"))) {
            assertEquals(404, status(response));
        }
        // None of the calls above, including those answered 404, caused a new login.
        assertEquals(logins, server.getLogins());
    }

    @Test
    void actionHelpersCarryTheSession() throws Exception {
        SymphonyClient client = client("jersey-sync");
        AuthProvider provider = loggedIn(client);
        int logins = server.getLogins();
        // Only the inherited request helpers are used, so serverAction is never called and returns
        // null.
        AbstractSymphonyAction action = new AbstractSymphonyAction(provider, client) {
            @Override
            public ActionResponse serverAction() {
                return null;
            }
        };

        // The thread was created as not public, so the info map holds false under "public".
        assertEquals(false, action.doSymphonyGet("webcontroller/thread_info", "id", thread).getInfo().get("public"));
        MultivaluedMap<String, Object> params = new MultivaluedHashMap<>();
        params.add("certId", "0");
        params.add("rotationId", "0");
        assertTrue(action.doSymphonyGet("/keystore/wrappedAccountKeys/one", params).getInfo().containsKey("wrappedAccountKey"));
        // The TypeReference overload reads the reply into a map of lists instead of the default
        // map.
        assertTrue(action.doSymphonyGet("/keystore/v1/wrappedContentKeys/public",
                new TypeReference<Map<String, List<Object>>>() { }).getInfo().containsKey("data"));
        assertEquals(1, ((List<?>) action.doSymphonyPost("/keystore/cryptoRotationInfo/multiple", List.of(thread))
                .getInfo().get("data")).size());

        // For an unknown path the helper returns a response marked as failed, with "ERROR" as its
        // status, rather than throwing.
        InformationResponse<Map<String, Object>> unknown = action.doSymphonyGet(UNKNOWN);
        assertTrue(unknown.isFailed());
        assertEquals("ERROR", unknown.getInfo().get("status"));
        // PUT and DELETE report the 404 through the status code.
        assertEquals(404, action.doSymphonyPut(UNKNOWN, Map.of("a", 1)).getStatusCode());
        assertEquals(404, action.doSymphonyDelete(UNKNOWN).getStatusCode());
        assertEquals(logins, server.getLogins());

        // A random 32-byte key; the text contains a non-ASCII letter, so decryptMsg must decode
        // the result as UTF-8 to give back the same string.
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        byte[] encrypted = ClientCallsTest.encryptUnder("héllo".getBytes(StandardCharsets.UTF_8), key);
        // The ciphertext is handed over Base64-encoded, the form decryptMsg is given here.
        assertEquals("héllo", action.decryptMsg(new ClientCallsTest.TransportCryptoHandler(), Base64.getEncoder().encodeToString(encrypted), key));
    }

    @Test
    void rawCallThroughApacheAsync() throws Exception {
        SymphonyClient client = client("apache-async");
        Auth pod = loggedIn(client).getSymphonyAuth();
        int logins = server.getLogins();
        // The thread is not public, so the flag read through the async client is false.
        assertFalse(json(client.doGet(pod, "webcontroller/thread_info", "id", thread)).get("public").asBoolean());
        assertEquals(404, status(client.doGet(pod, UNKNOWN)));
        Path upload = Files.createTempFile("upload", ".bin");
        upload.toFile().deleteOnExit();
        // Uploading an empty file to an unknown path also comes back 404.
        assertEquals(404, status(client.doFileUpload(pod, UNKNOWN, upload, "file")));
        assertEquals(logins, server.getLogins());

        // a stale session: one new login, and the call is sent again with the new session alone
        server.expireSessions();
        // The first try meets the expired session, and the call succeeds after one new login.
        assertEquals(200, status(client.doGet(pod, "webcontroller/thread_info", "id", thread)));
        assertEquals(logins + 1, server.getLogins());
    }
}

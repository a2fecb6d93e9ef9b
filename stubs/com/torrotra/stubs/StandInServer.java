// Stand-in for the pod, its login and the key manager that the client SDK talks to over HTTP.
// None of them can be had here; this one small server serves every call the client makes, read
// off the client code, and does the real work: it keeps accounts, sessions and keys in memory,
// checks what the client proves and wraps keys for real.
package com.torrotra.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gs.ti.wpt.lc.security.cryptolib.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torrotra.security.ca.CertificateAuthority;
import com.torrotra.security.v2.CryptoAlgo;
import com.torrotra.security.v2.CryptoParams;
import com.torrotra.security.v2.clientsdk.transport.CiphertextConverter;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;
import com.torrotra.security.v2.hsm.TransportableWrappedKey;
import com.torrotra.security.v2.model.ClientCert;
import com.torrotra.security.v2.utils.CoreCryptoUtils;
import com.torrotra.security.v2.view.ClientCertView;
import com.torrotra.security.v2.view.CryptoRotationInfo;
import com.torrotra.security.v2.view.KeyIndex;
import com.torrotra.security.v2.view.WrappedContentKeyView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the pod API under /pod, the pod login under /login and the key manager (with its own
 * login) under /relay, on 127.0.0.1 at a free port. Accounts, threads and keys are added by the
 * code that starts it.
 */
public class StandInServer implements HttpHandler {

    /** Key name under which the keys of public rooms are kept (see {@link #addKey}). */
    public static final String PUBLIC_ROOMS = "public";
    /** The relay version /version reports. */
    public static final int RELAY_VERSION = 2;
    private static final int POD_ID = 1;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer http;
    private final CertificateAuthority ca = CertificateAuthority.getCA();
    private final AtomicLong nextUserId = new AtomicLong(10001);
    private final AtomicInteger logins = new AtomicInteger();
    private final Map<String, StandInAccount> accounts = new ConcurrentHashMap<>();
    private final Map<String, Boolean> threads = new ConcurrentHashMap<>();
    private final Map<String, Map<Long, ContentKey>> keys = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> nonces = new ConcurrentHashMap<>();
    private final AtomicInteger busy = new AtomicInteger();
    private volatile Map<String, String> lastHeaders = Collections.emptyMap();

    private record ContentKey(byte[] key, String mode, int version) { }

    private record Session(StandInAccount account, boolean keyManager, String csrf) { }

    private record Request(String method, String path, Map<String, String> params, String body,
                           Map<String, String> cookies, Map<String, String> headers) { }

    private record Reply(int status, Object json, List<String> cookies) {
        Reply(int status, Object json) {
            this(status, json, List.of());
        }
    }

    private StandInServer() throws Exception {
        synchronized (ca) {
            if (ca.getCert() == null) {
                String caKey = ca.generateKeys();
                ca.setCAAttributes(caKey, ca.createSelfSignedCertificate(caKey));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a stand-in on a free port of 127.0.0.1. */
    public static StandInServer start() throws Exception {
        return new StandInServer();
    }

    public void stop() {
        http.stop(0);
    }

    private String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** @return the pod API root, for SymphonyClientConfig.setSymphonyUrl */
    public String getSymphonyUrl() {
        return root() + "/pod";
    }

    /** @return the pod login root, for SymphonyClientConfig.setLoginUrl */
    public String getLoginUrl() {
        return root() + "/login";
    }

    /** @return the key manager root, for SymphonyClientConfig.setKeymanagerUrl */
    public String getKeyManagerUrl() {
        return root() + "/relay";
    }

    /** The pod's CA, which signs CSRs and membership proofs. */
    public CertificateAuthority getCA() {
        return ca;
    }

    /** Adds an account with a new RSA key, cert, salt and shared secret. */
    public StandInAccount addAccount(String name, String password) throws Exception {
        StandInAccount account = new StandInAccount(name, nextUserId.getAndIncrement(), password, ca);
        accounts.put(name, account);
        return account;
    }

    /** Adds a thread; @return its id in Base64, the name its keys are kept under */
    public String addThread(byte[] threadId, boolean isPublic) {
        String name = Base64.getEncoder().encodeToString(threadId);
        threads.put(name, isPublic);
        return name;
    }

    /**
     * Adds a content key, made now, under a name: a thread id in Base64, an entitlement id, or
     * {@link #PUBLIC_ROOMS}. Rotation 0 is sent in the 48-byte legacy form; later rotations are
     * sent encrypted with mode ("AES-GCM" or "AES-CBC") in a version 3 or 4 transport.
     *
     * @return the clear content key
     */
    public byte[] addKey(String name, long rotationId, String mode, int version) {
        byte[] key = StandInAccount.random(32);
        keys.computeIfAbsent(name, n -> new ConcurrentHashMap<>()).put(rotationId, new ContentKey(key, mode, version));
        return key.clone();
    }

    /** Makes every session stale, so the next call with one gets 401. */
    public void expireSessions() {
        sessions.clear();
    }

    /** Makes the next {@code calls} pod calls answer 503, as a busy pod does. */
    public void answerBusy(int calls) {
        busy.set(calls);
    }

    /** @return how many logins succeeded so far, pod and key manager */
    public int getLogins() {
        return logins.get();
    }

    /** @return the headers of the last request, by lower-case name */
    public Map<String, String> getLastHeaders() {
        return lastHeaders;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            String path = request.path();
            if (path.startsWith("/login/")) {
                reply = login(request, path.substring(7), false);
            } else if (path.startsWith("/relay/")) {
                reply = login(request, path.substring(7), true);
                if (reply == null) {
                    reply = keyManager(request, path.substring(7));
                }
            } else if (path.startsWith("/pod/")) {
                reply = pod(request, path.substring(5));
            } else {
                reply = null;
            }
            if (reply == null) {
                reply = error(404, "Unknown path " + path);
            }
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        byte[] body = MAPPER.writeValueAsBytes(reply.json());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        for (String cookie : reply.cookies()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        }
        exchange.sendResponseHeaders(reply.status(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        lastHeaders = headers;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Jersey sends form fields in the body; apache-async sends them as a query string.
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = headers.getOrDefault("content-type", "");
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        // Jersey sends "$Version=1;name=value", apache-async a plain "name=value". The first
        // cookie of a name counts, as on most servers.
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split("[;,]")) {
                int eq = part.indexOf('=');
                if (eq > 0 && !part.trim().startsWith("$")) {
                    cookies.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, body, cookies,
                headers);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The login calls of the pod login (keyManager false) or of the key manager; null for others. */
    private Reply login(Request request, String call, boolean keyManager) throws Exception {
        Map<String, String> p = request.params();
        switch (call) {
            case "salt": {
                StandInAccount account = accounts.get(String.valueOf(p.get("userName")));
                return account == null ? error(401, "Unknown user")
                        : new Reply(200, Map.of("salt", b64(account.salt)));
            }
            case "username_password": {
                StandInAccount account = accounts.get(String.valueOf(p.get("userName")));
                boolean ok = account != null && p.get("hPassword") != null
                        && MessageDigest.isEqual(account.passwordHash, Base64.getDecoder().decode(p.get("hPassword")));
                return ok ? newSession(account, keyManager) : error(401, "Wrong user name or password");
            }
            case "nonce": {
                StandInAccount account = accounts.get(String.valueOf(p.get("accountName")));
                if (account == null) {
                    return error(401, "Unknown account");
                }
                byte[] nonce = StandInAccount.random(32);
                nonces.put(keyManager + ":" + account.name, nonce);
                return new Reply(200, general("OK", b64(nonce)));
            }
            case "sharedkey/verify":
            case "rsa/verify": {
                StandInAccount account = accounts.get(String.valueOf(p.get("accountName")));
                byte[] nonce = account == null ? null : nonces.remove(keyManager + ":" + account.name);
                if (nonce == null || p.get("sig") == null || (keyManager && call.startsWith("rsa"))) {
                    return error(401, "No nonce to verify");
                }
                byte[] sig = Base64.getDecoder().decode(p.get("sig"));
                boolean ok;
                if (call.startsWith("rsa")) {
                    Signature verifier = Signature.getInstance("SHA256withRSA");
                    verifier.initVerify(account.loginKey);
                    verifier.update(nonce);
                    ok = verifier.verify(sig);
                } else {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec(Base64.getDecoder().decode(account.sharedSecret), "HmacSHA256"));
                    ok = MessageDigest.isEqual(mac.doFinal(nonce), sig);
                }
                return ok ? newSession(account, keyManager) : error(401, "Signature does not verify");
            }
            case "checkauth":
                return session(request, keyManager) == null ? error(401, "No valid session")
                        : new Reply(200, general("OK", "authenticated"));
            default:
                return null;
        }
    }

    private Reply newSession(StandInAccount account, boolean keyManager) {
        String token = hex(StandInAccount.random(24));
        String csrf = hex(StandInAccount.random(16));
        sessions.put(token, new Session(account, keyManager, csrf));
        logins.incrementAndGet();
        return new Reply(200, general("OK", token), keyManager
                ? List.of("kmsession=" + token, "km-anti-csrf-cookie=" + csrf)
                : List.of("skey=" + token, "anti-csrf-cookie=" + csrf));
    }

    private Session session(Request request, boolean keyManager) {
        Session session = sessions.get(String.valueOf(request.cookies().get(keyManager ? "kmsession" : "skey")));
        return session != null && session.keyManager() == keyManager ? session : null;
    }

    private Reply keyManager(Request request, String call) throws Exception {
        Session session = session(request, true);
        if (session == null) {
            return error(401, "No valid key manager session");
        }
        StandInAccount account = session.account();
        switch (call) {
            case "keys/me":
                return new Reply(200, Map.of("privateKey", account.rsaKey));
            case "version":
                return new Reply(200, Map.of("version", RELAY_VERSION));
            case "keys/entityKey":
                return new Reply(200, Map.of("entityKey", b64(account.entityKey)));
            case "keys/entityKeyV2": {
                long rotationId = Long.parseLong(request.params().get("rotationId"));
                return new Reply(200, Map.of("key", b64(encrypt(account.entityKey, account, rotationId, "AES-GCM", 3))));
            }
            default:
                return null;
        }
    }

    private Reply pod(Request request, String call) throws Exception {
        Session session = session(request, false);
        if (session == null) {
            return error(401, "No valid session");
        }
        if (busy.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return error(503, "Busy");
        }
        if ("POST".equals(request.method())
                && !session.csrf().equals(request.headers().get("x-symphony-csrf-token"))) {
            return error(403, "CSRF token does not match");
        }
        StandInAccount account = session.account();
        Map<String, String> p = request.params();
        switch (call) {
            case "keystore/wrappedContentKeys/one":
            case "keystore/v1/wrappedContentKeys/entitlementKey": {
                String name = call.endsWith("one") ? p.get("threadId") : p.get("entitlementId");
                byte[] wrapped = wrapContentKey(account, String.valueOf(name), Long.parseLong(p.get("rotationId")));
                return wrapped == null ? error(404, "No such key") : new Reply(200, Map.of("wrappedContentKey", b64(wrapped)));
            }
            case "keystore/wrappedAccountKeys/one": {
                long rotationId = Long.parseLong(p.get("rotationId"));
                return !account.hasAccountKey(rotationId) ? error(404, "No such account key")
                        : new Reply(200, Map.of("wrappedAccountKey", b64(account.wrappedAccountKey(rotationId))));
            }
            case "keystore/wrappedContentKeys/multiple":
                return new Reply(200, wrappedContentKeys(account, request.body()));
            case "keystore/cryptoRotationInfo/multiple":
                return new Reply(200, Map.of("data", rotationInfos(MAPPER.readTree(request.body()))));
            case "keystore/clientCerts/one": {
                if (account.cert == null) {
                    return error(404, "No cert");
                }
                byte[] wrappedRsaKey = encrypt(account.rsaKey.getBytes(StandardCharsets.UTF_8), account, 0, "AES-GCM", 3);
                ClientCert cert = new ClientCert(account.userId, 0, 1, account.cert.getBytes(StandardCharsets.UTF_8),
                        wrappedRsaKey);
                return new Reply(200, Map.of("data", new ClientCertView(cert)));
            }
            case "keystore/v1/wrappedContentKeys/public": {
                List<Map<String, Object>> data = new ArrayList<>();
                for (Long rotationId : keys.getOrDefault(PUBLIC_ROOMS, Map.of()).keySet()) {
                    data.add(Map.of("rotationId", rotationId,
                            "wrappedContentKey", b64(wrapContentKey(account, PUBLIC_ROOMS, rotationId))));
                }
                return new Reply(200, Map.of("data", data));
            }
            case "webcontroller/certificateauthority":
                if ("sign".equals(p.get("action"))) {
                    String cert = ca.Sign(p.get("csr"));
                    account.setCert(cert);
                    return new Reply(200, Map.of("certificate", cert));
                } else if ("signmembership".equals(p.get("action")) && threads.containsKey(String.valueOf(p.get("threadId")))) {
                    return new Reply(200, Map.of("symphonySignature",
                            ca.signSymphonyMembershipProof(account.userId, p.get("threadId"))));
                }
                return error(400, "Unknown action or thread");
            case "webcontroller/thread_info": {
                Boolean isPublic = threads.get(String.valueOf(p.get("id")));
                return isPublic == null ? error(404, "No such thread") : new Reply(200,
                        Map.of("threadId", p.get("id"), "threadType", isPublic ? "ROOM" : "IM", "public", isPublic));
            }
            case "login/idm/tokens":
                return new Reply(200, Map.of("access_token", jwt(account)));
            default:
                return null;
        }
    }

    /** The reply of wrappedContentKeys/multiple, one view per key asked for. */
    private Map<String, Object> wrappedContentKeys(StandInAccount account, String body) throws Exception {
        List<WrappedContentKeyView> views = new ArrayList<>();
        for (JsonNode node : MAPPER.readTree(body).get("data")) {
            KeyIndex index = MAPPER.treeToValue(node, KeyIndex.class);
            byte[] wrapped = wrapContentKey(account, index.getThreadId(), index.getRotationId());
            WrappedContentKeyView view = new WrappedContentKeyView(account.userId, index,
                    wrapped == null ? "Key not found" : null);
            if (wrapped != null) {
                view.setWrappedContentKey(b64(wrapped));
            }
            views.add(view);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", views);
        reply.put("total", views.size());
        reply.put("offset", 0);
        return reply;
    }

    private List<Map<String, Object>> rotationInfos(JsonNode streamIds) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonNode streamId : streamIds) {
            Map<Long, ContentKey> rotations = keys.get(streamId.asText());
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("streamId", streamId.asText());
            if (rotations == null) {
                entry.put("errorResponse", "No such stream");
            } else {
                long accepted = Collections.max(rotations.keySet());
                entry.put("cryptoRotationInfo", new CryptoRotationInfo(accepted, accepted + 1,
                        CryptoRotationInfo.DEFAULT_RETIRED_ROTATION));
            }
            data.add(entry);
        }
        return data;
    }

    /** The content key wrapped for the account, or null if the server lacks it. */
    private byte[] wrapContentKey(StandInAccount account, String name, long rotationId) throws Exception {
        ContentKey key = keys.getOrDefault(name, Map.of()).get(rotationId);
        if (key == null) {
            return null;
        }
        if (rotationId == 0) {
            byte[] iv = StandInAccount.random(TransportableWrappedKey.IV_LENGTH);
            return new TransportableWrappedKey(iv, AES.EncryptCBC(key.key(), account.accountKey(0), iv)).getBytes();
        }
        return encrypt(key.key(), account, rotationId, key.mode(), key.version());
    }

    /** Encrypts under the account key of the rotation into a version 3 or 4 transport. */
    private static byte[] encrypt(byte[] plaintext, StandInAccount account, long rotationId, String mode, int version)
            throws Exception {
        CryptoParams params = CryptoParams.builder().cryptoAlgo(new CryptoAlgo(mode)).rotationId(rotationId)
                .tenantId(POD_ID).build();
        CiphertextTransportV4 transport = CoreCryptoUtils.encrypt(plaintext, account.accountKeySpec(rotationId), params);
        return version == 3 ? CiphertextConverter.toV3bytesFromV4(transport) : transport.getRawData();
    }

    /** A JWT for the account, signed by the pod's CA. */
    private String jwt(StandInAccount account) throws Exception {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String input = url.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(MAPPER.writeValueAsBytes(Map.of("sub", String.valueOf(account.userId),
                "iat", System.currentTimeMillis() / 1000)));
        return input + "." + url.encodeToString(Base64.getDecoder().decode(ca.sign(input)));
    }

    private static Map<String, String> general(String status, String message) {
        return Map.of("status", status, "message", message);
    }

    private static Reply error(int status, String message) {
        return new Reply(status, general("ERROR", message));
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}

/*
 * Tests the SymphonyClient calls other than login and plain key retrieval against the
 * StandInServer, using the inherited server, account, thread id and keys. One client is built and
 * logged in before the tests, and most tests share it and its provider; tests that need a clean
 * cache or another transport build a new client. The server's threads and keys grow as tests add
 * them, so each test uses its own stream names or rotations. Wrapped keys are unwrapped with the
 * account key of the matching rotation through TransportCryptoHandler, which is the only
 * key-material decryption path the tests need.
 */
package com.torrotra.security.clientsdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gs.ti.wpt.lc.security.cryptolib.AES;
import com.gs.ti.wpt.lc.security.cryptolib.Cert;
import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.gs.ti.wpt.lc.security.cryptolib.SecureLocalPersistence;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.PublicRoomContentKeyCache;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.clientsdk.client.SymphonyClientConfig;
import com.torrotra.security.clientsdk.core.ClientKeyRetrieverHandler;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.signature.RelaySignature;
import com.torrotra.security.utils.Converter;
import com.torrotra.security.v2.CryptoAlgo;
import com.torrotra.security.v2.CryptoParams;
import com.torrotra.security.v2.clientsdk.transport.CiphertextFactory;
import com.torrotra.security.v2.clientsdk.transport.ICiphertextTransport;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;
import com.torrotra.security.v2.exceptions.KeyNotFoundException;
import com.torrotra.security.v2.helper.IClientCryptoHandler;
import com.torrotra.security.v2.helper.KeyIdentifier;
import com.torrotra.security.v2.utils.CoreCryptoUtils;
import com.torrotra.stubs.StandInServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client calls beyond login and key retrieval, against the stand-in (J23 to J32).
 */
class ClientCallsTest extends StandInTestBase {

    /**
     * Logged in once for the class and shared by every test that needs no clean client-side state.
     */
    private static SymphonyClient client;
    private static AuthProvider provider;

    /**
     * The caller's crypto handler: reads the transport with the library's CiphertextFactory and
     * decrypts with the cryptolib. Only decryption with key material is needed here.
     */
    static class TransportCryptoHandler implements IClientCryptoHandler {
        @Override
        public byte[] decryptMsg(byte[] encryptedMsg, byte[] key) throws SymphonyEncryptionException,
                SymphonyInputException, InvalidDataException, CiphertextTransportIsEmptyException,
                CiphertextTransportVersionException {
            ICiphertextTransport t = CiphertextFactory.getTransport(encryptedMsg);
            // Encryption mode 0 is taken as GCM, which needs the transport's auth data and tag as
            // well as the IV; any other mode is decrypted as CBC with the IV only.
            return t.getEncryptionMode() == 0 ? AES.DecryptGCM(t.getCiphertext(), t.getAuthData(), key, t.getIV(), t.getTag())
                    : AES.DecryptCBC(t.getCiphertext(), key, t.getIV());
        }

        @Override
        public String decryptMsg(byte[] encryptedMsg, String podId) {
            // This and the other unused handler methods throw, so a client that took one of those
            // paths would fail the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] encryptMsgWithRotationIdZero(byte[] content, byte[] podCert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] encryptMsg(byte[] content, KeyIdentifier keyIdentifier, byte[] encryptionTypes) {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] encryptMsg(byte[] content, KeyIdentifier keyIdentifier, byte[] encryptionTypes, byte symmetricAlgo) {
            throw new UnsupportedOperationException();
        }
    }

    @BeforeAll
    static void logIn() throws Exception {
        // "jersey-sync" names the transport the helper builds the client with.
        client = client("jersey-sync");
        provider = loggedIn(client);
    }

    private static KeyIdentifier key(byte[] streamId, long rotationId) {
        // Identifies a key by stream, the test account's user id and the rotation.
        return new KeyIdentifier(streamId, account.getUserId(), rotationId);
    }

    /** A key wrapped under the account key of the rotation, unwrapped the caller's way. */
    private static byte[] unwrap(byte[] wrapped, long rotationId) throws Exception {
        return new TransportCryptoHandler().decryptMsg(wrapped, account.accountKey(rotationId));
    }

    private static PublicKey caKey() throws Exception {
        // The CA's public key, taken from the server CA's PEM certificate, verifies membership
        // signatures and issued certificates.
        return Converter.getCertificateFromPem(server.getCA().getCert()).getPublicKey();
    }

    @Test
    void streamKeyIsFetchedOnceThenServedFromThePersister() throws Exception {
        SecureLocalPersistence persister = new SecureLocalPersistence();
        ClientKeyRetrieverHandler handler = new ClientKeyRetrieverHandler(client, persister);
        handler.init(provider, persister, false);
        KeyIdentifier keyId = key(THREAD_ID, 1);
        // The client returns the key as Base64, so the expected value is key1, rotation 1's key,
        // in Base64.
        String b64 = Base64.getEncoder().encodeToString(key1);

        assertEquals(b64, client.streamKeyB64(provider, persister, handler, keyId));
        // The key is persisted as its Base64 text under the identifier's buffer id.
        assertEquals(b64, new String(persister.retrieve(keyId.buildBufId())));
        // no handler: the second call must not go to the servers
        assertEquals(b64, client.streamKeyB64(provider, persister, null, keyId));
    }

    @Test
    void purgeRemovesBothPersistedClientKeyEntries() throws Exception {
        SecureLocalPersistence persister = new SecureLocalPersistence();
        // Two fixed ids, each given some bytes; the purge must clear both.
        byte[][] ids = {{59, 16, 120, 107, 38, 32, 48, 36}, {11, 10, 11, 14, 11, 14, 14, 15}};
        for (byte[] id : ids) {
            persister.persist(id, "PEM".getBytes());
        }
        new ClientKeyRetrieverHandler(client, persister).forceSecurePurgeClientKey();
        for (byte[] id : ids) {
            assertNull(persister.retrieve(id));
        }
    }

    @Test
    void entityKeyPlainAndUnwrappedByTheCallersHandler() throws Exception {
        TransportCryptoHandler handler = new TransportCryptoHandler();
        // The field is named entitKey; with no handler the entity key comes back as it is.
        assertArrayEquals(account.getEntityKey(), client.entityKey(provider).entitKey);
        // Wrapped under the account key of rotation 0 by default, or of the rotation given;
        // unwrapping rotation 2's wrapping with rotation 1's key fails with IOException.
        assertArrayEquals(account.getEntityKey(), client.entityKey(provider, handler, account.accountKey(0)).entitKey);
        assertArrayEquals(account.getEntityKey(), client.entityKey(provider, handler, account.accountKey(2), 2).entitKey);
        assertThrows(IOException.class, () -> client.entityKey(provider, handler, account.accountKey(1), 2));
    }

    @Test
    void membershipSignatureVerifiesWithTheCACert() throws Exception {
        String signature = client.signMembershipForRelay(provider, key(THREAD_ID, 1));
        // The signed text is the user id and thread joined by a colon.
        assertTrue(new RelaySignature(null, caKey()).verify(account.getUserId() + ":" + thread, signature));
        // A thread the server does not know is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> client.signMembershipForRelay(provider, key("no-such-thread".getBytes(), 1)));
    }

    @Test
    void isPublicFromThreadInfoOrFromTheKeyIdentifier() throws Exception {
        // The second argument makes the thread public.
        server.addThread("public-room".getBytes(), true);
        assertTrue(client.isPublic(provider, key("public-room".getBytes(), 1)));
        assertFalse(client.isPublic(provider, key(THREAD_ID, 1)));
        KeyIdentifier unknown = key("no-such-thread".getBytes(), 1);
        assertThrows(IOException.class, () -> client.isPublic(provider, unknown));
        // Once the identifier itself is marked public, an unknown thread no longer throws, so the
        // flag is answered without the failing server lookup.
        unknown.setIsPublic(true);
        assertTrue(client.isPublic(provider, unknown));
    }

    @Test
    void rotationIdIsFetchedOncePerClient() throws Exception {
        // A new client has no cached rotation id for the stream.
        SymphonyClient fresh = client("jersey-sync");
        String stream = server.addThread("rotating-thread".getBytes(), false);
        server.addKey(stream, 1, "AES-GCM", 3);
        assertEquals(1, fresh.getRotationId(provider, stream));
        server.addKey(stream, 5, "AES-GCM", 3);
        // The first answer is cached per client: after rotation 5 is added this client still says
        // 1, while a new client asks the server and gets 5.
        assertEquals(1, fresh.getRotationId(provider, stream));
        assertEquals(5, client("jersey-sync").getRotationId(provider, stream));
        // A stream the server does not know ends in SymphonyEncryptionException.
        assertThrows(SymphonyEncryptionException.class, () -> fresh.getRotationId(provider, "no-such-stream"));
    }

    @Test
    void messageOnTheWireVersionIsOneAboveTheRelayVersion() throws Exception {
        assertEquals(StandInServer.RELAY_VERSION + 1, client.getMessageOnTheWireVersion(provider));
    }

    @Test
    void directKeyCalls() throws Exception {
        String rsaKey = account.getRsaKey();
        // The CSR is built over the account's RSA key; the signed certificate must verify under
        // the CA key and be what getCert returns afterwards.
        String cert = client.csrRequest(provider,
                Cert.createCSR(Cert.createSelfSigned(rsaKey, 2, "US", "Stand-in", "Pod Client", 0, 365), rsaKey));
        Converter.getCertificateFromPem(cert).verify(caKey());
        assertEquals(cert, client.getCert(provider));

        // The account key comes back RSA-wrapped, so the account's RSA private key decrypts it; an
        // unknown rotation such as 99 gives null.
        assertArrayEquals(account.accountKey(0), RSA.Decrypt(rsaKey, client.wrappedAccountKey(provider, 0, 0), 0));
        assertNull(client.wrappedAccountKey(provider, 0, 99));

        assertArrayEquals(key1, unwrap(client.wrappedContentKey(provider, key(THREAD_ID, 1), null), 1));
        assertArrayEquals(key2, unwrap(client.fetchWrappedContentKey(provider, key(THREAD_ID, 2), null), 2));
        // For a missing rotation, wrappedContentKey returns null while fetchWrappedContentKey
        // throws KeyNotFoundException.
        assertNull(client.wrappedContentKey(provider, key(THREAD_ID, 7), null));
        assertThrows(KeyNotFoundException.class, () -> client.fetchWrappedContentKey(provider, key(THREAD_ID, 7), null));

        // An entitlement key is stored like a stream key under its own id and comes back wrapped
        // under the rotation-1 account key.
        byte[] entitlementKey = server.addKey("entitlement-1", 1, "AES-GCM", 4);
        assertArrayEquals(entitlementKey, unwrap(client.wrappedEntitlementKey(provider, "entitlement-1", 1), 1));
    }

    @Test
    void privateKeyFromAnUnreachableKeyManagerIsAnIOException() throws Exception {
        SymphonyClientConfig config = config();
        // Binding port 0 gets a free loopback port, and closing the socket leaves nothing
        // listening there, so the key-manager call gets its connection refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            config.setKeymanagerUrl("http://127.0.0.1:" + closed.getLocalPort() + "/relay");
        }
        SymphonyClient unreachable = client("apache-async", config);
        assertThrows(IOException.class, () -> unreachable.getPrivateRSA(passwordProvider(unreachable)));
    }

    @Test
    void publicRoomKeysByRotationAndLatestWithinTheTtl() throws Exception {
        // Public-room rotations 1 and 3 exist and 2 does not, with GCM and CBC so both handler
        // paths are used.
        byte[] one = server.addKey(StandInServer.PUBLIC_ROOMS, 1, "AES-GCM", 3);
        byte[] three = server.addKey(StandInServer.PUBLIC_ROOMS, 3, "AES-CBC", 4);
        // The last argument lets a fetched latest key be reused for about one second, as the wait
        // below shows.
        PublicRoomContentKeyCache cache = new PublicRoomContentKeyCache(provider, client, 1);

        assertArrayEquals(one, unwrap(cache.retrieveWrappedContentKey(1L), 1));
        assertThrows(KeyNotFoundException.class, () -> cache.retrieveWrappedContentKey(2L));
        PublicRoomContentKeyCache.WrappedPublicContentKeyWithRotationId latest = cache.retrieveLatestWrappedContentKey();
        assertEquals(3L, latest.getRotationId());
        assertArrayEquals(three, unwrap(latest.getKey(), 3));

        server.addKey(StandInServer.PUBLIC_ROOMS, 4, "AES-GCM", 3);
        // Rotation 4 already exists, but the latest key fetched before is still returned.
        assertEquals(3L, cache.retrieveLatestWrappedContentKey().getRotationId());
        Thread.sleep(1100);
        // After more than a second the cached latest key has expired and the next call finds
        // rotation 4.
        assertEquals(4L, cache.retrieveLatestWrappedContentKey().getRotationId());
    }

    /** The plaintext encrypted with AES-GCM under the key, as the library's transport. */
    static byte[] encryptUnder(byte[] plaintext, byte[] key) throws Exception {
        CryptoParams params = CryptoParams.builder().cryptoAlgo(new CryptoAlgo("AES-GCM")).rotationId(5L).tenantId(1).build();
        // The key is given directly, so the rotation and tenant ids in the params play no part in
        // choosing the key for decryption.
        return CoreCryptoUtils.encrypt(plaintext, new SecretKeySpec(key, "AES"), params).getRawData();
    }

    @Test
    void blockDecryptThroughTheCallersHandler() throws Exception {
        // A random 32-byte AES key made only for this test.
        byte[] streamKey = new byte[32];
        new SecureRandom().nextBytes(streamKey);
        byte[] block = "a block of message text".getBytes();
        // The block must come back unchanged after encryption and the client's decrypt through the
        // caller's handler.
        assertArrayEquals(block, client.blockDecrypt(new TransportCryptoHandler(), encryptUnder(block, streamKey), streamKey));
    }
}

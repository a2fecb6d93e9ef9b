package com.torrotra.security.clientsdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.gs.ti.wpt.lc.security.cryptolib.SecureLocalPersistence;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.clientsdk.client.SymphonyClientConfig;
import com.torrotra.security.clientsdk.core.ClientKeyRetrieverException;
import com.torrotra.security.clientsdk.core.ClientKeyRetrieverHandler;
import com.torrotra.security.utils.Converter;
import com.torrotra.security.v2.helper.KeyIdentifier;
import com.torrotra.security.v2.view.KeyIndex;
import com.torrotra.stubs.StandInAccount;

import java.security.SecureRandom;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Fetching and unwrapping content keys from the stand-in with ClientKeyRetrieverHandler (J19 to
 * J22).
 */
class KeyRetrieverTest extends StandInTestBase {

    /**
     * Builds the identifier of the shared thread's key for the logged-in account at the given
     * rotation; fresh instances are built for each lookup, so the map lookups below rely on value
     * equality.
     */
    private static KeyIdentifier key(long rotationId) {
        return new KeyIdentifier(THREAD_ID, account.getUserId(), rotationId);
    }

    /**
     * The same persister goes to the constructor and to init. The handler must report false from
     * init before any test fetches keys.
     */
    private static ClientKeyRetrieverHandler initHandler(SymphonyClient client, AuthProvider provider) throws Exception {
        SecureLocalPersistence persister = new SecureLocalPersistence();
        ClientKeyRetrieverHandler handler = new ClientKeyRetrieverHandler(client, persister);
        assertFalse(handler.init(provider, persister, false));
        return handler;
    }

    @ParameterizedTest
    @ValueSource(strings = {"jersey-sync", "apache-async"})
    void initThenUnwrapKeysOfEveryRotation(String type) throws Exception {
        SymphonyClient client = client(type);
        AuthProvider provider = loggedIn(client);
        ClientKeyRetrieverHandler handler = initHandler(client, provider);

        // Rotation 0 comes through the single-key path, and rotations 1 and 2 through the list
        // path.
        assertArrayEquals(key0, handler.getKey(provider, key(0)));
        // key(1) is asked for twice, yet the map holds two entries, because equal identifiers
        // collapse into one key.
        Map<KeyIdentifier, byte[]> keys = handler.getKeys(provider, List.of(key(1), key(2), key(1)));
        assertEquals(2, keys.size());
        assertArrayEquals(key1, keys.get(key(1)));
        assertArrayEquals(key2, keys.get(key(2)));
        // The no-retry path must give the same bytes as the retrying path for rotation 2.
        assertArrayEquals(key2, handler.getKeyWithoutRetries(provider, key(2)));
        assertThrows(ClientKeyRetrieverException.class, () -> handler.getKey(provider,
                new KeyIdentifier("no-such-thread".getBytes(), account.getUserId(), 1L)));
    }

    @Test
    void initWithoutKeyManagerLoginFails() throws Exception {
        SymphonyClient client = client("jersey-sync");
        AuthProvider provider = new AuthProvider(new SecureLocalPersistence());
        // Only the key manager password is wrong, so init has to fail while logging in to the key
        // manager.
        provider.getKeyManagerAuth().storePassword("wrong password");
        provider.generateAuth(client);
        SecureLocalPersistence persister = new SecureLocalPersistence();
        assertThrows(ClientKeyRetrieverException.class,
                () -> new ClientKeyRetrieverHandler(client, persister).init(provider, persister, false));
    }

    @Test
    void setClientKeyRegistersACertSignedByThePodCA() throws Exception {
        // A second account is used so that registering a client key here does not change the
        // wrapping of the shared account's keys that the other tests unwrap.
        StandInAccount other = server.addAccount("bot-with-own-key", PASSWORD);
        SymphonyClient client = client("jersey-sync");
        AuthProvider provider = passwordProvider(client);
        provider.getSymphonyAuth().setAccountName(other.getName());
        provider.getKeyManagerAuth().setAccountName(other.getName());
        client.authIfNeeded(provider);
        SecureLocalPersistence persister = new SecureLocalPersistence();
        ClientKeyRetrieverHandler handler = new ClientKeyRetrieverHandler(client, persister);
        // With no key given, setClientKey must throw before anything is stored.
        assertThrows(ClientKeyRetrieverException.class, () -> handler.setClientKey(provider, null));

        // A fresh 2048-bit RSA key is made from a 32-byte random seed, so every run registers a
        // new key.
        String rsaKey = RSA.GenerateKey(new SecureRandom().generateSeed(32), 2048);
        handler.setClientKey(provider, rsaKey);
        // setClientKey has stored the certificate the pod returned in the persister under this
        // fixed tag, and it is read back here.
        String cert = new String(persister.retrieve(new byte[] {11, 10, 11, 14, 11, 14, 14, 15}));
        assertEquals(other.getCert(), cert);
        Converter.getCertificateFromPem(cert)
                .verify(Converter.getCertificateFromPem(server.getCA().getCert()).getPublicKey());
        // The private key handed in is stored as well, under a second fixed tag.
        assertEquals(rsaKey, new String(persister.retrieve(new byte[] {59, 16, 120, 107, 38, 32, 48, 36})));
        // account keys now come wrapped to the new key, which init (after setClientKey) keeps
        handler.init(provider, persister, false);
        // The shared thread's rotation-0 key is now unwrapped for the other account through its
        // new key.
        assertArrayEquals(key0, handler.getKey(provider, new KeyIdentifier(THREAD_ID, other.getUserId(), 0L)));
        // Registering again, even with the same key, must fail once a key is in place.
        assertThrows(ClientKeyRetrieverException.class, () -> handler.setClientKey(provider, rsaKey));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jersey-sync", "apache-async"})
    void batchSkipsDuplicateAndMissingKey(String type) throws Exception {
        SymphonyClient client = client(type);
        AuthProvider provider = loggedIn(client);
        ClientKeyRetrieverHandler handler = initHandler(client, provider);
        KeyIndex one = new KeyIndex(thread, 1L);
        KeyIndex two = new KeyIndex(thread, 2L);

        Map<KeyIndex, byte[]> keys = handler.getKeysBatch(provider, List.of(one, two, one, new KeyIndex(thread, 7L)));
        // The result holds only the two rotations that exist, and each appears once.
        assertEquals(Set.of(one, two), keys.keySet());
        assertArrayEquals(key1, keys.get(one));
        assertArrayEquals(key2, keys.get(two));
    }

    /** With one connection a route, each 503 must free its connection for the next try. */
    @Test
    void busyPodIsAskedAgainOnAFreedConnection() throws Exception {
        SymphonyClientConfig config = config();
        // With one connection per route, any response left unclosed blocks every later request to
        // the pod.
        config.setMaxPerRoute(1);
        SymphonyClient client = client("jersey-sync", config);
        AuthProvider provider = loggedIn(client);
        ClientKeyRetrieverHandler handler = initHandler(client, provider);
        KeyIndex one = new KeyIndex(thread, 1L);
        // A first batch call before the timed part checks that plain use does not hold the only
        // connection.
        handler.getKeysBatch(provider, List.of(one));
        // A held connection would make the next request wait for the pool indefinitely; the
        // preemptive timeout turns that hang into a failure after 30 seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            for (Callable<Object> call : List.<Callable<Object>>of(() -> handler.getKeysBatch(provider, List.of(one)).get(one),
                    () -> client.getCert(provider), () -> client.wrappedAccountKey(provider, 0, 0),
                    () -> client.wrappedContentKey(provider, key(1), null), () -> client.wrappedEntitlementKey(provider, thread, 1))) {
                server.answerBusy(2);
                assertNotNull(call.call());
            }
        });
    }
}

package com.torrotra.security.clientsdk;

import com.gs.ti.wpt.lc.security.cryptolib.SecureLocalPersistence;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.clientsdk.client.SymphonyClientConfig;
import com.torrotra.security.clientsdk.client.impl.SymphonyClientFactory;
import com.torrotra.stubs.StandInAccount;
import com.torrotra.stubs.StandInServer;

import jakarta.ws.rs.client.ClientRequestFilter;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts one stand-in pod / key manager for all client SDK tests, with one account and one thread,
 * and builds clients and auth providers against it.
 */
public abstract class StandInTestBase {

    protected static final String PASSWORD = "correct horse battery";
    protected static final byte[] THREAD_ID = "thread-of-the-bot".getBytes();

    protected static StandInServer server;
    protected static StandInAccount account;
    /** THREAD_ID in Base64, the name its keys are kept under. */
    protected static String thread;
    /** The thread's content keys: rotation 0, rotation 1 (GCM, V3 transport), rotation 2 (CBC, V4). */
    protected static byte[] key0;
    protected static byte[] key1;
    protected static byte[] key2;

    @BeforeAll
    static synchronized void startStandIn() throws Exception {
        if (server == null) {
            server = StandInServer.start();
            account = server.addAccount("bot", PASSWORD);
            thread = server.addThread(THREAD_ID, false);
            key0 = server.addKey(thread, 0, "AES-CBC", 0);
            key1 = server.addKey(thread, 1, "AES-GCM", 3);
            key2 = server.addKey(thread, 2, "AES-CBC", 4);
        }
    }

    protected static SymphonyClientConfig config() {
        SymphonyClientConfig config = new SymphonyClientConfig();
        config.setAcountName(account.getName());
        config.setSymphonyUrl(server.getSymphonyUrl());
        config.setLoginUrl(server.getLoginUrl());
        config.setKeymanagerUrl(server.getKeyManagerUrl());
        return config;
    }

    /** A client of the kind given: "jersey-sync" or "apache-async". */
    protected static SymphonyClient client(String type, ClientRequestFilter... filters) {
        return client(type, config(), filters);
    }

    protected static SymphonyClient client(String type, SymphonyClientConfig config, ClientRequestFilter... filters) {
        System.setProperty("symphony.client.type", type);
        try {
            return new SymphonyClientFactory().getClient(filters, config);
        } finally {
            System.clearProperty("symphony.client.type");
        }
    }

    /** An auth provider holding the account's password for pod and key manager, paths generated. */
    protected static AuthProvider passwordProvider(SymphonyClient client) throws Exception {
        AuthProvider provider = new AuthProvider(new SecureLocalPersistence());
        provider.getSymphonyAuth().storePassword(PASSWORD);
        provider.getKeyManagerAuth().storePassword(PASSWORD);
        provider.generateAuth(client);
        return provider;
    }

    /** A password provider already logged in to pod and key manager. */
    protected static AuthProvider loggedIn(SymphonyClient client) throws Exception {
        AuthProvider provider = passwordProvider(client);
        client.authIfNeeded(provider);
        return provider;
    }
}

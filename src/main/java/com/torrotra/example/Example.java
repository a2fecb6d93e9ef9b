/*
 * Runs the whole client flow end to end against a StandInServer and prints what it sees. The
 * server is started first and seeded with an account and a rotation-1 key for one thread. A
 * SymphonyClient is then built from the server's three URLs and logged in to both the pod and the
 * key manager through an AuthProvider. The same SecureLocalPersistence backs both the AuthProvider
 * and the key handler. The key that comes back is compared with the one the server made, and the
 * example then asks the server's CA for a signed certificate.
 */
package com.torrotra.example;

import com.gs.ti.wpt.lc.security.cryptolib.Cert;
import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.gs.ti.wpt.lc.security.cryptolib.SecureLocalPersistence;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.clientsdk.client.SymphonyClientConfig;
import com.torrotra.security.clientsdk.client.impl.SymphonyClientFactory;
import com.torrotra.security.clientsdk.core.ClientKeyRetrieverHandler;
import com.torrotra.security.utils.Converter;
import com.torrotra.security.v2.helper.KeyIdentifier;
import com.torrotra.stubs.StandInAccount;
import com.torrotra.stubs.StandInServer;

import jakarta.ws.rs.client.ClientRequestFilter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

/**
 * Logs a client in to the stand-in pod and key manager, fetches and unwraps a content key, and has
 * a CSR signed by the pod's CA.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start();
        // The finally block stops the server even when a login or key call throws, so a failed run
        // does not leave it listening.
        try {
            StandInAccount account = server.addAccount("example-bot", "example password");
            byte[] threadId = "example-thread".getBytes(StandardCharsets.UTF_8);
            // The rotation id 1 given here must match the rotation in the KeyIdentifier used to
            // fetch the key, or the comparison below cannot succeed.
            byte[] serverKey = server.addKey(server.addThread(threadId, false), 1, "AES-GCM", 4);

            SymphonyClientConfig config = new SymphonyClientConfig();
            config.setAcountName(account.getName());
            config.setSymphonyUrl(server.getSymphonyUrl());
            config.setLoginUrl(server.getLoginUrl());
            config.setKeymanagerUrl(server.getKeyManagerUrl());
            SymphonyClient client = new SymphonyClientFactory().getClient(new ClientRequestFilter[0], config);

            SecureLocalPersistence persistence = new SecureLocalPersistence();
            AuthProvider auth = new AuthProvider(persistence);
            // Both logins use the same password the account was created with; the passwords must
            // be stored before generateAuth runs.
            auth.getSymphonyAuth().storePassword("example password");
            auth.getKeyManagerAuth().storePassword("example password");
            auth.generateAuth(client);
            // generateAuth prepares the auth for this client, and authIfNeeded then performs the
            // logins.
            client.authIfNeeded(auth);
            System.out.println("Logged in to pod and key manager as " + account.getName()
                    + " (user " + account.getUserId() + ")");

            ClientKeyRetrieverHandler handler = new ClientKeyRetrieverHandler(client, persistence);
            handler.init(auth, persistence, false);
            byte[] contentKey = handler.getKey(auth, new KeyIdentifier(threadId, account.getUserId(), 1L));
            // Arrays.equals compares contents, so this shows whether the unwrapped key is byte for
            // byte the key the server generated.
            System.out.println("Content key of rotation 1: " + Base64.getEncoder().encodeToString(contentKey)
                    + (Arrays.equals(contentKey, serverKey) ? " (the server's)" : " (NOT the server's)"));

            String rsaKey = RSA.GenerateKey(new SecureRandom().generateSeed(32), 2048);
            // The CSR is made from a self-signed certificate over the same key, so the signed
            // certificate carries this client's public key.
            String csr = Cert.createCSR(Cert.createSelfSigned(rsaKey, 1, "US", "Example", "Pod Client", 0, 365), rsaKey);
            X509Certificate cert = Converter.getCertificateFromPem(client.csrRequest(auth, csr));
            System.out.println("CSR signed: subject " + cert.getSubjectX500Principal() + ", issuer "
                    + cert.getIssuerX500Principal());
            // The client is closed inside the try, before the server stops.
            client.close();
        } finally {
            server.stop();
        }
    }
}

// Stand-in for the pod, its login and the key manager that the client SDK talks to: one account
// held by StandInServer. Written for this project from the client code; nothing here is a real
// server.
package com.torrotra.stubs;

import com.gs.ti.wpt.lc.security.cryptolib.Cert;
import com.gs.ti.wpt.lc.security.cryptolib.PBKDF;
import com.gs.ti.wpt.lc.security.cryptolib.RSA;
import com.torrotra.security.ca.CertificateAuthority;
import com.torrotra.security.utils.Converter;
import com.torrotra.security.v2.CryptoAlgo;
import com.torrotra.security.v2.CryptoParams;
import com.torrotra.security.v2.utils.CoreCryptoUtils;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.SecretKeySpec;

/**
 * An account of the stand-in: its credentials, its RSA key and cert, and its account keys per
 * rotation. The key of rotation 0 is made with the account, later ones on first use; all are kept.
 */
public class StandInAccount {

    private static final SecureRandom RANDOM = new SecureRandom();

    final String name;
    final long userId;
    final byte[] salt = random(16);
    final byte[] passwordHash;
    final String sharedSecret = Base64.getEncoder().encodeToString(random(32));
    final String rsaKey;
    final PublicKey loginKey;
    final byte[] entityKey = random(32);
    private final Map<Long, byte[]> accountKeys = new ConcurrentHashMap<>();
    volatile PublicKey currentKey;
    volatile String cert;

    StandInAccount(String name, long userId, String password, CertificateAuthority ca) throws Exception {
        this.name = name;
        this.userId = userId;
        this.passwordHash = PBKDF.PBKDF2_SHA256(password.getBytes(), salt, 10000);
        this.rsaKey = RSA.GenerateKey(random(64), 2048);
        // The account's first cert is its own key's CSR signed by the pod's CA.
        String selfSigned = Cert.createSelfSigned(rsaKey, 1, "US", "Stand-in", "Pod Client", 0, 365);
        setCert(ca.Sign(Cert.createCSR(selfSigned, rsaKey)));
        this.loginKey = currentKey;
        accountKey(0);
    }

    /** Makes a signed cert the account's cert; its key becomes the one account keys are wrapped to. */
    void setCert(String cert) throws Exception {
        this.currentKey = Converter.getCertificateFromPem(cert).getPublicKey();
        this.cert = cert;
    }

    /** @return the account key of the rotation, made now if the account has none yet */
    public byte[] accountKey(long rotationId) {
        return accountKeys.computeIfAbsent(rotationId, r -> random(32));
    }

    boolean hasAccountKey(long rotationId) {
        return accountKeys.containsKey(rotationId);
    }

    /** The account key, RSA PKCS#1 v1.5 encrypted to the account's current key. */
    byte[] wrappedAccountKey(long rotationId) throws Exception {
        CryptoParams params = CryptoParams.builder().cryptoAlgo(new CryptoAlgo("RSA")).build();
        return CoreCryptoUtils.encrypt(accountKey(rotationId), currentKey, params).getCiphertext();
    }

    SecretKeySpec accountKeySpec(long rotationId) {
        return new SecretKeySpec(accountKey(rotationId), "AES");
    }

    public String getName() {
        return name;
    }

    public long getUserId() {
        return userId;
    }

    /** @return the shared secret, Base64, as the client stores it */
    public String getSharedSecret() {
        return sharedSecret;
    }

    /** @return the PEM of the account's RSA key pair */
    public String getRsaKey() {
        return rsaKey;
    }

    public byte[] getEntityKey() {
        return entityKey.clone();
    }

    /** @return the PEM of the account's current cert */
    public String getCert() {
        return cert;
    }

    static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}

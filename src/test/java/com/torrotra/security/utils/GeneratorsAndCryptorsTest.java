/*
 * Runs each generator and cryptor check twice, once with the classes of the com.torrotra.security
 * tree and once with their v2 twins, calling methods by name through Twins.call. trees supplies
 * the five classes in a fixed order, and each test declares only the leading ones it needs. The
 * checks cover salts, fake salts, RSA key pairs, room keys, shared keys, the JCE check and RSA
 * string encryption against a PEM private key.
 */
package com.torrotra.security.utils;

import static com.torrotra.security.utils.Twins.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotra.security.exceptions.SymphonyEncryptionException;

import java.io.StringWriter;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.stream.Stream;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * J8: CryptoGenerator, SharedKeyGenerator, JCEVerification, AsymmetricCryptor and
 * CAsymmetricCryptor, each test run on the 002 class and on its 004 twin.
 */
class GeneratorsAndCryptorsTest {

    /**
     * Column order matters: CryptoGenerator, SharedKeyGenerator, JCEVerification,
     * AsymmetricCryptor, CAsymmetricCryptor; a test with fewer parameters takes the first ones.
     */
    static Stream<Arguments> trees() {
        return Stream.of(
                Arguments.of(CryptoGenerator.class, com.torrotra.security.SharedKeyGenerator.class,
                        JCEVerification.class, AsymmetricCryptor.class, CAsymmetricCryptor.class),
                Arguments.of(com.torrotra.security.v2.utils.CryptoGenerator.class,
                        com.torrotra.security.v2.SharedKeyGenerator.class,
                        com.torrotra.security.v2.utils.JCEVerification.class,
                        com.torrotra.security.v2.utils.AsymmetricCryptor.class,
                        com.torrotra.security.v2.utils.CAsymmetricCryptor.class));
    }

    @ParameterizedTest
    @MethodSource("trees")
    void cryptoGeneratorSaltsKeysAndRoomKey(Class<?> gen) throws Throwable {
        String salt = (String) call(gen, "generateBase64Salt");
        // A salt is 16 random bytes, so its Base64 text is 24 characters ending in ==.
        assertEquals(16, Base64.getDecoder().decode(salt).length);
        assertTrue((Boolean) call(gen, "validateBase64Salt", salt));
        assertNotEquals(salt, call(gen, "generateBase64Salt"));
        // Dropping the first 4 characters leaves 20, which decode to 13 bytes, so the validator
        // must check the decoded length; the % string fails because it is not Base64 at all.
        assertFalse((Boolean) call(gen, "validateBase64Salt", salt.substring(4)));
        assertFalse((Boolean) call(gen, "validateBase64Salt", "%%%%%%%%%%%%%%%%%%%%%%%%"));

        // The fake salt is fixed per user name and looks like a real one
        String fake = (String) call(gen, "generateFakeBase64Salt", "alice");
        assertEquals(fake, call(gen, "generateFakeBase64Salt", "alice"));
        assertNotEquals(fake, call(gen, "generateFakeBase64Salt", "bob"));
        assertTrue((Boolean) call(gen, "validateBase64Salt", fake));

        KeyPair keys = (KeyPair) call(gen, "generateKeyPair");
        // The default key size is 2048 bits, and a request for 1024 is refused with
        // IllegalArgumentException.
        assertEquals(2048, ((RSAPublicKey) keys.getPublic()).getModulus().bitLength());
        assertThrows(IllegalArgumentException.class, () -> call(gen, "generateKeyPair", 1024));
        // The room key is Base64 text of 32 bytes.
        assertEquals(32, Base64.getDecoder().decode((String) call(gen, "generateRoomKey")).length);
    }

    @ParameterizedTest
    @MethodSource("trees")
    void sharedKeysAndJcePolicy(Class<?> gen, Class<?> shared, Class<?> jce) throws Throwable {
        // SharedKeyGenerator needs a public no-argument constructor; each call draws fresh bytes,
        // so a later string differs from the encoding of the earlier bytes.
        Object generator = shared.getConstructor().newInstance();
        byte[] one = (byte[]) call(generator, "generateBytes");
        assertEquals(32, one.length);
        assertNotEquals(Base64.getEncoder().encodeToString(one), call(generator, "generateString"));
        assertEquals(32, Base64.getDecoder().decode((String) call(generator, "generateString")).length);
        // verify must return true in the JVM running the tests.
        assertTrue((Boolean) call(jce, "verify"));
    }

    @ParameterizedTest
    @MethodSource("trees")
    void rsaStringEncryptionAndDecryption(Class<?> gen, Class<?> shared, Class<?> jce, Class<?> asym,
            Class<?> casym) throws Throwable {
        KeyPair keys = (KeyPair) call(gen, "generateKeyPair");
        String pem = pem(keys);
        // Encryption takes the PublicKey object and returns text, while decryption takes the
        // private key as PEM text.
        String enc = (String) call(asym, "encryptWithPublicKey", "secret text", keys.getPublic());
        assertEquals("secret text", call(asym, "decryptWithPrivateKey", enc, pem));
        // Both cryptors must read the same ciphertext and PEM, so they share one format.
        assertEquals("secret text", call(casym, "decryptWithPrivateKey", enc, pem));
        String otherPem = pem((KeyPair) call(gen, "generateKeyPair"));
        // A private key from another pair must fail as SymphonyEncryptionException in both
        // cryptors.
        assertThrows(SymphonyEncryptionException.class, () -> call(asym, "decryptWithPrivateKey", enc, otherPem));
        assertThrows(SymphonyEncryptionException.class, () -> call(casym, "decryptWithPrivateKey", enc, otherPem));
    }

    /**
     * Writes the pair's private key as PEM; the writer is closed before the text is read because
     * JcaPEMWriter buffers its output and flushes it on close.
     */
    private static String pem(KeyPair keys) throws Exception {
        StringWriter w = new StringWriter();
        try (JcaPEMWriter pw = new JcaPEMWriter(w)) {
            pw.writeObject(keys.getPrivate());
        }
        return w.toString();
    }
}

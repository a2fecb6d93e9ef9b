/*
 * Checks that RelaySignature produces standard SHA256withRSA signatures, and that its byte and
 * Base64 string verify methods accept good signatures and reject altered data or a mismatched key.
 */
package com.torrotra.security.signature;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotra.security.exceptions.SymphonySignatureException;
import com.torrotra.security.utils.CryptoGenerator;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** J6: RelaySignature signs with SHA256withRSA and verifies bytes and Base64 strings. */
class RelaySignatureTest {

    @Test
    void signsAndVerifiesBytesAndStrings() throws Exception {
        KeyPair keys = CryptoGenerator.generateKeyPair();
        RelaySignature relay = new RelaySignature(keys.getPrivate(), keys.getPublic());
        byte[] data = "payload".getBytes(StandardCharsets.UTF_8);
        byte[] sig = relay.sign(data);
        // An independent JCE verifier confirms the algorithm, so the signature is usable outside
        // RelaySignature.
        Signature jce = Signature.getInstance("SHA256withRSA");
        jce.initVerify(keys.getPublic());
        jce.update(data);
        assertTrue(jce.verify(sig));
        assertTrue(relay.verify(data, sig));
        assertTrue(relay.verify("payload", Base64.getEncoder().encodeToString(relay.sign("payload"))));
        // Changing one letter of the text must give false, not an exception.
        assertFalse(relay.verify("payloaD", Base64.getEncoder().encodeToString(sig)));
        // A public key from another pair gives false rather than throwing.
        assertFalse(new RelaySignature(keys.getPrivate(), CryptoGenerator.generateKeyPair().getPublic())
                .verify(data, sig));
        // The constructor accepts a null private key, which fails only when sign runs, as
        // SymphonySignatureException.
        assertThrows(SymphonySignatureException.class, () -> new RelaySignature(null, keys.getPublic()).sign(data));
    }
}

/*
 * Pins the behaviour of HSM helper classes that exist in both the com.torrotra.security and
 * com.torrotra.security.v2 trees. Each parameterized test gets one class per run and drives it
 * through Twins.call with method names as strings, so one set of assertions covers both twins. The
 * checks cover label formats and label classifiers, PEM padding, rotation index validation, the
 * report bean and its map form, key manager status defaults, and mode lookup by alias. The tests
 * share no state.
 */
package com.torrotra.security.hsm;

import static com.torrotra.security.utils.Twins.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotra.security.v2.HSMMode;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** J10: HSM naming, PEM padding, rotation indexes, reports and key manager status, in 002 and 004. */
class HsmSupportTest {

    /**
     * Runs once per naming class; method names are looked up by string at run time, so renaming a
     * method in either twin fails here rather than at compile time.
     */
    @ParameterizedTest
    @ValueSource(classes = {HSMNamingUtils.class, com.torrotra.security.v2.hsm.HSMNamingUtils.class})
    void namingLabelsAndClassifiers(Class<?> n) throws Throwable {
        assertEquals("mk-3", call(n, "buildMasterKeyLabel", 3L));
        // The thread id bytes {1, 2, 3} appear as their Base64 form AQID, followed by a colon and
        // the rotation id.
        assertEquals("AQID:7", call(n, "buildPrivateStreamCKLabel", new byte[] {1, 2, 3}, 7L));
        assertEquals("5:2", call(n, "buildPublicStreamCKLabel", 5, 2L));
        assertEquals("7:1", call(n, "buildAKLabel", 7L, 1L));
        assertEquals("mgmtRSA.prk", call(n, "buildKeyManagerPrivateKeyLabel"));
        assertEquals("mgmtRSA.key", call(n, "buildKeyManagerPrivateKeyLabeForLuna"));
        assertEquals("mgmtRSA-new.cert", call(n, "buildNewKeyManagerCertLabel"));
        // A pod id of 4 puts "for Pod 4" into the common name, while pod 0 gives plain KeyManager;
        // only the start is checked, so anything after O= may vary.
        assertTrue(((String) call(n, "buildKeyManagerCertSubjectName", 4)).startsWith("CN=KeyManager for Pod 4, O="));
        assertTrue(((String) call(n, "buildKeyManagerCertSubjectName", 0)).startsWith("CN=KeyManager, O="));
        String cek = (String) call(n, "buildPrivateContentExportKeyLabel", 5L, 9L);
        assertEquals("content-export-key-5-9.prk", cek);
        String alias = (String) call(n, "buildPrivateContentExportKeyAlias", 5L, 9L);

        // Each of these counts as a key and so also as an object; the content export key label
        // built above is among them.
        for (String key : List.of("MK-12", "mgmtAES", "mgmtRSA.key", "issuing-ca.prk", "entity", cek)) {
            assertTrue((Boolean) call(n, "isSymphonyKey", key), key);
            assertTrue((Boolean) call(n, "isSymphonyObject", key), key);
        }
        // Certificates, public keys and trusted CA entries are objects but not keys.
        for (String object : List.of("mgmtRSA.cert", "issuing-ca.pub", "trusted-ca", "trusted-ca.cert")) {
            assertFalse((Boolean) call(n, "isSymphonyKey", object), object);
            assertTrue((Boolean) call(n, "isSymphonyObject", object), object);
        }
        // Neither keys nor objects: case and suffix matter, so a lower-case mk- label with .prk,
        // the -new private key, the content export alias and a bare prefix with no number are all
        // rejected.
        for (String other : List.of("mk-12.prk", "mgmtRSA-new.prk", alias, "mk-")) {
            assertFalse((Boolean) call(n, "isSymphonyObject", other), other);
        }
        // A null name gives false instead of throwing.
        assertFalse((Boolean) call(n, "isSymphonyObject", (Object) null));
        // MongoDB names use an underscore where the HSM label has a dot, so mgmtRSA.prk itself
        // does not match, nor does the content export key label.
        assertTrue((Boolean) call(n, "isMongoDBSymphonyKeyName", "mgmtRSA_prk"));
        assertTrue((Boolean) call(n, "isMongoDBSymphonyKeyName", "issuing-ca_key"));
        assertFalse((Boolean) call(n, "isMongoDBSymphonyKeyName", "mgmtRSA.prk"));
        assertFalse((Boolean) call(n, "isMongoDBSymphonyKeyName", cek));
        // The number after MK- is read as a long; a non-numeric rest throws
        // IllegalArgumentException, and because assertThrows accepts subclasses, a
        // NumberFormatException also passes.
        assertEquals(42L, call(n, "getRotationIdFromMasterKey", "MK-42"));
        assertThrows(IllegalArgumentException.class, () -> call(n, "getRotationIdFromMasterKey", "mk-x"));
    }

    @ParameterizedTest
    @ValueSource(classes = {HSMUtils.class, com.torrotra.security.v2.hsm.HSMUtils.class})
    void pemPaddingRoundTrip(Class<?> u) throws Throwable {
        // The PEM text is 57 characters (27 for the header line, 5 for the body, 25 for the
        // footer, each with its newline) and pads to 64; unpadding must give back every character,
        // trailing newline included.
        String pem = "-----BEGIN PUBLIC KEY-----\nMIIB\n-----END PUBLIC KEY-----\n";
        String padded = (String) call(u, "padPEMStr", pem);
        assertEquals(64, padded.length());
        assertEquals(pem, call(u, "unpadPEMStr", padded));
        // A 16-character string needs no padding and comes back unchanged.
        assertEquals("0123456789abcdef", call(u, "padPEMStr", "0123456789abcdef"));
    }

    @ParameterizedTest
    @ValueSource(classes = {BaseBootstrap.class, com.torrotra.security.v2.hsm.BaseBootstrap.class})
    void rotationIndexes(Class<?> b) throws Throwable {
        // Equal indexes are valid; a second index below the first, or a negative first index, is
        // not.
        assertTrue((Boolean) call(b, "validateRotationIndexes", 3, 3));
        assertFalse((Boolean) call(b, "validateRotationIndexes", 3, 2));
        assertFalse((Boolean) call(b, "validateRotationIndexes", -1, 0));
    }

    @ParameterizedTest
    @ValueSource(classes = {BaseHSMReport.class, com.torrotra.security.v2.hsm.BaseHSMReport.class})
    void reportMapAndFingerprints(Class<?> r) throws Throwable {
        // Reports need a public no-argument constructor; a fresh one has zero objects and an
        // empty, not null, fingerprint map.
        Object report = r.getConstructor().newInstance();
        assertEquals(0, call(report, "getNumberOfObjects"));
        assertEquals(Map.of(), call(report, "getKeyFingerprints"));
        Map<String, String> prints = new TreeMap<>(Map.of("mk-1", "ab"));
        // Each setter returns the report, so every call runs on the value the previous call
        // returned.
        call(call(call(report, "setMode", "SoftHSM"), "setNumberOfObjects", 12), "setKeyFingerprints", prints);
        assertEquals("SoftHSM", call(report, "getMode"));
        assertEquals(12, call(report, "getNumberOfObjects"));
        Map<?, ?> map = (Map<?, ?>) call(report, "toMap");
        // toMap must iterate its keys in alphabetical order, since List.copyOf keeps that order,
        // and it renders numbers as strings, so 12 becomes "12".
        assertEquals(List.of("keyFingerprints", "mode", "numberOfObjects"), List.copyOf(map.keySet()));
        assertEquals("12", map.get("numberOfObjects"));
        ((Map<?, ?>) call(report, "getKeyFingerprints")).clear();
        // Clearing the map handed out by the getter must leave the report's fingerprints equal to
        // the map that was set.
        assertEquals(prints, call(report, "getKeyFingerprints"));
    }

    @ParameterizedTest
    @ValueSource(classes = {com.torrotra.security.KeyManagerStatusProperties.class,
            com.torrotra.security.v2.KeyManagerStatusProperties.class})
    void keyManagerStatusDefaults(Class<?> k) throws Throwable {
        // Defaults in both twins: a registration interval of 300, a first delay of half that and a
        // time to live of twice that.
        assertEquals(300L, call(k, "getRegistrationInterval"));
        assertEquals(150L, call(k, "getRegistrationInitialDelay"));
        assertEquals(600L, call(k, "getRegistrationTTL"));
    }

    @Test
    void hsmModeFromAlias() {
        // Aliases match exactly and are case-sensitive: LunaHSM_6 is HSM, SoftHSM is SSM, KMS is
        // KMS, and lower-case softhsm is rejected.
        assertEquals(HSMMode.HSM, HSMMode.fromAlias("LunaHSM_6"));
        assertEquals(HSMMode.SSM, HSMMode.fromAlias("SoftHSM"));
        assertEquals(HSMMode.KMS, HSMMode.fromAlias("KMS"));
        assertThrows(IllegalArgumentException.class, () -> HSMMode.fromAlias("softhsm"));
    }
}

/*
 * Tests the bcrypt password hashing of both ServerHash classes with one test body. Each class is
 * built through its no-argument constructor and its methods are called by name, so one set of
 * assertions covers both.
 */
package com.torrotra.security.hash;

import static com.torrotra.security.utils.Twins.call;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** J9: ServerHash bcrypt hash and verify, in 002 and 004. */
class ServerHashTest {

    @ParameterizedTest
    @ValueSource(classes = {ServerHash.class, com.torrotra.security.v2.hash.ServerHash.class})
    void hashesAndVerifies(Class<?> type) throws Throwable {
        // Each class is built through its public no-argument constructor.
        Object hash = type.getConstructor().newInstance();
        String stored = (String) call(hash, "hashPassword", "client-hash");
        // "$2a$" is the prefix of a bcrypt hash string.
        assertTrue(stored.startsWith("$2a$"));
        // Hashing the same input twice gives different strings, because bcrypt adds a new random
        // salt each time.
        assertNotEquals(stored, call(hash, "hashPassword", "client-hash"));
        assertTrue((Boolean) call(hash, "verifyPassword", "client-hash", stored));
        // A change in the case of one letter must fail to verify.
        assertFalse((Boolean) call(hash, "verifyPassword", "client-hasH", stored));
        // A null password or a null stored hash must return false instead of throwing.
        assertFalse((Boolean) call(hash, "verifyPassword", null, stored));
        assertFalse((Boolean) call(hash, "verifyPassword", "client-hash", null));
    }
}

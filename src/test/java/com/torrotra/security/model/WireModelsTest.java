/*
 * Finds the concrete model classes by listing compiled class files, builds a sample JSON for each
 * from what Jackson can deserialize, reads it into the class, and writes it back. It then checks
 * that every sample value survives and that a second round trip gives identical JSON. sample and
 * bean recurse over types with a shared counter, so each scalar in one sample gets its own value
 * and a dropped or swapped field shows up. Failures are collected per class and reported together.
 * The other tests check views built by hand from models, the Jackson forms of rotation and pod
 * info, and equals, hashCode and toString on unset or related objects.
 */
package com.torrotra.security.model;

import static com.torrotra.security.utils.Twins.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

import com.torrotra.security.v2.clientsdk.transport.CiphertextConverter;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;
import com.torrotra.security.v2.exception.WrappedKeyException;
import com.torrotra.security.v2.model.WrappedAccountKeyAndKeyInfoV2;
import com.torrotra.security.v2.model.WrappedContentKeyAndKeyInfoV2;
import com.torrotra.security.v2.model.metadata.KDFVersion;
import com.torrotra.security.v2.view.WrappedAccountKeyView;
import com.torrotra.security.v2.view.WrappedContentKeyView;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * J11: every request, response, view and model class of 002 and 004, and 001's generated models,
 * filled from a sample JSON, written and read back with Jackson: each field given must come out
 * with the same value, and a second round trip must give the same JSON.
 */
class WireModelsTest {

    /**
     * One mapper with default settings serves every check, so dates are written as epoch numbers
     * and byte arrays as Base64.
     */
    private static final ObjectMapper M = new ObjectMapper();
    private static final JsonNodeFactory F = JsonNodeFactory.instance;
    /**
     * Each package is looked up as a directory under the code source root of
     * WrapAccountKeyForLocalPodRequest, so every one, the generated com.torrotra.crypto.gen.model
     * included, must be compiled to that same location; a missing directory makes Files.list throw
     * and the whole test fail.
     */
    private static final List<String> PACKAGES = List.of("com.torrotra.security.request",
            "com.torrotra.security.response", "com.torrotra.security.view", "com.torrotra.security.model",
            "com.torrotra.security.model.metadata", "com.torrotra.security.v2.request",
            "com.torrotra.security.v2.response", "com.torrotra.security.v2.view", "com.torrotra.security.v2.model",
            "com.torrotra.security.v2.model.metadata", "com.torrotra.crypto.gen.model");
    /**
     * Built in code and only written out, never read with Jackson: no creator Jackson can use (or,
     * for CryptoMaterial, an unmodifiable key list; for 002 DerivedAccountKeyInfo, a getter named
     * getDerivedAccountKeyIdentifer with no matching field).
     */
    private static final Set<String> NOT_READ = Set.of("security.model.AESWrappedAccountKeyAndKeyInfo",
            "security.model.AESWrappedContentKeyAndKeyInfo", "security.model.CachedEntity",
            "security.model.ClientCert", "security.model.CryptoMaterial", "security.model.KeyRotationInfo",
            "security.model.WrappedKeyAndKeyId", "security.model.metadata.ContentKeyDerivationRequest",
            "security.model.metadata.DerivedAccountKeyInfo", "security.view.RevocationInfo",
            "security.view.ReWrappedKeyView", "security.v2.model.AESWrappedAccountKey",
            "security.v2.model.AESWrappedAccountKeyAndKeyInfo", "security.v2.model.AESWrappedContentKeyAndKeyInfo",
            "security.v2.model.AESWrappedEntityKey", "security.v2.model.CachedEntity", "security.v2.model.ClientCert",
            "security.v2.model.CryptoMaterial", "security.v2.model.KeyRotationInfo",
            "security.v2.model.RotationIdInfoList", "security.v2.model.ThreadRotationIdInfo",
            "security.v2.model.WrappedKeyAndKeyId", "security.v2.model.metadata.AESWrappedAccountKeyIdentifier",
            "security.v2.view.ReWrappedKeyView");
    /** Setters that take an input under a second name for a field written under another one. */
    private static final Set<String> INPUT_ALIASES = Set.of("KeyManagerResponse.status",
            "ReWrapContentKeyFromForeignPodRequest.keyString");

    /**
     * Raised on every sample call, containers included, and never reset, so values differ between
     * fields and between classes; containment is checked only within one round trip, so class
     * order does not change results.
     */
    private int counter;

    @Test
    void allWireModelsRoundTripThroughJson() throws Exception {
        List<String> failures = new ArrayList<>();
        List<Class<?>> classes = classes();
        // Guards against a wrong root or empty directories, which would otherwise let the loop
        // pass with nothing checked.
        assertTrue(classes.size() > 100, "classes found: " + classes.size());
        for (Class<?> c : classes) {
            // Catching Throwable keeps one class's assertion error from stopping the loop, so a
            // single run lists every class that loses data.
            try {
                roundTrip(c);
            } catch (Throwable e) {
                failures.add(c.getName() + ": " + e);
            }
        }
        if (!failures.isEmpty()) {
            fail(failures.size() + " classes lose data:\n" + String.join("\n", failures));
        }
    }

    @Test
    void viewsBuiltFromModels() throws Throwable {
        // The certificate bytes come out in clientCert as the same text, while the RSA key bytes
        // {1, 2, 3} come out as Base64 AQID; both model twins must give this JSON.
        byte[] pem = "-----BEGIN CERTIFICATE-----".getBytes();
        JsonNode certJson = M.readTree("{\"userId\":5,\"certId\":6,\"version\":2,"
                + "\"clientCert\":\"-----BEGIN CERTIFICATE-----\",\"wrappedRSAKey\":\"AQID\"}");
        assertEquals(certJson, tree(new com.torrotra.security.view.ClientCertView(
                new ClientCert(5L, 6L, 2, pem, new byte[] {1, 2, 3}))));
        assertEquals(certJson, tree(new com.torrotra.security.v2.view.ClientCertView(
                new com.torrotra.security.v2.model.ClientCert(5L, 6L, 2, pem, new byte[] {1, 2, 3}))));

        // V2 models carry a packaged ciphertext; the views give it as V3 Base64
        byte[] wrapped = new byte[48];
        // Random content is enough because only the ciphertext recovered after the view's
        // conversion is compared.
        new SecureRandom().nextBytes(wrapped);
        CiphertextTransportV4 ct = CiphertextConverter.toV4FromPackagedBytes(wrapped);
        // The key id {9} shows as Base64 CQ==, the kdf version byte passes through, and the
        // content view reports version 1.
        WrappedContentKeyView content = new WrappedContentKeyView(
                new WrappedContentKeyAndKeyInfoV2(5L, 3L, "stream", new byte[] {9}, ct, (byte) 1));
        assertEquals(List.of(5L, 3L, "stream", "CQ==", (byte) 1, 1), List.of(content.getUserId(),
                content.getRotationId(), content.getThreadId(), content.getKeyId(), content.getKdfVersion(),
                content.getVersion()));
        // Parsing the view's wrapped key string back must give the same ciphertext bytes as the
        // packaged input.
        assertArrayEquals(ct.getCiphertext(),
                CiphertextConverter.toV4FromPackagedString(content.getWrappedContentKey()).getCiphertext());
        WrappedAccountKeyView account = new WrappedAccountKeyView(
                new WrappedAccountKeyAndKeyInfoV2(5L, 3L, new byte[] {9}, ct, (byte) 0));
        assertEquals(List.of(5L, 3L, "CQ==", (byte) 0), List.of(account.getUserId(), account.getRotationId(),
                account.getKeyId(), account.getKdfVersion()));
        // Both views render the same ciphertext identically, so account and content keys share one
        // string format.
        assertEquals(content.getWrappedContentKey(), account.getWrappedAccountKey());

        // Rotation info keeps its derived sets out of the JSON
        for (Object info : List.of(new com.torrotra.security.view.CryptoRotationInfo(10L, 3L, 5L),
                new com.torrotra.security.v2.view.CryptoRotationInfo(10L, 3L, 5L))) {
            // With accepted id 10 and range 3, the accepted set runs from 10 - 3 + 1 = 8 up to 10;
            // id 5 is retired and 6 is not, and only the three constructor values reach the JSON.
            assertEquals(Set.of(8L, 9L, 10L), call(info, "getAcceptedRotationIds"));
            assertEquals(List.of(true, false), List.of(call(info, "isRetired", 5L), call(info, "isRetired", 6L)));
            assertEquals(M.readTree("{\"acceptedRotationId\":10,\"acceptedRotationRange\":3,"
                    + "\"retiredRotationId\":5}"), tree(info));
        }

        // Pod info is a map that reads back its rotation values
        for (Class<?> c : List.of(com.torrotra.security.view.PodInfoView.class,
                com.torrotra.security.v2.view.PodInfoView.class)) {
            // Reading the JSON must keep podId apart and group the other three values into the key
            // rotation info, which writes back with just those three.
            Object view = M.readValue("{\"podId\":7,\"currentRotationId\":4,\"currentRotationStarted\":"
                    + "1700000000000,\"rotationPeriod\":30}", c);
            assertEquals(7, call(view, "getPodId"));
            assertEquals(M.readTree("{\"currentRotationId\":4,\"currentRotationStarted\":1700000000000,"
                    + "\"rotationPeriod\":30}"), tree(call(view, "getKeyRotationInfo")));
        }
        // Byte 1 maps to the AES-CMAC counter mode version, and an unknown byte such as 2 throws
        // WrappedKeyException instead of returning a value.
        assertEquals(KDFVersion.NIST_800_108_AES_CMAC_COUNTERMODE, KDFVersion.getKDFVersion((byte) 1));
        assertThrows(WrappedKeyException.class, () -> KDFVersion.getKDFVersion((byte) 2));
    }

    /** Equal models hash alike (in a set they are one), unset fields hash and print without throwing. */
    @Test
    void equalModelsHashAlikeAndUnsetFieldsDoNotThrow() throws Exception {
        // Four objects make a set of two only if each pair is equal: the two StreamInfo values
        // differ just in their fourth argument, so that argument must not take part in equals and
        // hashCode, and the two requests with the same fields must be equal.
        assertEquals(2, new HashSet<>(List.of(new com.torrotra.security.data.StreamInfo("s", true, false, 1, false),
                new com.torrotra.security.data.StreamInfo("s", true, false, 2, false),
                new com.torrotra.security.request.UserCertSigningForLocalPodRequest(1L, "csr"),
                new com.torrotra.security.request.UserCertSigningForLocalPodRequest(1L, "csr"))).size());
        assertEquals(2, new HashSet<>(List.of(new com.torrotra.security.v2.data.StreamInfo("s", true, false, 1, false),
                new com.torrotra.security.v2.data.StreamInfo("s", true, false, 2, false),
                new com.torrotra.security.v2.request.UserCertSigningForLocalPodRequest(1L, "csr"),
                new com.torrotra.security.v2.request.UserCertSigningForLocalPodRequest(1L, "csr"))).size());

        // a base account key id and its AES-wrapped subclass: equal both ways or neither
        Object base = new com.torrotra.security.model.metadata.DerivedAccountKeyIdentifier(1, 2, 3);
        Object wrapped = new com.torrotra.security.model.metadata.AESWrappedAccountKeyIdentifier(1, 2, 3, 4);
        assertEquals(wrapped.equals(base), base.equals(wrapped));
        base = new com.torrotra.security.v2.model.metadata.DerivedAccountKeyIdentifier(1, 2);
        wrapped = new com.torrotra.security.v2.model.metadata.AESWrappedAccountKeyIdentifier(1, 2);
        assertEquals(wrapped.equals(base), base.equals(wrapped));

        // Default-constructed requests leave fields null, and hashCode must cope with that without
        // a NullPointerException; the same holds for a content key built with null arguments.
        new com.torrotra.security.request.WrapAccountKeyForLocalPodRequest().hashCode();
        new com.torrotra.security.request.WrapUserKeyAndAccountKeyLocalPodRequest().hashCode();
        new com.torrotra.security.v2.request.WrapUserKeyAndAccountKeyLocalPodRequest().hashCode();
        new com.torrotra.security.v2.model.AESWrappedContentKey(null, 1, new byte[25], 1, new byte[1], null).hashCode();
        // toString must print unset fields as null instead of failing.
        assertTrue(new com.torrotra.security.response.EntityReencryptionResponse().toString().contains("tokenIds=null"));
        assertTrue(new com.torrotra.security.response.ReWrapContentKeyFromForeignPodResponse().toString().contains("null"));

        // a material with no keys is written without its list, and read back it takes keys
        com.torrotra.security.v2.model.CryptoMaterial material = M.readValue(
                new com.torrotra.security.v2.model.CryptoMaterial("m").toJson(), com.torrotra.security.v2.model.CryptoMaterial.class);
        assertTrue(material.add(new com.torrotra.security.v2.model.KeyMaterial(1L, "k", 2L, "d")));
        assertFalse(material.getKeys().isEmpty());
    }

    /**
     * Going through a string and readTree lets callers compare with JsonNode equality, which
     * ignores field order.
     */
    private static JsonNode tree(Object value) throws Exception {
        return M.readTree(M.writeValueAsString(value));
    }

    /**
     * The first check only needs the sample values to be present, since a class may write extra
     * derived fields; the second needs exact equality, which catches fields that change each time
     * they pass through Jackson.
     */
    private void roundTrip(Class<?> c) throws Exception {
        JsonNode sample = sample(M.constructType(c), 0);
        Object value = M.treeToValue(sample, c);
        String json = M.writeValueAsString(value);
        JsonNode out = M.readTree(json);
        contains("", sample, out);
        assertEquals(out, M.readTree(M.writeValueAsString(M.readValue(json, c))), "second round trip");
    }

    /** Every field of the expected JSON is in the actual one with the same value. */
    private static void contains(String path, JsonNode expected, JsonNode actual) {
        // Extra fields in actual are allowed; a field missing from actual arrives as null and
        // fails, because an object node requires an object and a scalar compares its text against
        // null.
        if (expected.isObject()) {
            assertTrue(actual != null && actual.isObject(), path + " missing, got " + actual);
            for (Iterator<Map.Entry<String, JsonNode>> it = expected.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> e = it.next();
                contains(path + "." + e.getKey(), e.getValue(), actual.get(e.getKey()));
            }
        } else if (expected.isArray()) {
            // Arrays must match in length, and elements are compared by position.
            assertTrue(actual != null && actual.isArray() && actual.size() == expected.size(), path + ": " + actual);
            for (int i = 0; i < expected.size(); i++) {
                contains(path + "[" + i + "]", expected.get(i), actual.get(i));
            }
        } else {
            // Scalars are compared by text, so a number written as a string, such as 12 against
            // "12", still matches.
            assertEquals(expected.asText(), actual == null ? null : actual.asText(), path);
        }
    }

    /**
     * Returns a sample node for the type, or null when none can be built, and callers leave such
     * fields out. Order matters: byte[] is tested before the array case, so it becomes a Base64
     * string rather than a list of numbers.
     */
    private JsonNode sample(JavaType t, int depth) {
        Class<?> r = t.getRawClass();
        // Taken before any branch, so containers and beans also use up a value and each scalar in
        // one sample is distinct.
        int n = ++counter;
        if (r == String.class || r == Object.class) {
            return F.textNode("v" + n);
        } else if (r == boolean.class || r == Boolean.class) {
            return F.booleanNode(true);
        } else if (r == int.class || r == Integer.class || r == short.class || r == Short.class) {
            return F.numberNode(n);
        } else if (r == byte.class || r == Byte.class) {
            // Kept below 100 so the value always fits a signed byte.
            return F.numberNode(n % 100);
        } else if (r == long.class || r == Long.class || r == BigInteger.class || r == Date.class) {
            // Offset by 10^12 so the value is past int range and, for Date, reads as epoch
            // milliseconds.
            return F.numberNode(1_000_000_000_000L + n);
        } else if (r == double.class || r == Double.class || r == float.class || r == Float.class
                || r == BigDecimal.class) {
            // The added half keeps a fractional part, so a field that drops decimals fails the
            // text comparison.
            return F.numberNode(n + 0.5);
        } else if (r == byte[].class) {
            // Base64 text is what Jackson reads into and writes from a byte array.
            return F.textNode(Base64.getEncoder().encodeToString(("bytes" + n).getBytes()));
        } else if (t.isEnumType()) {
            Object[] constants = r.getEnumConstants();
            // The last constant goes through valueToTree, so the node has whatever JSON form the
            // enum itself uses.
            return M.valueToTree(constants[constants.length - 1]);
        } else if (t.isArrayType() || t.isCollectionLikeType()) {
            // Gives one element per collection or array, or an empty array when the element type
            // cannot be sampled.
            JsonNode item = sample(t.getContentType(), depth + 1);
            ArrayNode a = F.arrayNode();
            return item == null ? a : a.add(item);
        } else if (t.isMapLikeType()) {
            JsonNode v = sample(t.getContentType(), depth + 1);
            ObjectNode o = F.objectNode();
            // The key is this call's counter value as a string; the value was sampled after it was
            // taken, so the value holds a higher number.
            return v == null ? o : o.set(String.valueOf(n), v);
        } else if (depth > 4 || r.isInterface() || Modifier.isAbstract(r.getModifiers()) || r.isPrimitive()) {
            return null;
        }
        // For a concrete class whose own or inherited class carries @JsonSubTypes, the sample is
        // built for the listed subtype equal to r, or the first listed one if r is not listed. The
        // type id goes under the property named by @JsonTypeInfo on that same class, which must
        // therefore be present.
        for (Class<?> base = r; base != null; base = base.getSuperclass()) {
            JsonSubTypes subtypes = base.getAnnotation(JsonSubTypes.class);
            if (subtypes != null) {
                // A polymorphic type: a subtype with its type id (the first one for the base)
                JsonSubTypes.Type pick = subtypes.value()[0];
                for (JsonSubTypes.Type s : subtypes.value()) {
                    pick = s.value() == r ? s : pick;
                }
                return bean(M.constructType(pick.value()), depth)
                        .put(base.getAnnotation(JsonTypeInfo.class).property(), pick.name());
            }
        }
        return bean(t, depth);
    }

    private ObjectNode bean(JavaType t, int depth) {
        // Introspecting with the deserialization config gives the properties Jackson will read,
        // including ones set through creators or fields.
        BeanDescription d = M.getDeserializationConfig().introspect(t);
        ObjectNode o = F.objectNode();
        for (BeanPropertyDefinition p : d.findProperties()) {
            // Properties in INPUT_ALIASES are skipped, since a value given under the input name
            // comes back under the other name and the containment check would report it missing;
            // the key uses the setter's declaring class simple name, so it matches in both package
            // trees.
            if (p.couldDeserialize() && !(p.hasSetter() && INPUT_ALIASES.contains(
                    p.getSetter().getDeclaringClass().getSimpleName() + "." + p.getName()))) {
                JsonNode v = sample(p.getPrimaryType(), depth + 1);
                // Null samples are left out instead of being written as JSON null.
                if (v != null) {
                    o.set(p.getName(), v);
                }
            }
        }
        return o;
    }

    private static List<Class<?>> classes() throws Exception {
        // Class files are found by listing directories, so this works only when the classes sit on
        // disk as directories, not packed in a jar.
        Path root = Path.of(com.torrotra.security.request.WrapAccountKeyForLocalPodRequest.class
                .getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> found = new ArrayList<>();
        for (String pkg : PACKAGES) {
            try (Stream<Path> files = Files.list(root.resolve(pkg.replace('.', '/')))) {
                for (String f : files.map(p -> p.getFileName().toString())
                        .filter(f -> f.endsWith(".class") && !f.contains("$")).sorted().collect(Collectors.toList())) {
                    Class<?> c = Class.forName(pkg + "." + f.substring(0, f.length() - 6));
                    // Only concrete classes that are not exceptions are kept, and NOT_READ names
                    // are matched without the com.torrotra. prefix.
                    if (!c.isInterface() && !c.isEnum() && !Modifier.isAbstract(c.getModifiers())
                            && !Throwable.class.isAssignableFrom(c) && !NOT_READ.contains(c.getName().substring("com.torrotra.".length()))) {
                        found.add(c);
                    }
                }
            }
        }
        return found;
    }
}

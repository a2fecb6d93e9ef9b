/*
 * Tests the certificate authority's paths: making and saving a self-signed root, signing CSRs with
 * sequential or given serials and validity, signing membership proofs, the issuing path through a
 * crypto provider, and CRL numbering. A root key and certificate are made once before the tests
 * run and are handed to any authority that needs fixed signing material. The Issuing helper wraps
 * a dynamic-proxy ICryptoProvider that counts every call by method name and does the real signing
 * with its own RSA key, so a test can check both the output and how often the provider was used.
 * Any provider method the helper does not handle throws, which makes an unexpected call fail the
 * test.
 */
package com.torrotra.security.ca;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotra.security.exceptions.SymphonySignatureException;
import com.torrotra.security.interfaces.ICertificateAuthorityContext;
import com.torrotra.security.interfaces.ICryptoProvider;
import com.torrotra.security.signature.RelaySignature;
import com.torrotra.security.utils.Converter;
import com.torrotra.security.v2.exceptions.CertificateAuthorityException;
import com.torrotra.security.view.RevocationInfo;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sun.security.pkcs10.PKCS10;
import sun.security.x509.CRLExtensions;
import sun.security.x509.CRLNumberExtension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CRLImpl;
import sun.security.x509.X509CertImpl;

/**
 * J1 to J5: the certificate authority. Each test works on its own authority, made through the
 * private constructor, so the shared one from getCA() (used by the stand-in server) is left alone.
 */
class CertificateAuthorityTest {

    /**
     * PEM private key from generateKeys, shared through setCAAttributes by the tests that need a
     * ready authority.
     */
    private static String rootKey;
    private static String rootCert;
    private static X509Certificate rootX509;
    /**
     * The key pair put into every test CSR; issued certificates are checked to carry its public
     * key.
     */
    private static KeyPair userKeys;

    /**
     * Runs once for the class, on a throwaway authority, so that the 2048-bit key generation is
     * not repeated in each test.
     */
    @BeforeAll
    static void makeRoot() throws Exception {
        CertificateAuthority ca = newCA();
        rootKey = ca.generateKeys();
        rootCert = ca.createSelfSignedCertificate(rootKey);
        rootX509 = Converter.getCertificateFromPem(rootCert);
        userKeys = rsa();
    }

    @Test
    void initializeCAMakesAndSavesSelfSignedRoot() throws Exception {
        // getCA hands back one shared instance, which the tests never change.
        assertTrue(CertificateAuthority.getCA() == CertificateAuthority.getCA());
        CertificateAuthority ca = newCA();
        String[] saved = new String[2];
        // readCAContext returns false, so initializeCA finds nothing stored and must generate a
        // key and certificate and save them; saveCAContext captures them in saved.
        ICertificateAuthorityContext ctx = new ICertificateAuthorityContext() {
            public boolean saveCAContext(String key, String cert) {
                saved[0] = key;
                saved[1] = cert;
                return true;
            }

            public boolean readCAContext() {
                return false;
            }
        };
        // Pod 7 shows up in the subject CN checked below; the earlier pod id is put back in
        // finally whether or not initializeCA throws.
        int pod = ca.getPodId();
        ca.setPodId(7);
        try {
            assertTrue(ca.initializeCA(ctx));
        } finally {
            ca.setPodId(pod);
        }
        X509Certificate cert = Converter.getCertificateFromPem(saved[1]);
        cert.verify(cert.getPublicKey());
        assertEquals(saved[1], ca.getCert());
        // Both names are compared as sets of RDNs, so the order of the name parts does not affect
        // the result.
        assertEquals(rdns("CN=Issuing Certificate Authority for Pod 7,O=Symphony Communication Services LLC.,C=US"),
                rdns(cert.getSubjectX500Principal().getName()));
        // X509Certificate.getBasicConstraints returns -1 for a certificate that is not a CA, so
        // this asserts the root is a CA.
        assertNotEquals(-1, cert.getBasicConstraints());
        // digitalSignature, keyCertSign and cRLSign
        assertArrayEquals(new boolean[] {true, false, false, false, false, true, true, false, false},
                cert.getKeyUsage());
        assertTrue(cert.getCriticalExtensionOIDs().contains("2.5.29.19"));
        // The saved key is the certificate's key, and the authority now signs with it
        String proof = ca.signSymphonyMembershipProof(1L, "t");
        // The proof is over the user id and thread joined by a colon, so user 1 and thread "t"
        // sign the text "1:t".
        assertTrue(new RelaySignature(Converter.getPrivateKeyFromPem(saved[0]), cert).verify("1:t", proof));

        // A stored context is used as it is: nothing is generated or saved
        CertificateAuthority stored = newCA();
        // saved[1] is cleared so that a non-null value afterwards would mean saveCAContext was
        // called.
        saved[1] = null;
        assertTrue(stored.initializeCA(new ICertificateAuthorityContext() {
            public boolean saveCAContext(String key, String cert) {
                saved[1] = cert;
                return true;
            }

            public boolean readCAContext() {
                return true;
            }
        }));
        assertNull(saved[1]);
    }

    @Test
    void signIssuesCertificateForCsrSubjectAndKey() throws Exception {
        CertificateAuthority ca = newCA();
        // Uses the root made once for the class, so the issued certificate must verify under the
        // root's public key.
        ca.setCAAttributes(rootKey, rootCert);
        String subject = CertificateAuthority.getUserSubjectName("42", "alice");
        X509Certificate cert = Converter.getCertificateFromPem(ca.Sign(csr(subject, userKeys)));
        cert.verify(rootX509.getPublicKey());
        assertEquals(rootX509.getSubjectX500Principal(), cert.getIssuerX500Principal());
        // The map prints the user-id attribute OID under the keyword UID, so the certificate
        // subject reads the same as the text getSubjectFromPemPKCS10 returns for the CSR.
        assertEquals(Converter.getSubjectFromPemPKCS10(csr(subject, userKeys)),
                cert.getSubjectX500Principal().getName(X500Principal.RFC2253,
                        Map.of("0.9.2342.19200300.100.1.1", "UID")));
        assertEquals(userKeys.getPublic(), cert.getPublicKey());
        // 86,400,000 ms is one day; the whole-day gap between notBefore and notAfter must equal
        // the user validity.
        assertEquals(CertificateAuthority.getUserValidityInDays(),
                (cert.getNotAfter().getTime() - cert.getNotBefore().getTime()) / 86_400_000L);

        // Sequential serials with the counting overload, and a given validity
        CertificateAuthority counting = newCA();
        // The third argument sets the first serial, so the first Sign after starting at 5 gives
        // serial 5, and the last argument of Sign sets a 10-day validity.
        counting.setCAAttributes(rootKey, rootCert, 5);
        X509Certificate fifth = Converter.getCertificateFromPem(counting.Sign(csr(subject, userKeys), 0, 10));
        assertEquals(BigInteger.valueOf(5), fifth.getSerialNumber());
        assertEquals(10, (fifth.getNotAfter().getTime() - fifth.getNotBefore().getTime()) / 86_400_000L);
        // A starting serial of 0 is refused.
        assertThrows(CertificateAuthorityException.class, () -> ca.setCAAttributes(rootKey, rootCert, 0));

        // A key pair that does not belong to the certificate is refused
        String otherKey = ca.generateKeys();
        // A private key that does not match the certificate's public key is refused by both
        // overloads.
        assertThrows(CertificateAuthorityException.class, () -> ca.setCAAttributes(otherKey, rootCert));
        assertThrows(CertificateAuthorityException.class, () -> ca.setCAAttributes(otherKey, rootCert, 1));
    }

    @Test
    void membershipProofAndSignVerifyWithCaCertificate() throws Exception {
        CertificateAuthority ca = newCA();
        // With no CA key or certificate set, signing a proof fails.
        assertThrows(SymphonySignatureException.class, () -> ca.signSymphonyMembershipProof(42L, "thread"));
        ca.setCAAttributes(rootKey, rootCert);
        // Verification needs only the certificate, so no private key is given.
        RelaySignature verifier = new RelaySignature((PrivateKey) null, rootX509);
        String proof = ca.signSymphonyMembershipProof(42L, "thread");
        assertTrue(verifier.verify("42:thread", proof));
        // The proof is tied to the user id: the same thread with user 43 does not verify.
        assertFalse(verifier.verify("43:thread", proof));
        assertTrue(verifier.verify("some text", ca.sign("some text")));
    }

    @Test
    void issuingPathThroughCryptoProvider() throws Exception {
        Issuing is = new Issuing();
        CertificateAuthority ca = is.ca;
        assertEquals("https://pod/webcontroller/certificateauthority/crl", ca.getCrlUrl());
        assertTrue(ca.isCRLGenerationEnabled());

        // The CSR's UID must be the user's
        String request = csr(CertificateAuthority.getUserSubjectName("42", "alice"), userKeys);
        // Signing checks that the CSR's UID is the given user id; the proxy's
        // signCertificateRequest does the signing with the issuing key.
        X509Certificate issued = Converter.getCertificateFromPem(ca.signCertRequest(42L, request));
        issued.verify(is.issuing.getPublic());
        assertEquals(userKeys.getPublic(), issued.getPublicKey());
        assertThrows(CertificateAuthorityException.class, () -> ca.signCertRequest(43L, request));
        // The count stays at 1 after both calls, so the refused request for user 43 never reached
        // the provider.
        assertEquals(1, is.calls.get("signCertificateRequest"));

        // Renewal request: signed through the provider's Signature, for the CA key and name
        String pem = ca.getIssuingCACertificateRequest();
        // The regex strips the BEGIN and END lines, and the MIME decoder skips the line breaks
        // inside the Base64 body.
        PKCS10 pkcs10 = new PKCS10(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")));
        assertEquals(is.issuing.getPublic(), pkcs10.getSubjectPublicKeyInfo());
        assertEquals(new X500Name(CertificateAuthority.getCAName()), pkcs10.getSubjectName());
        assertEquals("SHA256withRSA", pkcs10.getSigAlg());

        // Chain import: issuing <- intermediate <- trusted root
        KeyPair mid = rsa();
        KeyPair root = rsa();
        // Three certificates: a self-signed root, Mid signed by the root, and one for the issuing
        // key under the CA name, signed by Mid.
        X509Certificate rootCa = is.caCert(root, "CN=Root", root, "CN=Root");
        X509Certificate midCa = is.caCert(root, "CN=Root", mid, "CN=Mid");
        X509Certificate issuingCa = is.caCert(mid, "CN=Mid", is.issuing, CertificateAuthority.getCAName());
        // The chain string is the certificates from issuing up to root, separated by commas, then
        // an underscore and the trusted root.
        String chain = pem(issuingCa) + "," + pem(midCa) + "," + pem(rootCa) + "_" + pem(rootCa);
        assertTrue(ca.importCertificateChain(chain));
        assertEquals(rootCa, ca.getTrustedCA());
        assertEquals(issuingCa, ca.getIssuingCAX509Certificate());
        assertArrayEquals(new X509Certificate[] {issuingCa, midCa, rootCa}, ca.getIssuingCAX509CertificateChain());
        // A chain accepted once is passed to the provider exactly once.
        assertEquals(1, is.calls.get("setCertificateChain"));
        // The same chain again is no renewal, and a two-certificate chain is refused
        assertFalse(ca.importCertificateChain(chain));
        assertFalse(ca.importCertificateChain(pem(issuingCa) + "," + pem(midCa) + "_" + pem(rootCa)));

        // A disabled issuing CA signs nothing
        CertificateAuthority disabled = newCA();
        // initializeCA returns false when the issuing CA is turned off, even with a working
        // provider.
        assertFalse(disabled.initializeCA(is.cp, false, "1h", null));
        assertThrows(CertificateAuthorityException.class, () -> disabled.signCertRequest(request));
        assertNull(disabled.getIssuingCACertificateRequest());
    }

    @Test
    void crlListsRevokedSerialsAndAdvancesNumber() throws Exception {
        Issuing is = new Issuing();
        CertificateAuthority ca = is.ca;
        // Rounded down to whole seconds because CRL dates carry only second precision, so the
        // revocation date read back equals new Date(now - 5000).
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Serial 11 has a key-compromise reason and serial 12 has reason code 0, which the CRL
        // lists with no reason at all, as the null check below shows.
        List<RevocationInfo> revoked = List.of(
                new RevocationInfo(BigInteger.valueOf(11), now - 5000, CRLReason.KEY_COMPROMISE.ordinal(), now - 9000),
                new RevocationInfo(BigInteger.valueOf(12), now - 5000, 0, 0));
        // A new authority with no CRL yet is due to make one.
        assertTrue(ca.isItTimeToUpdateCRL());
        String pem = ca.generateCRL(revoked);
        X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509")
                .generateCRL(new ByteArrayInputStream(pem.getBytes()));
        // The proxy's signCRL signs with the issuing key, so the CRL verifies under its public
        // key.
        crl.verify(is.issuing.getPublic());
        assertEquals(2, crl.getRevokedCertificates().size());
        X509CRLEntry withReason = crl.getRevokedCertificate(BigInteger.valueOf(11));
        assertEquals(CRLReason.KEY_COMPROMISE, withReason.getRevocationReason());
        assertEquals(new Date(now - 5000), withReason.getRevocationDate());
        assertNull(crl.getRevokedCertificate(BigInteger.valueOf(12)).getRevocationReason());
        // The proxy records each CRL number it is asked to sign; the first is 1.
        assertEquals(BigInteger.ONE, is.crlNumbers.get(0));

        // updateCRLNumber reads the number back out of the CRL PEM, after which no new CRL is due.
        ca.updateCRLNumber(pem);
        assertEquals(BigInteger.ONE, ca.getCRLNumber());
        assertFalse(ca.isItTimeToUpdateCRL());
        ca.generateCRL(new ArrayList<>());
        // Each new CRL takes the next number, 2 after 1.
        assertEquals(BigInteger.TWO, is.crlNumbers.get(1));

        // Stored CRL info whose next update has passed asks for a new CRL numbered after it
        assertTrue(ca.updateCRLInfo("5," + (now - 7_200_000) + "," + (now - 3_600_000)));
        assertEquals(BigInteger.valueOf(5), ca.getCRLNumber());
        // A null revocation list is accepted the same as an empty one.
        ca.generateCRL(null);
        assertEquals(BigInteger.valueOf(6), is.crlNumbers.get(2));
        // Info of all zeros is not taken as an update and returns false.
        assertFalse(ca.updateCRLInfo("0,0,0"));
    }

    /** An issuing CA on a handed-in provider that signs with its own key. */
    private static class Issuing {
        /**
         * Signs CSRs, renewal requests and CRLs for the proxy.
         */
        final KeyPair issuing = rsa();
        /**
         * Counts each provider call by method name, so tests can check how often a path reached
         * the provider.
         */
        final Map<String, Integer> calls = new ConcurrentHashMap<>();
        final List<BigInteger> crlNumbers = new ArrayList<>();
        /**
         * Every call is counted first, then dispatched on the method name; the read and set calls
         * just report success.
         */
        final ICryptoProvider cp = (ICryptoProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICryptoProvider.class}, (proxy, m, a) -> {
                    calls.merge(m.getName(), 1, Integer::sum);
                    switch (m.getName()) {
                        case "readCACredentials":
                        case "setTrustedCertificate":
                        case "setCertificateChain":
                            return true;
                        case "signCertificateRequest":
                            // a[1] is the CSR PEM; it is signed with the issuing key under a
                            // self-signed "CN=Issuing" certificate.
                            return com.gs.ti.wpt.lc.security.cryptolib.Cert.signCSR((String) a[1], pemKey(issuing),
                                    pem(caCert(issuing, "CN=Issuing", issuing, "CN=Issuing")), 1, 0, 1);
                        case "getCASignatureInstance":
                            // The Signature comes back already in sign mode with the issuing
                            // private key, for the algorithm named in a[0].
                            Signature s = Signature.getInstance((String) a[0]);
                            s.initSign(issuing.getPrivate());
                            return s;
                        case "signCRL":
                            // a[0] is the CRL number, a[1] and a[2] the two dates and a[3] the
                            // entries; the number goes into crlNumbers and into the CRL's number
                            // extension.
                            crlNumbers.add((BigInteger) a[0]);
                            CRLExtensions exts = new CRLExtensions();
                            exts.set(CRLNumberExtension.NAME, new CRLNumberExtension((BigInteger) a[0]));
                            X509CRLImpl crl = new X509CRLImpl(new X500Name(CertificateAuthority.getCAName()),
                                    (Date) a[1], (Date) a[2], (X509CRLEntry[]) a[3], exts);
                            crl.sign(issuing.getPrivate(), "SHA256withRSA");
                            return "-----BEGIN X509 CRL-----\n"
                                    + Base64.getMimeEncoder().encodeToString(crl.getEncoded()) + "\n-----END X509 CRL-----\n";
                        default:
                            throw new UnsupportedOperationException(m.getName());
                    }
                });
        /**
         * Field initializers run in order before the constructor body, so both cp and ca exist
         * when the constructor uses them.
         */
        final CertificateAuthority ca = newCA();

        Issuing() throws Exception {
            assertTrue(ca.initializeCA(cp, true, "1h", "https://pod"));
            // A self-signed certificate with the CA name as both issuer and subject over the
            // issuing key makes the authority's own certificate match its key.
            ca.setCAAttributes(issuing, caCert(issuing, CertificateAuthority.getCAName(), issuing,
                    CertificateAuthority.getCAName()));
        }

        /** A CA certificate made the way a provider does, from the authority's certificate info. */
        X509Certificate caCert(KeyPair issuer, String issuerName, KeyPair subject, String subjectName)
                throws Exception {
            // Builds the certificate from the authority's own X509CertInfo with a random serial
            // and CA_CERT type, then signs it with the issuer's private key.
            X509CertImpl cert = new X509CertImpl(ca.createX509CertInfo(CertificateAuthority.getRandomSerialNumber(),
                    issuerName, subjectName, issuer.getPublic(), subject.getPublic(),
                    ICryptoProvider.CertificateType.CA_CERT));
            cert.sign(issuer.getPrivate(), "SHA256withRSA");
            return cert;
        }
    }

    /**
     * The no-arg constructor is private, so reflection with setAccessible builds a separate
     * authority; any reflection failure becomes an unchecked IllegalStateException.
     */
    static CertificateAuthority newCA() {
        try {
            Constructor<CertificateAuthority> c = CertificateAuthority.class.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A set of RDNs lets two names compare equal whatever the order of their parts.
     */
    static Set<Rdn> rdns(String name) throws Exception {
        return new HashSet<>(new LdapName(name).getRdns());
    }

    /**
     * Wraps checked exceptions so the method can be used in field initializers, as in Issuing.
     */
    static KeyPair rsa() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A PKCS#10 request for the subject and public key, signed SHA256withRSA with the pair's
     * private key and written as PEM.
     */
    static String csr(String subject, KeyPair keys) throws Exception {
        return pemOf(new JcaPKCS10CertificationRequestBuilder(new X500Principal(subject), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    static String pem(X509Certificate cert) throws Exception {
        return Converter.toPemString(cert);
    }

    static String pemKey(KeyPair keys) throws Exception {
        return pemOf(keys.getPrivate());
    }

    /**
     * The writer is closed by try-with-resources before the text is read, which flushes the PEM
     * writer's buffer into the StringWriter.
     */
    private static String pemOf(Object o) throws Exception {
        StringWriter w = new StringWriter();
        try (JcaPEMWriter pw = new JcaPEMWriter(w)) {
            pw.writeObject(o);
        }
        return w.toString();
    }
}

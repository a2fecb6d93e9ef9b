// Stand-in for the outside native crypto library, written for this project from its callers.
// It does the real work on BouncyCastle.
package com.gs.ti.wpt.lc.security.cryptolib;

import com.torrotra.security.exceptions.SymphonyExtensionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import com.torrotra.security.exceptions.SymphonySignatureException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * X.509 certificates and PKCS#10 requests in PEM, signed with SHA256withRSA. Validity starts the
 * given number of days from now and lasts the given number of days from that start.
 */
public class Cert {

    /**
     * Creates a self-signed certificate with the given extensions.
     *
     * @param keyPair PEM of the private key
     * @param subject distinguished name such as "CN=...,O=...,C=..."
     * @param exts extensions to apply, or null for none
     * @return PEM of the certificate
     */
    public static String createSelfSigned(String keyPair, BigInteger serial, String subject, Extensions exts,
            int validStartsInDays, int validForDays) throws SymphonyInputException, SymphonyPEMFormatException,
            SymphonySignatureException, SymphonyExtensionException {
        if (subject == null) {
            throw new SymphonyInputException("A subject name is required");
        }
        X500Name name;
        try {
            name = new X500Name(RFC4519Style.INSTANCE, subject);
        } catch (IllegalArgumentException e) {
            throw new SymphonyInputException("Invalid subject name: " + subject);
        }
        return selfSigned(keyPair, serial, name, exts, validStartsInDays, validForDays);
    }

    /**
     * Creates a self-signed certificate without extensions for the subject "C=...,O=...,OU=...".
     *
     * @return PEM of the certificate
     */
    public static String createSelfSigned(String keyPair, int serial, String country, String organization,
            String organizationUnit, int validStartsInDays, int validForDays)
            throws SymphonyInputException, SymphonyPEMFormatException, SymphonySignatureException {
        if (country == null || organization == null || organizationUnit == null) {
            throw new SymphonyInputException("Country, organization and organization unit are required");
        }
        X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, country)
                .addRDN(BCStyle.O, organization).addRDN(BCStyle.OU, organizationUnit).build();
        try {
            return selfSigned(keyPair, BigInteger.valueOf(serial), name, null, validStartsInDays, validForDays);
        } catch (SymphonyExtensionException e) {
            throw new SymphonySignatureException(e);
        }
    }

    /**
     * Creates a certificate request for the certificate's subject and the key pair's public key,
     * signed with the key pair.
     *
     * @return PEM of the PKCS#10 request
     */
    public static String createCSR(String cert, String keyPair)
            throws SymphonyInputException, SymphonyPEMFormatException, SymphonySignatureException {
        X509CertificateHolder holder = certificate(cert);
        PrivateKey key = RSA.privateKey(keyPair);
        PKCS10CertificationRequest request = new JcaPKCS10CertificationRequestBuilder(holder.getSubject(),
                RSA.publicKey(key)).build(signer(key));
        return RSA.toPem(request);
    }

    /**
     * Issues a certificate for the request's subject and key, signed by the CA.
     *
     * @param csr PEM of the PKCS#10 request; its signature must verify
     * @param caKeyPair PEM of the CA's private key
     * @param caCert PEM of the CA's certificate, whose subject becomes the issuer
     * @return PEM of the issued certificate
     */
    public static String signCSR(String csr, String caKeyPair, String caCert, BigInteger serial,
            int validStartsInDays, int validForDays)
            throws SymphonyInputException, SymphonyPEMFormatException, SymphonySignatureException {
        if (csr == null) {
            throw new SymphonyInputException("No certificate request");
        }
        Object parsed;
        try {
            parsed = RSA.readPem(csr);
        } catch (SymphonyPEMFormatException e) {
            throw new SymphonyInputException("Invalid certificate request: " + e.getMessage());
        }
        if (!(parsed instanceof PKCS10CertificationRequest)) {
            throw new SymphonyInputException("Not a certificate request");
        }
        PKCS10CertificationRequest request = (PKCS10CertificationRequest) parsed;
        try {
            if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(
                    request.getSubjectPublicKeyInfo()))) {
                throw new SymphonyInputException("The certificate request signature does not verify");
            }
        } catch (OperatorCreationException | PKCSException e) {
            throw new SymphonyInputException("Invalid certificate request: " + e.getMessage());
        }
        X509CertificateHolder issuer = certificate(caCert);
        PrivateKey caKey = RSA.privateKey(caKeyPair);
        Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(validStartsInDays, ChronoUnit.DAYS);
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer.getSubject(), serial,
                Date.from(start), Date.from(start.plus(validForDays, ChronoUnit.DAYS)), request.getSubject(),
                request.getSubjectPublicKeyInfo());
        return RSA.toPem(builder.build(signer(caKey)));
    }

    /**
     * Issues a certificate for the request with a sequential serial number.
     */
    public static String signCSR(String csr, String caKeyPair, String caCert, int serial, int validStartsInDays,
            int validForDays) throws SymphonyInputException, SymphonyPEMFormatException, SymphonySignatureException {
        return signCSR(csr, caKeyPair, caCert, BigInteger.valueOf(serial), validStartsInDays, validForDays);
    }

    /**
     * @return PEM of the certificate's public key, the same text RSA.getPublicKey gives for its key pair
     */
    public static String getPubRSA(String cert) throws SymphonyPEMFormatException {
        SubjectPublicKeyInfo info = certificate(cert).getSubjectPublicKeyInfo();
        PublicKey key;
        try {
            key = new JcaPEMKeyConverter().getPublicKey(info);
        } catch (PEMException e) {
            throw new SymphonyPEMFormatException(e);
        }
        if (!"RSA".equals(key.getAlgorithm())) {
            throw new SymphonyPEMFormatException("The certificate key is not an RSA key");
        }
        return RSA.toPem(key);
    }

    private static String selfSigned(String keyPair, BigInteger serial, X500Name name, Extensions exts,
            int validStartsInDays, int validForDays)
            throws SymphonyInputException, SymphonyPEMFormatException, SymphonySignatureException,
            SymphonyExtensionException {
        if (serial == null || serial.signum() < 0) {
            throw new SymphonyInputException("The serial number must not be negative");
        }
        PrivateKey key = RSA.privateKey(keyPair);
        PublicKey publicKey = RSA.publicKey(key);
        Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(validStartsInDays, ChronoUnit.DAYS);
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial, Date.from(start),
                Date.from(start.plus(validForDays, ChronoUnit.DAYS)), name, publicKey);
        if (exts != null) {
            exts.applyTo(builder, publicKey, name, publicKey, serial);
        }
        return RSA.toPem(builder.build(signer(key)));
    }

    private static ContentSigner signer(PrivateKey key) throws SymphonySignatureException {
        try {
            return new JcaContentSignerBuilder("SHA256withRSA").build(key);
        } catch (OperatorCreationException e) {
            throw new SymphonySignatureException(e);
        }
    }

    private static X509CertificateHolder certificate(String pem) throws SymphonyPEMFormatException {
        if (pem == null) {
            throw new SymphonyPEMFormatException("No certificate PEM");
        }
        Object parsed = RSA.readPem(pem);
        if (!(parsed instanceof X509CertificateHolder)) {
            throw new SymphonyPEMFormatException("Not a certificate PEM");
        }
        return (X509CertificateHolder) parsed;
    }
}

/*
 * Converts between PEM text and JCA certificate, CRL, private-key and certificate-request objects,
 * and renders bytes as hex. Certificates and CRLs go through the JCA X.509 CertificateFactory.
 * Private keys and PKCS#10 requests go through BouncyCastle's PEMParser via the shared
 * readPemObject, which reads only the first PEM object.
 */
package com.torrotra.security.utils;

import com.torrotra.security.exceptions.SymphonyPEMFormatException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Conversions between PEM text and the JCA certificate, CRL and key objects. Every PEM failure,
 * including null input, is reported as SymphonyPEMFormatException.
 */
public class Converter {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Passed to X500Principal.getName so this attribute prints under the keyword UID rather than
     * as a dotted OID with a hex value.
     */
    private static final String UID_OID = "0.9.2342.19200300.100.1.1";

    private Converter() {
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first. For example, 0xAF gives 'a' then
        // 'f'. The & 0x0f removes the sign extension that >> gives negative bytes.
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            hex[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(hex);
    }

    public static X509Certificate getCertificateFromPem(String pem) throws SymphonyPEMFormatException {
        if (pem == null) {
            throw new SymphonyPEMFormatException("Certificate PEM is null");
        }
        try {
            // The factory reads only the first certificate in the text. The ClassCastException
            // catch covers a result that is not an X509Certificate.
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        } catch (CertificateException | ClassCastException e) {
            throw new SymphonyPEMFormatException(e);
        }
    }

    public static X509CRL getCRLFromPem(String pem) throws SymphonyPEMFormatException {
        if (pem == null) {
            throw new SymphonyPEMFormatException("CRL PEM is null");
        }
        try {
            // Follows the same path as certificates, for a single CRL.
            return (X509CRL) CertificateFactory.getInstance("X.509")
                    .generateCRL(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        } catch (CertificateException | CRLException | ClassCastException e) {
            throw new SymphonyPEMFormatException(e);
        }
    }

    /**
     * Reads a PKCS#1 ("BEGIN RSA PRIVATE KEY") or PKCS#8 ("BEGIN PRIVATE KEY") private key.
     */
    public static PrivateKey getPrivateKeyFromPem(String pem) throws SymphonyPEMFormatException {
        Object object = readPemObject(pem);
        try {
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // PKCS#1 text parses to a key pair, of which only the private half is kept; PKCS#8
            // parses directly to PrivateKeyInfo.
            if (object instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) object).getPrivate();
            } else if (object instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) object);
            }
        } catch (IOException e) {
            throw new SymphonyPEMFormatException(e);
        }
        // Reached for any other PEM object, such as a certificate or an encrypted key.
        throw new SymphonyPEMFormatException("PEM does not hold a private key");
    }

    /**
     * Returns the subject of a PEM certificate request as an RFC 2253 name, with the user id
     * attribute written as UID=...
     */
    public static String getSubjectFromPemPKCS10(String pem) throws SymphonyPEMFormatException {
        Object object = readPemObject(pem);
        if (!(object instanceof PKCS10CertificationRequest)) {
            throw new SymphonyPEMFormatException("PEM does not hold a PKCS#10 certificate request");
        }
        try {
            // Re-encodes the subject to DER so the JDK X500Principal can format it; the
            // IllegalArgumentException catch covers DER that X500Principal cannot parse.
            byte[] subject = ((PKCS10CertificationRequest) object).getSubject().getEncoded();
            return new X500Principal(subject).getName(X500Principal.RFC2253, Map.of(UID_OID, "UID"));
        } catch (IOException | IllegalArgumentException e) {
            throw new SymphonyPEMFormatException(e);
        }
    }

    public static String toPemString(X509Certificate certificate) throws SymphonyPEMFormatException {
        if (certificate == null) {
            throw new SymphonyPEMFormatException("Certificate is null");
        }
        try {
            // The MIME encoder breaks the Base64 at the PEM line length of 64 characters using
            // bare newlines. It adds nothing after the last line, so a newline is inserted before
            // the END marker.
            String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                    .encodeToString(certificate.getEncoded());
            return "-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n";
        } catch (CertificateEncodingException e) {
            throw new SymphonyPEMFormatException(e);
        }
    }

    private static Object readPemObject(String pem) throws SymphonyPEMFormatException {
        if (pem == null) {
            throw new SymphonyPEMFormatException("PEM is null");
        }
        // Try-with-resources closes the parser. Catching RuntimeException as well turns any
        // unchecked parser failure into SymphonyPEMFormatException.
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object object = parser.readObject();
            // Null means the text held no PEM block. The exception thrown here passes through the
            // catch below, because it is neither an IOException nor a RuntimeException.
            if (object == null) {
                throw new SymphonyPEMFormatException("No PEM object found");
            }
            return object;
        } catch (IOException | RuntimeException e) {
            throw new SymphonyPEMFormatException(e);
        }
    }
}

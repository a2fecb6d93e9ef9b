// Stand-in for the outside native crypto library, written for this project from its callers.
// It does the real work on JCE and BouncyCastle.
package com.gs.ti.wpt.lc.security.cryptolib;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyPEMFormatException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;

/**
 * RSA key generation, signing and decryption. A key pair travels as the PEM of its private key
 * ("PRIVATE KEY", PKCS#8); the public half is derived from it. "RSA PRIVATE KEY" (PKCS#1) PEM is
 * read as well.
 */
public class RSA {

    /**
     * Generates an RSA key pair.
     *
     * @param seed entropy mixed into the random generator
     * @param bits modulus length
     * @return PEM of the private key, which carries the public key too
     */
    public static String GenerateKey(byte[] seed, int bits)
            throws SymphonyInputException, SymphonyEncryptionException, SymphonyPEMFormatException {
        if (seed == null || seed.length == 0 || bits < 512) {
            throw new SymphonyInputException("A seed and a key length of at least 512 bits are required");
        }
        try {
            SecureRandom random = new SecureRandom();
            random.setSeed(seed);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits, random);
            StringWriter out = new StringWriter();
            try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
                writer.writeObject(new JcaPKCS8Generator(generator.generateKeyPair().getPrivate(), null));
            }
            return out.toString();
        } catch (IOException e) {
            throw new SymphonyPEMFormatException(e);
        } catch (GeneralSecurityException e) {
            throw new SymphonyEncryptionException(e);
        }
    }

    /**
     * @param keyPair PEM of the private key
     * @return PEM of the public key ("PUBLIC KEY"), the same text Cert.getPubRSA gives for it
     */
    public static String getPublicKey(String keyPair) throws SymphonyPEMFormatException {
        return toPem(publicKey(privateKey(keyPair)));
    }

    /**
     * Signs data with the private key.
     *
     * @param mode 1 for SHA256withRSA
     */
    public static byte[] Sign(String keyPair, byte[] data, int mode)
            throws SymphonyInputException, SymphonyEncryptionException, SymphonyPEMFormatException {
        if (data == null) {
            throw new SymphonyInputException("No data to sign");
        }
        if (mode != 1) {
            throw new SymphonyInputException("Unsupported signing mode " + mode);
        }
        PrivateKey key = privateKey(keyPair);
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new SymphonyEncryptionException(e);
        }
    }

    /**
     * Decrypts with the private key.
     *
     * @param mode 0 for PKCS#1 v1.5 padding
     */
    public static byte[] Decrypt(String keyPair, byte[] ciphertext, int mode)
            throws SymphonyInputException, SymphonyEncryptionException, SymphonyPEMFormatException {
        if (ciphertext == null) {
            throw new SymphonyInputException("No ciphertext to decrypt");
        }
        if (mode != 0) {
            throw new SymphonyInputException("Unsupported decryption mode " + mode);
        }
        PrivateKey key = privateKey(keyPair);
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(ciphertext);
        } catch (GeneralSecurityException e) {
            throw new SymphonyEncryptionException(e);
        }
    }

    /** Reads an RSA private key from PKCS#8 or PKCS#1 PEM. */
    static PrivateKey privateKey(String pem) throws SymphonyPEMFormatException {
        if (pem == null) {
            throw new SymphonyPEMFormatException("No key PEM");
        }
        Object parsed = readPem(pem);
        try {
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (parsed instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) parsed).getPrivate();
            }
            if (parsed instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) parsed);
            }
        } catch (IOException e) {
            throw new SymphonyPEMFormatException(e);
        }
        throw new SymphonyPEMFormatException("Not an RSA private key PEM");
    }

    /** Derives the public key from an RSA private key. */
    static PublicKey publicKey(PrivateKey key) throws SymphonyPEMFormatException {
        if (!(key instanceof RSAPrivateCrtKey)) {
            throw new SymphonyPEMFormatException("The private key does not carry its public exponent");
        }
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
        try {
            return KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
        } catch (GeneralSecurityException e) {
            throw new SymphonyPEMFormatException(e);
        }
    }

    /** Reads the first object of a PEM text. */
    static Object readPem(String pem) throws SymphonyPEMFormatException {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object parsed = parser.readObject();
            if (parsed == null) {
                throw new SymphonyPEMFormatException("No PEM object found");
            }
            return parsed;
        } catch (IOException | RuntimeException e) {
            throw new SymphonyPEMFormatException(e);
        }
    }

    /** Writes a public key, certificate or request as PEM. */
    static String toPem(Object object) throws SymphonyPEMFormatException {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(object);
        } catch (IOException e) {
            throw new SymphonyPEMFormatException(e);
        }
        return out.toString();
    }
}

package com.torrotra.security.v2.utils;

import com.gs.ti.wpt.lc.security.cryptolib.AES;
import com.torrotra.crypto.gen.model.AesCbcMetadata;
import com.torrotra.crypto.gen.model.AesGcmMetadata;
import com.torrotra.crypto.gen.model.RsaMetadata;
import com.torrotra.crypto.gen.model.RsaOaepMetadata;
import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.v2.Ciphers;
import com.torrotra.security.v2.CryptoAlgo;
import com.torrotra.security.v2.CryptoParams;
import com.torrotra.security.v2.Modes;
import com.torrotra.security.v2.Paddings;
import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class providing methods to perform cryptographic operations, such as encryption, decryption,
 * key generation, etc.
 */
public class CoreCryptoUtils
{

    /**
     * 16 bytes is the AES block size. The same length serves as the CBC IV and the GCM nonce.
     */
    public static final int IV_LENGTH = 16;
    public static final int AAD_LENGTH = 16;
    public static final int TAG_LENGTH = 16;
    /**
     * 32 bytes = 256-bit AES keys, matching generateAESKey.
     */
    public static final int AES_KEY_LENGTH_BYTES = 32;
    /**
     * 65537 is the value of RSAKeyGenParameterSpec.F4.
     */
    public static final int RSA_PUBLIC_KEY_EXPONENT = 65537;
    /**
     * 2048 bits / 8 = 256 bytes, the length of every RSA ciphertext under these keys.
     */
    public static final int RSA_KEY_MODULUS_BYTES = 256;
    public static final int RSA_KEY_MODULUS_BITS = 2048;

    public static final String SHA_1_PRNG = "SHA1PRNG";

    private static final SecureRandom random;

    /**
     * If SHA1PRNG is unavailable the class fails to initialise, and every later use of it throws.
     */
    static
    {
        try
        {
            random = SecureRandom.getInstance(SHA_1_PRNG);
        }
        catch(NoSuchAlgorithmException e)
        {
            // this should never happen
            throw new RuntimeException(e);
        }
    }

    protected CoreCryptoUtils()
    {
        // everything in this class is static
    }

    // ---------------------------------------------------------------------------
    // Crypto utility methods
    // ---------------------------------------------------------------------------

    public static byte[] sha256(final byte[] ba)
            throws SymphonyEncryptionException
    {
        try
        {
            return CryptoHashUtils.sha256digest(ba);
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new SymphonyEncryptionException(e);
        }
    }

    public static byte[] sha256InputStream(final InputStream inputStream)
            throws SymphonyEncryptionException
    {
        try
        {
            return CryptoHashUtils.sha256digest(inputStream);
        }
        catch(NoSuchAlgorithmException | IOException e)
        {
            throw new SymphonyEncryptionException(e);
        }
    }

    /**
     * Method that generates a new RSA key pair.
     */
    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
    {
        final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        final RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(RSA_KEY_MODULUS_BITS, RSAKeyGenParameterSpec.F4);
        // Uses its own fresh SHA1PRNG instance rather than the shared one. The spec fixes a
        // 2048-bit modulus and exponent 65537.
        keyPairGenerator.initialize(spec, SecureRandom.getInstance(SHA_1_PRNG));
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Method that encrypts a byte array using an algorithm specified in cryptoParams. Both RSA and AES
     * encryption operations are supported. RSA encryption is only supported with 'OAEP' and 'PKCS1' padding modes.
     * AES encryption is only supported with CBC and GCM encryption modes.
     *
     * @throws SymphonyEncryptionException if the encryption operation cannot complete for any reason
     */
    public static CiphertextTransportV4 encrypt(final byte[] plaintext, final Key key, final CryptoParams cryptoParams)
            throws SymphonyEncryptionException
    {
        try
        {
            final CiphertextTransportV4 packagedCiphertext = new CiphertextTransportV4();
            final CryptoAlgo cryptoAlgo = cryptoParams.getCryptoAlgo();
            // RSA is accepted only in ECB mode. Any other cipher, mode or padding leaves amd
            // unset.
            if(Ciphers.RSA.equals(cryptoAlgo.getCipher()) && Modes.ECB.equals(cryptoAlgo.getMode()))
            {
                prepareAndEncryptRSA(plaintext, key, cryptoAlgo, packagedCiphertext);
            }
            else if(Ciphers.AES.equals(cryptoAlgo.getCipher()))
            {
                prepareAndEncryptAES(plaintext, key, cryptoAlgo, packagedCiphertext, cryptoParams.isSetAadToNull());
            }
            // A null amd is the only "unsupported" signal. The helpers must set amd only on paths
            // that really encrypt.
            if(packagedCiphertext.getAmd() == null)
            {
                throw new SymphonyEncryptionException("Unsupported algorithm for encryption " + cryptoAlgo.getAlgoJCEIdentifier());
            }
            // Key ID, tenant, rotation and type are attached after the ciphertext exists. A failed
            // encryption therefore never yields a packaged result.
            return packageCiphertext(key, cryptoParams, packagedCiphertext);
        }
        catch(SymphonyInputException ex)
        {
            throw new SymphonyEncryptionException(ex);
        }
    }

    private static void prepareAndEncryptRSA(byte[] plaintext, Key key, CryptoAlgo cryptoAlgo, CiphertextTransportV4 packagedCiphertext) throws SymphonyEncryptionException
    {
        if(!(key instanceof PublicKey))
        {
            throw new SymphonyEncryptionException("Invalid type of key to encrypt plaintext. Expected a PublicKey but was " + key.getClass().getName());
        }
        // PKCS1 and OAEP differ only in the metadata written. The padding itself is taken from the
        // JCE identifier.
        if(Paddings.PKCS1.equals(cryptoAlgo.getPadding()))
        {
            RsaMetadata algoMetadata = new RsaMetadata();
            algoMetadata.setAlg("RSA");
            packagedCiphertext.setAmd(algoMetadata);
            packagedCiphertext.setCiphertext(encryptRSA(plaintext, (PublicKey) key, cryptoAlgo.getAlgoJCEIdentifier()));
        }
        if(Paddings.OAEP.equals(cryptoAlgo.getPadding()))
        {
            RsaOaepMetadata algoMetadata = new RsaOaepMetadata();
            algoMetadata.setAlg("RSA-OAEP");
            packagedCiphertext.setAmd(algoMetadata);
            packagedCiphertext.setCiphertext(encryptRSA(plaintext, (PublicKey) key, cryptoAlgo.getAlgoJCEIdentifier()));
        }
    }

    private static void prepareAndEncryptAES(byte[] plaintext, Key key, CryptoAlgo cryptoAlgo, CiphertextTransportV4 packagedCiphertext, boolean setAadToNull)
            throws SymphonyEncryptionException, SymphonyInputException
    {
        if(!(key instanceof SecretKey))
        {
            throw new SymphonyEncryptionException(
                    "Invalid type of key to encrypt plaintext. Expected a SecretKey but was " + key.getClass().getName());
        }
        if(Modes.CBC.equals(cryptoAlgo.getMode()))
        {
            AesCbcMetadata algoMetadata = new AesCbcMetadata();
            algoMetadata.setAlg("AES-CBC");
            packagedCiphertext.setAmd(algoMetadata);
            // A fresh random IV for every call. It is stored so that decryptAESCBC can rebuild it.
            byte[] iv = randomBytes(IV_LENGTH);
            packagedCiphertext.setCiphertext(encryptAESCBC(plaintext, (SecretKey) key, cryptoAlgo.getAlgoJCEIdentifier(), iv));
            packagedCiphertext.setIV(iv);
        }
        if(Modes.GCM.equals(cryptoAlgo.getMode()))
        {
            final byte[] iv = randomBytes(IV_LENGTH);
            // This local shadows the shared generator field; randomBytes still draws from the
            // field.
            final byte[] random = randomBytes(AAD_LENGTH);
            // When AAD is disabled the encryption uses an empty AAD.
            final byte[] aad = setAadToNull ? new byte[0] : random;
            // This 16-byte buffer is handed to EncryptGCM and then stored as the tag.
            final byte[] tag = new byte[TAG_LENGTH];

            packagedCiphertext.setCiphertext(encryptAESGCM(plaintext, key, iv, aad, tag));
            AesGcmMetadata algoMetadata = new AesGcmMetadata();
            algoMetadata.setAlg("AES-GCM");
            packagedCiphertext.setAmd(algoMetadata);
            packagedCiphertext.setIV(iv);
            // With AAD disabled the stored authData is 16 zero bytes, not the empty array actually
            // used. Decryption must pass isSetAadToNull=true to substitute the empty AAD, or tag
            // verification fails.
            packagedCiphertext.setAuthData(setAadToNull ? new byte[AAD_LENGTH] : random);
            packagedCiphertext.setTag(tag);
        }
    }

    private static CiphertextTransportV4 packageCiphertext(Key key, CryptoParams cryptoParams, CiphertextTransportV4 packagedCiphertext)
    {
        // An explicit wrapping key ID takes precedence over the fingerprint of the encrypting key.
        byte[] keyId = cryptoParams.getWrappingKeyId() != null ? cryptoParams.getWrappingKeyId() : CryptoHashUtils.keyFingerprint(key);
        packagedCiphertext.setTid(cryptoParams.getTenantId());
        packagedCiphertext.setKeyId(keyId);
        packagedCiphertext.setRot(cryptoParams.getRotationId());
        packagedCiphertext.setTyp(cryptoParams.getCiphertextType());
        return packagedCiphertext;
    }

    private static byte[] encryptRSA(byte[] plaintext, PublicKey key, String algoJCEIdentifier) throws SymphonyEncryptionException
    {
        try
        {
            // A new Cipher per call, so no Cipher instance is shared between threads.
            Cipher cryptor = Cipher.getInstance(algoJCEIdentifier);
            cryptor.init(Cipher.ENCRYPT_MODE, key);
            return cryptor.doFinal(plaintext);
        }
        catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException ex)
        {
            throw new SymphonyEncryptionException(ex);
        }
    }

    private static byte[] encryptAESCBC(byte[] plaintext, SecretKey key, String algoJCEIdentifier, byte[] iv)
            throws SymphonyEncryptionException
    {
        try
        {
            IvParameterSpec ivParam = new IvParameterSpec(iv);

            Cipher cryptor = Cipher.getInstance(algoJCEIdentifier);
            cryptor.init(Cipher.ENCRYPT_MODE, key, ivParam);
            return cryptor.doFinal(plaintext);
        }
        catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException | InvalidAlgorithmParameterException ex)
        {
            throw new SymphonyEncryptionException(ex);
        }
    }

    private static byte[] encryptAESGCM(byte[] plaintext, Key key, byte[] iv, byte[] aad, byte[] tag)
            throws SymphonyInputException, SymphonyEncryptionException
    {
        return AES.EncryptGCM(plaintext, aad, key.getEncoded(), iv, tag);
    }


    /**
     * Decrypts a ciphertext v4 using private AES or RSA key.
     *
     * @param ciphertext ciphertext in v4 version to be decrypted
     * @param key        key for decrypting ciphertext, shoud be AES secret key or RSA private key
     * @return decrypted data
     * @throws SymphonyEncryptionException if the decryption operation cannot complete for any reason
     */
    public static byte[] decrypt(final CiphertextTransportV4 ciphertext, final Key key)
            throws SymphonyEncryptionException
    {
        return decrypt(ciphertext, key, false);
    }

    /**
     * Decrypts a ciphertext v4 using private AES or RSA key ignoring additional authenticated data.
     *
     * @param ciphertext ciphertext in v4 version to be decrypted
     * @param key        key for decrypting ciphertext, shoud be AES secret key or RSA private key
     * @return decrypted data
     * @throws SymphonyEncryptionException if the decryption operation cannot complete for any reason
     */
    public static byte[] decryptIgnoringAdditionalAuthenticatedData(final CiphertextTransportV4 ciphertext, final Key key)
            throws SymphonyEncryptionException
    {
        return decrypt(ciphertext, key, true);
    }

    /**
     * Decrypts a ciphertext v4 using private AES or RSA key.
     *
     * @param ciphertext     ciphertext in v4 version to be decrypted
     * @param key            key for decrypting ciphertext, shoud be AES secret key or RSA private key
     * @param isSetAadToNull true to ignore AAD in AES authenticated data
     * @return decrypted data
     * @throws SymphonyEncryptionException if the decryption operation cannot complete for any reason
     */
    public static byte[] decrypt(final CiphertextTransportV4 ciphertext, final Key key, final boolean isSetAadToNull)
            throws SymphonyEncryptionException
    {
        // Rejects a missing ciphertext, missing metadata, or a blank algorithm name before a
        // CryptoAlgo is built from it.
        if(ciphertext == null || ciphertext.getAmd() == null || StringUtils.isBlank(ciphertext.getAmd().getAlg()))
        {
            throw new SymphonyEncryptionException("Invalid ciphertext in input, does not allow decryption");
        }
        // The algorithm is read from the ciphertext's own metadata, not chosen by the caller.
        final CryptoAlgo cryptoAlgo = new CryptoAlgo(ciphertext.getAmd().getAlg());
        return decrypt(ciphertext, key, cryptoAlgo, isSetAadToNull);
    }

    /**
     * Decrypts a ciphertext v4 using private AES or RSA key.
     *
     * @param ciphertext     ciphertext in v4 version to be decrypted
     * @param key            key for decrypting ciphertext, shoud be AES secret key or RSA private key
     * @param isSetAadToNull true to ignore AAD in AES authenticated data
     * @return decrypted data
     * @throws SymphonyEncryptionException if the decryption operation cannot complete for any reason
     */
    public static byte[] decrypt(final CiphertextTransportV4 ciphertext, final Key key, final CryptoAlgo cryptoAlgo, final boolean isSetAadToNull)
            throws SymphonyEncryptionException
    {
        try
        {
            if(Ciphers.AES.equals(cryptoAlgo.getCipher()))
            {
                if(!(key instanceof SecretKey))
                {
                    throw new SymphonyEncryptionException(
                            "Invalid type of key to encrypt plaintext. Expected a SecretKey but was " + key.getClass().getName());
                }
                if(Modes.CBC.equals(cryptoAlgo.getMode()))
                {
                    return decryptAESCBC(ciphertext.getCiphertext(), (SecretKey) key, cryptoAlgo.getAlgoJCEIdentifier(), ciphertext.getIV());
                }
                if(Modes.GCM.equals(cryptoAlgo.getMode()))
                {
                    // The AAD choice must match the one made at encryption. The stored authData is
                    // used only when isSetAadToNull is false.
                    return decryptAESGCM(ciphertext.getCiphertext(), (SecretKey) key, ciphertext.getIV(), isSetAadToNull ? new byte[] {} : ciphertext.getAuthData(), ciphertext.getTag());
                }
            }
            else if(Ciphers.RSA.equals(cryptoAlgo.getCipher()) && Modes.ECB.equals(cryptoAlgo.getMode()))
            {
                if(!(key instanceof PrivateKey))
                {
                    throw new SymphonyEncryptionException(
                            "Invalid type of key to encrypt plaintext. Expected a PrivateKey but was " + key.getClass().getName());
                }
                // Both paddings make the same call; the JCE identifier carries the padding.
                if(Paddings.PKCS1.equals(cryptoAlgo.getPadding()))
                {
                    return decryptRSA(ciphertext.getCiphertext(), (PrivateKey) key, cryptoAlgo.getAlgoJCEIdentifier());
                }
                if(Paddings.OAEP.equals(cryptoAlgo.getPadding()))
                {
                    return decryptRSA(ciphertext.getCiphertext(), (PrivateKey) key, cryptoAlgo.getAlgoJCEIdentifier());
                }
            }
            // Reached for every unsupported combination, including AES in a mode other than CBC or
            // GCM and RSA with another padding.
            throw new SymphonyEncryptionException("Unsupported algorithm for decryption " + cryptoAlgo.getAlgoJCEIdentifier());
        }
        catch(SymphonyInputException e)
        {
            throw new SymphonyEncryptionException(e);
        }
    }

    private static byte[] decryptRSA(byte[] ciphertext, PrivateKey key, String algoJCEIdentifier) throws SymphonyEncryptionException
    {
        try
        {
            Cipher decryptor = Cipher.getInstance(algoJCEIdentifier);
            decryptor.init(Cipher.DECRYPT_MODE, key);
            return decryptor.doFinal(ciphertext);
        }
        catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException ex)
        {
            throw new SymphonyEncryptionException(ex);
        }
    }

    private static byte[] decryptAESCBC(byte[] ciphertext, SecretKey key, String algoJCEIdentifier, byte[] iv)
            throws SymphonyEncryptionException
    {
        try
        {
            // A missing IV fails here with a specific message, before any JCE call.
            if(iv == null)
            {
                throw new SymphonyEncryptionException("Unable to decrypt ciphertext with AES CBC as IV attribute is null");
            }
            IvParameterSpec ivParam = new IvParameterSpec(iv);
            Cipher decryptor = Cipher.getInstance(algoJCEIdentifier);
            decryptor.init(Cipher.DECRYPT_MODE, key, ivParam);
            return decryptor.doFinal(ciphertext);
        }
        catch(NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException | InvalidAlgorithmParameterException ex)
        {
            throw new SymphonyEncryptionException(ex);
        }
    }

    private static byte[] decryptAESGCM(byte[] ciphertext, SecretKey key, byte[] iv, byte[] aad, byte[] tag)
            throws SymphonyInputException, SymphonyEncryptionException
    {
        if(iv == null)
        {
            throw new SymphonyEncryptionException("Unable to decrypt ciphertext with AES GCM as IV attribute is null");
        }
        // Only null is rejected: an empty AAD is valid and is what the ignore-AAD path passes in.
        if(aad == null)
        {
            throw new SymphonyEncryptionException("Unable to decrypt ciphertext with AES GCM as AAD attribute is null");
        }
        if(tag == null)
        {
            throw new SymphonyEncryptionException("Unable to decrypt ciphertext with AES GCM as TAG attribute is null");
        }

        return AES.DecryptGCM(ciphertext, aad, key.getEncoded(), iv, tag);
    }


    /**
     * Decrypts a ciphertext v4 using decryptionKey and encrypts the result with encryptionKey.
     *
     * @param ciphertext ciphertext to be decrypted
     * @param decryptionKey key for decrypting ciphertext
     * @param encryptionKey key for encrypting the plaintext
     * @param encryptionParams CryptoParams for encryption
     * @return newCiphertext ciphertext encrypted
     * @throws SymphonyEncryptionException if the decryption/encryption operation cannot complete for any reason
     */
    public static CiphertextTransportV4 reencrypt(
            final CiphertextTransportV4 ciphertext,
            final Key decryptionKey,
            final Key encryptionKey,
            final CryptoParams encryptionParams)
            throws SymphonyEncryptionException
    {

        // The AAD flag from encryptionParams also governs decryption. The source ciphertext must
        // therefore have been made with the same setting.
        byte[] plaintext = decrypt(ciphertext, decryptionKey, encryptionParams.isSetAadToNull());

        return encrypt(plaintext, encryptionKey, encryptionParams);
    }


    /**
     * @return 256-bit AES secret key
     * @throws SymphonyEncryptionException if the key cannot be generated for any reason
     */
    public static SecretKey generateAESKey() throws SymphonyEncryptionException
    {
        try
        {
            final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // 256 bits = AES_KEY_LENGTH_BYTES (32) × 8.
            keyGenerator.init(256, SecureRandom.getInstance(SHA_1_PRNG));

            return keyGenerator.generateKey();
        }
        catch(NoSuchAlgorithmException ex)
        {
            throw new SymphonyEncryptionException(ex);
        }
    }

    /**
     * @return Initial Value for Cypher Block Chaining
     */
    public static IvParameterSpec generateIV()
    {
        return new IvParameterSpec(randomBytes(IV_LENGTH));
    }

    /**
     * Generate a random byte array with entropy based on SHA1PRNG.
     *
     * @param length Number of elements in the array.
     * @return Random byte array with given length
     */
    public static byte[] randomBytes(int length)
    {
        byte[] bytes = new byte[length];
        // Every call draws from the one shared SHA1PRNG instance.
        random.nextBytes(bytes);
        return bytes;
    }
}

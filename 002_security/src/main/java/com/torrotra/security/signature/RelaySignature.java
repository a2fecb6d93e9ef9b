package com.torrotra.security.signature;

import com.torrotra.security.exceptions.SymphonySignatureException;
import com.torrotra.security.interfaces.ISignature;

import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import org.apache.commons.codec.binary.Base64;

/**
 * Class used to generate the signature and to verify the authenticity of the data sent by Symphony (Relay).
 */
public class RelaySignature implements ISignature {
    /**
     * privateKey is read only by sign and publicKey only by verify, so each operation depends on
     * just one of the two fields.
     */
    private PrivateKey privateKey;
    private PublicKey publicKey;

    /**
     * Instantiates a new Relay signature.
     *
     * @param privateKey the private key
     * @param cert       the certificate (public key is used)
     * @throws UnrecoverableKeyException the unrecoverable key exception
     * @throws NoSuchAlgorithmException  the no such algorithm exception
     * @throws KeyStoreException         the key store exception
     */
    public RelaySignature(PrivateKey privateKey, Certificate cert) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        this.privateKey = privateKey;
        // Only the certificate's public key is kept. The certificate itself is not stored, so
        // nothing here consults its validity.
        this.publicKey = cert.getPublicKey();
    }

    /**
     * Instantiates a new Relay signature.
     *
     * @param privateKey the private key
     * @param publicKey  the public key
     */
    public RelaySignature(PrivateKey privateKey, PublicKey publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] sign(String data) throws SymphonySignatureException {
        return sign(data.getBytes());
    }

    /**
     * {@inheritDoc}
     */
    public byte[] sign(byte[] data) throws SymphonySignatureException {
        return safeSign(data, privateKey);
    }

    /**
     * {@inheritDoc}
     */
    public boolean verify(String data, String base64Signature) throws SymphonySignatureException {
        // The signature arrives as Base64 and is decoded first. The data is turned into bytes with
        // getBytes(), as in sign(String), so both sides hash the same bytes.
        return verify(data.getBytes(), Base64.decodeBase64(base64Signature));
    }

    /**
     * {@inheritDoc}
     */
    public boolean verify(byte[] data, byte[] signature) throws SymphonySignatureException {
        return safeVerification(data, signature, publicKey);
    }

    private byte[] safeSign(byte[] data, PrivateKey key) throws SymphonySignatureException {
        byte[] signedData;
        try {
            // A fresh Signature object is created on every call because it holds state from init
            // through update to sign. Concurrent calls on one instance therefore never share that
            // state.
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(key);
            rsa.update(data);
            signedData = rsa.sign();
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            throw new SymphonySignatureException(e);
        }
        return signedData;
    }

    private boolean safeVerification(byte[] data, byte[] signature, PublicKey publicKey) throws SymphonySignatureException {
        boolean isVerified;
        try {
            Signature rsaVerification = Signature.getInstance("SHA256withRSA");
            rsaVerification.initVerify(publicKey);
            rsaVerification.update(data);
            // A signature that does not match gives false. A malformed signature can raise
            // SignatureException instead, which is wrapped below.
            isVerified = rsaVerification.verify(signature);

        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            throw new SymphonySignatureException(e);
        }
        return isVerified;
    }
}

package com.torrotra.security.v2.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoHashUtils {

    private static final int BUFFER_SIZE = 8192;

    private CryptoHashUtils() {
    }

    public static byte[] sha256digest(byte[] ba) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(ba);
    }

    /**
     * Reads the stream to its end; the stream is not closed.
     */
    public static byte[] sha256digest(InputStream inputStream) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return digest.digest();
    }

    /**
     * The 32-byte SHA-256 of the key's encoded form.
     */
    public static byte[] keyFingerprint(Key key) {
        try {
            return sha256digest(key.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support SHA-256.
            throw new IllegalStateException(e);
        }
    }
}

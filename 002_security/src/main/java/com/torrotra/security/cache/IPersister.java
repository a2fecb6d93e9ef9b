package com.torrotra.security.cache;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.exceptions.SymphonyNativeException;

/**
 * A store of byte values under byte-array ids, such as the client's secure local persistence or a
 * short-lived key cache.
 */
public interface IPersister {

    void persist(byte[] id, byte[] value)
            throws SymphonyNativeException, SymphonyInputException, SymphonyEncryptionException;

    /**
     * @return the value stored under id, or null when there is none
     */
    byte[] retrieve(byte[] id) throws SymphonyInputException, SymphonyEncryptionException;

    void delete(byte[] id) throws SymphonyNativeException, SymphonyInputException;

    /**
     * A short name of the kind of store, used in log and toString text.
     */
    String getType();
}

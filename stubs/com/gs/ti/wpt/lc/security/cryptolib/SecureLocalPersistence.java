// Stand-in for the outside native crypto library, written for this project from its callers.
// It represents the library's local secure store and keeps its entries in memory.
package com.gs.ti.wpt.lc.security.cryptolib;

import com.torrotra.security.cache.IPersister;
import com.torrotra.security.exceptions.SymphonyInputException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's local secure store. Values are kept under the content of their byte-array ids.
 * Older entries were looked up by the int hash code of the id text; {@link #retrieve(int)} finds
 * an entry by that number.
 */
public class SecureLocalPersistence implements IPersister {

    private final Map<ByteBuffer, byte[]> entries = new ConcurrentHashMap<>();

    @Override
    public void persist(byte[] id, byte[] value) throws SymphonyInputException {
        if (id == null || value == null) {
            throw new SymphonyInputException("An id and a value are required");
        }
        entries.put(ByteBuffer.wrap(id.clone()), value.clone());
    }

    @Override
    public byte[] retrieve(byte[] id) throws SymphonyInputException {
        if (id == null) {
            throw new SymphonyInputException("An id is required");
        }
        byte[] value = entries.get(ByteBuffer.wrap(id));
        return value == null ? null : value.clone();
    }

    /**
     * Legacy lookup by the hash code of the id text.
     *
     * @return the value of an entry whose id text has that hash code, or null when there is none
     */
    public byte[] retrieve(int legacyId) {
        for (Map.Entry<ByteBuffer, byte[]> entry : entries.entrySet()) {
            if (new String(entry.getKey().array()).hashCode() == legacyId) {
                return entry.getValue().clone();
            }
        }
        return null;
    }

    @Override
    public void delete(byte[] id) throws SymphonyInputException {
        if (id == null) {
            throw new SymphonyInputException("An id is required");
        }
        entries.remove(ByteBuffer.wrap(id));
    }

    @Override
    public String getType() {
        return "SecureLocalPersistence";
    }
}

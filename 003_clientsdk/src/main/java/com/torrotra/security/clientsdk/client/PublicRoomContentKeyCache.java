package com.torrotra.security.clientsdk.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.torrotra.security.v2.exceptions.KeyNotFoundException;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Caches the wrapped public room content keys and fetches them again from the Pod once the time to live has expired.
 */
@SuppressWarnings("nls")
public class PublicRoomContentKeyCache {

    private static final String NO_KEYS_IN_CACHE = "No keys in cache";

    private SymphonyClient symphonyClient;

    private Supplier<Map<Long, byte[]>> cache;


    public PublicRoomContentKeyCache(AuthProvider authProvider, SymphonyClient client) {
        this(authProvider, client, 3600); //Default 1 hour
    }

    public PublicRoomContentKeyCache(AuthProvider authProvider, SymphonyClient client, int ttlInSeconds) {
        this(authProvider, client, ttlInSeconds, Optional.<ExceptionListener>absent());
    }

    public PublicRoomContentKeyCache(AuthProvider authProvider, final SymphonyClient client, int ttlInSeconds,
            Optional<ExceptionListener> listener) {
        symphonyClient = client;

        // The first get() fetches, and so does the first get() after ttlInSeconds has passed; in
        // between, every caller sees the same map. A failed fetch caches nothing, so the next
        // get() retries. A ttl of zero or less makes Guava throw IllegalArgumentException.
        cache = Suppliers.memoizeWithExpiration(fetchPublicRoomContentKeys(authProvider, listener), ttlInSeconds, TimeUnit.SECONDS);

    }

    /**
     * Retrieve the wrapped public room content key for the given rotation id from cache or fetch from Pod
     * @return the wrapped content key
     */
    public byte[] retrieveWrappedContentKey(Long rotationId) throws KeyNotFoundException {

        Map<Long, byte[]> keys = cache.get();
        // A null map from the fetch is cached like any other value until the ttl expires.
        if (keys == null) {
            throw new KeyNotFoundException(NO_KEYS_IN_CACHE);
        }
        // A rotation id mapped to null is reported the same way as an absent one.
        if (keys.get(rotationId) == null) {
            throw new KeyNotFoundException("No key found for rotation id: " + rotationId);
        }
        return keys.get(rotationId);
    }

    public static class WrappedPublicContentKeyWithRotationId {
        private final byte[] key;
        private final Long rotationId;

        public WrappedPublicContentKeyWithRotationId(byte[] key, Long rotationId) {
            this.key = key;
            this.rotationId = rotationId;
        }

        public byte[] getKey() {
            return key;
        }

        public Long getRotationId() {
            return rotationId;
        }
    }

    /**
     * Retrieves the wrapped content key together with its rotation id for the most recent rotation id present
     * in the cache; throws KeyNotFoundException if the cache is empty
     */
    public WrappedPublicContentKeyWithRotationId retrieveLatestWrappedContentKey() throws KeyNotFoundException {
        Map<Long, byte[]> keyMap = cache.get();

        if (keyMap == null || keyMap.isEmpty()) {
            throw new KeyNotFoundException(NO_KEYS_IN_CACHE);
        }

        // Rotation ids are compared numerically and the highest is treated as the latest, e.g.
        // keys 3, 7, 5 give 7.
        Long maxRotationId = Collections.max(keyMap.keySet());

        return new WrappedPublicContentKeyWithRotationId(keyMap.get(maxRotationId), maxRotationId);
    }


    private Supplier<Map<Long, byte[]>> fetchPublicRoomContentKeys(final AuthProvider authProvider,
            final Optional<ExceptionListener> listener) {
        return new Supplier<Map<Long, byte[]>>() {
            @Override
            public Map<Long, byte[]> get() {
                // Runs only when the memoized map is missing or expired. The listener is passed
                // through unchanged.
                return symphonyClient
                        .fetchWrappedPublicContentRoomKeysForAllAcceptableRotationIds(authProvider, listener);
            }
        };
    }

    @VisibleForTesting
    protected int getSizeOfCache() {
        // Triggers a fetch if nothing is cached or the cached map has expired.
        return cache.get().size();
    }

}

/*
 * Pairs a hashed entity from a foreign pod with an optional local counterpart that can be filled
 * in later. Both constructors require a non-empty hash and a pod id of zero or more. The hash is
 * checked first, so when both inputs are bad the hash error is the one reported. The local entity
 * may start as null, but setLocalEntity accepts only a non-empty array.
 */
package com.torrotra.security.model;

import com.torrotra.security.exceptions.SymphonyInputException;

public class CachedEntity {
    private long foreignPodId;
    private byte[] hashedForeignEntity;
    private byte[] localEntity;

    public CachedEntity(long foreignPodId, byte[] hashedForeignEntity) throws SymphonyInputException {
        if (null == hashedForeignEntity || hashedForeignEntity.length == 0) {
            throw new SymphonyInputException("hashedForeignEntity cannot be empty.");
        }
        // Zero is accepted; only values below zero, such as -1, throw.
        if (foreignPodId < 0) {
            throw new SymphonyInputException("foreignPodId cannot be negative.");
        }
        this.foreignPodId = foreignPodId;
        this.hashedForeignEntity = hashedForeignEntity;
        this.localEntity = null;
    }

    /**
     * Unlike setLocalEntity, this form accepts a null or empty localEntity.
     */
    public CachedEntity(long foreignPodId, byte[] hashedForeignEntity, byte[] localEntity) throws SymphonyInputException {
        if (null == hashedForeignEntity || hashedForeignEntity.length == 0) {
            throw new SymphonyInputException("hashedForeignEntity cannot be empty.");
        }
        if (foreignPodId < 0) {
            throw new SymphonyInputException("foreignPodId cannot be negative.");
        }
        this.foreignPodId = foreignPodId;
        this.hashedForeignEntity = hashedForeignEntity;
        this.localEntity = localEntity;
    }

    public byte[] getHashedForeignEntity() {
        return this.hashedForeignEntity;
    }

    public byte[] getLocalEntity() {
        return this.localEntity;
    }

    public long getForeignPodId() {
        return this.foreignPodId;
    }

    public void setLocalEntity(byte[] localEntity) throws SymphonyInputException {
        if (null == localEntity || localEntity.length == 0) {
            throw new SymphonyInputException("localEntity cannot be empty.");
        }
        this.localEntity = localEntity;
    }

}

/*
 * Pairs a hashed foreign entity from a foreign pod, identified by a non-negative pod id, with an
 * optional local entity. Both constructors throw SymphonyInputException for a null or empty hash
 * or a negative pod id. The local entity can be filled in later through its setter.
 */
package com.torrotra.security.v2.model;

import com.torrotra.security.exceptions.SymphonyInputException;

public class CachedEntity {
    private final long foreignPodId;
    private final byte[] hashedForeignEntity;
    /**
     * Not final because setLocalEntity can replace it; it stays null until set when the
     * two-argument constructor is used.
     */
    private byte[] localEntity;

    /*
     * Constructor for CachedEntity with three parameters: foreignPodId,
     * hashedForeignEntity, and localEntity
     */
    public CachedEntity(long foreignPodId, byte[] hashedForeignEntity, byte[] localEntity)
            throws SymphonyInputException {
        // This check runs before the pod-id check, so input that breaks both rules reports the
        // hash error.
        if ((hashedForeignEntity == null) || (hashedForeignEntity.length == 0)) {
            throw new SymphonyInputException("hashedForeignEntity cannot be empty.");
        }
        // Zero is accepted; only values below zero are rejected.
        if (foreignPodId < 0L) {
            throw new SymphonyInputException("foreignPodId cannot be negative.");
        }
        this.foreignPodId = foreignPodId;
        this.hashedForeignEntity = hashedForeignEntity;
        // localEntity is stored without a check, so null or empty is allowed here even though the
        // setter refuses both.
        this.localEntity = localEntity;
    }

    /*
     * Constructor for CachedEntity with two parameters: foreignPodId
     * and hashedForeignEntity
     */
    public CachedEntity(long foreignPodId, byte[] hashedForeignEntity) throws SymphonyInputException {
        if ((hashedForeignEntity == null) || (hashedForeignEntity.length == 0)) {
            throw new SymphonyInputException("hashedForeignEntity cannot be empty.");
        }
        if (foreignPodId < 0L) {
            throw new SymphonyInputException("foreignPodId cannot be negative.");
        }
        this.foreignPodId = foreignPodId;
        this.hashedForeignEntity = hashedForeignEntity;
        this.localEntity = null;
    }

    public void setLocalEntity(byte[] localEntity) throws SymphonyInputException {
        if ((localEntity == null) || (localEntity.length == 0)) {
            throw new SymphonyInputException("localEntity cannot be empty.");
        }
        this.localEntity = localEntity;
    }

    /**
     * get foreignPodId long
     */
    public long getForeignPodId() {
        return foreignPodId;
    }

    /**
     * get hashedForeignEntity byte array
     */
    public byte[] getHashedForeignEntity() {
        return hashedForeignEntity;
    }

    /**
     * get localEntity byte array
     */
    public byte[] getLocalEntity() {
        return localEntity;
    }

}

/*
 * Plain mutable holder for a key's version, rotation id and bytes.
 */
package com.torrotra.security.clientsdk.client;

public class EntityKeyInfo {

    public int version;
    public long rotationId;

    public byte[] entitKey;
}

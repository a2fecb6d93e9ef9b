/*
 * Plain holder of one re-wrapped key with its signature and identifiers, filled through public
 * fields.
 */
package com.torrotra.security.response;

public class DeliveredReWrappedKey extends KeyManagerResponse
{
    public byte[] wrappedKey;
    public byte[] relaySignature;
    public long userId;
    public long rotationId;
    public byte[] threadId;
    public int version;
    public String keyId;
    public Byte KDFVersion;
}

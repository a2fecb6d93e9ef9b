/*
 * One re-wrapped key result with public fields that Jackson binds directly; its implicit
 * constructor leaves the inherited status successful, and KDFVersion may stay null.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveredReWrappedKey extends KeyManagerResponse {

    public byte[] wrappedKey;

    public byte[] relaySignature;

    public long userId;

    public long rotationId;

    public byte[] threadId;

    public int version;

    public String keyId;

    public Byte KDFVersion;

}

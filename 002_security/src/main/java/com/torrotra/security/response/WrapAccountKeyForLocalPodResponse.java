/*
 * Key manager response carrying an account key wrapped for a local pod, with the user,
 * certificate, rotation and version numbers and a relay signature. Values arrive through the
 * six-value constructor or the setters. The string-and-exception constructor leaves every number
 * at 0 and both arrays null, and records only the error in the base class.
 */
package com.torrotra.security.response;

import java.util.Arrays;

public class WrapAccountKeyForLocalPodResponse extends KeyManagerResponse
{
    private long userId;
    private long certId;
    private long rotationId;
    private int version;
    private byte[] wrappedKey;
    private byte[] relaySig;

    public WrapAccountKeyForLocalPodResponse()
    {
    }

    /**
     * Both byte arrays are stored as given, without copying.
     */
    public WrapAccountKeyForLocalPodResponse(long userId, long certId, long rotationId, int version, byte[] wrappedKey, byte[] relaySig)
    {
        this.userId = userId;
        this.certId = certId;
        this.rotationId = rotationId;
        this.version = version;
        this.wrappedKey = wrappedKey;
        this.relaySig = relaySig;
    }

    public WrapAccountKeyForLocalPodResponse(String err, Exception ex)
    {
        setError(err, ex);
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setCertId(long certId)
    {
        this.certId = certId;
    }

    public void setRotationId(long rotationId)
    {
        this.rotationId = rotationId;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public void setWrappedKey(byte[] wrappedKey)
    {
        this.wrappedKey = wrappedKey;
    }

    public void setRelaySig(byte[] relaySig)
    {
        this.relaySig = relaySig;
    }

    public long getUserId()
    {
        return userId;
    }

    public long getCertId()
    {
        return certId;
    }

    public long getRotationId()
    {
        return rotationId;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Returns the stored array itself, so writes to it change this response.
     */
    public byte[] getWrappedKey()
    {
        return wrappedKey;
    }

    public byte[] getRelaySig()
    {
        return relaySig;
    }

    /**
     * Arrays.toString writes every byte of the wrapped key and signature in decimal, for example
     * [1, -2], and writes null for an unset array.
     */
    @Override
    public String toString()
    {
        return "WrapAccountKeyForLocalPodResponse{" +
        "userId=" + userId +
        ", certId=" + certId +
        ", rotationId=" + rotationId +
        ", version=" + version +
        ", wrappedKey=" + Arrays.toString(wrappedKey) +
        ", relaySig=" + Arrays.toString(relaySig) +
        '}';
    }
}

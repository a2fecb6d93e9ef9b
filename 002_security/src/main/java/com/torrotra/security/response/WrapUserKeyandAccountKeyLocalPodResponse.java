/*
 * Key manager response returning both a wrapped account key and a user certificate as strings,
 * with user, certificate, rotation and version numbers. Values come from the six-value constructor
 * or the setters. The error constructor leaves the numbers at 0 and both strings null, and records
 * the message in the base class.
 */
package com.torrotra.security.response;

public class WrapUserKeyandAccountKeyLocalPodResponse extends KeyManagerResponse
{
    private long userId;
    private long certId;
    private long rotationId;
    private int version;
    /**
     * Held as a string, unlike the byte arrays in the other wrap responses.
     */
    private String wrappedAccountKey;
    private String userCertificate;

    public WrapUserKeyandAccountKeyLocalPodResponse()
    {
    }

    /**
     * No argument is checked; null strings are stored and later returned as null.
     */
    public WrapUserKeyandAccountKeyLocalPodResponse(long userId,
                                                     long certId,
                                                     long rotationId,
                                                     int version,
                                                     String wrappedAccountKey,
                                                     String userCertificate)
    {
        this.userId = userId;
        this.certId = certId;
        this.rotationId = rotationId;
        this.version = version;
        this.wrappedAccountKey = wrappedAccountKey;
        this.userCertificate = userCertificate;

    }

    public WrapUserKeyandAccountKeyLocalPodResponse(String err, Exception ex)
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

    public void setWrappedAccountKey(String wrappedAccountKey)
    {
        this.wrappedAccountKey = wrappedAccountKey;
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
     * Null unless set by the six-value constructor or its setter.
     */
    public String getWrappedAccountKey()
    {
        return wrappedAccountKey;
    }

    public String getUserCertificate()
    {
        return userCertificate;
    }

    public void setUserCertificate(String userCertificate)
    {
        this.userCertificate = userCertificate;
    }

    /**
     * Prints all six fields, with the wrapped key and certificate as plain text.
     */
    @Override
    public String toString()
    {
        return "WrapAccountKeyForLocalPodResponse{" +
        "userId=" + userId +
        ", certId=" + certId +
        ", rotationId=" + rotationId +
        ", version=" + version +
        ", wrappedAccountKey=" + wrappedAccountKey +
        ", certificate=" + userCertificate +
        '}';
    }
}

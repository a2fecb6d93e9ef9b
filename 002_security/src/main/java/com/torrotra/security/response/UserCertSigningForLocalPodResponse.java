/*
 * Key manager response returning a signed user certificate with its user and certificate ids, or
 * an error status from the base class.
 */
package com.torrotra.security.response;

public class UserCertSigningForLocalPodResponse extends KeyManagerResponse
{
    private long userId;
    private long certId;
    private String userCertificate;

    public UserCertSigningForLocalPodResponse()
    {
    }

    /**
     * All three values come from the caller; nothing is checked here.
     */
    public UserCertSigningForLocalPodResponse(long userId, long certId, String userCertificate)
    {
        this.userId = userId;
        this.certId = certId;
        this.userCertificate = userCertificate;
    }

    /**
     * On this path the ids stay 0 and the certificate stays null.
     */
    public UserCertSigningForLocalPodResponse(String err, Exception ex)
    {
        setError(err, ex);
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setCertId(long certId)
    {
        this.certId = certId;
    }

    public long getCertId()
    {
        return certId;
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
     * Prints the user id and certificate but not the certificate id.
     */
    @Override
    public String toString() {
        return "UserCertSigningForLocalPodResponse{" +
                "userId=" + userId +
                ", certificate=" + userCertificate +
                '}';
    }
}

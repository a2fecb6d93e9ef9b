/*
 * Holds a signed user certificate as text together with the user and certificate identifiers, or
 * an inherited error. The error constructor leaves both identifiers at 0 and the certificate null,
 * and the three-argument constructor keeps the status successful.
 */
package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCertSigningForLocalPodResponse extends KeyManagerResponse {

    /**
     * Primitive, so 0 stands for a value missing from JSON and for the error path.
     */
    private long userId;

    private long certId;

    private String userCertificate;


    public UserCertSigningForLocalPodResponse(String err, Exception e) {
        setError( err, e);
    }


    /**
     * Prints userId and the full certificate text but leaves out certId.
     */
    public String toString() {
        return "UserCertSigningForLocalPodResponse{userId=" + userId + ", certificate=" + userCertificate + '}';
    }

    public long getUserId() {
        return this.userId;
    }

    public long getCertId() {
        return this.certId;
    }

    public String getUserCertificate() {
        return this.userCertificate;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCertId(long certId) {
        this.certId = certId;
    }

    public void setUserCertificate(String userCertificate) {
        this.userCertificate = userCertificate;
    }

    public UserCertSigningForLocalPodResponse() {
    }

    public UserCertSigningForLocalPodResponse(long userId, long certId, String userCertificate) {
        this.userId = userId;
        this.certId = certId;
        this.userCertificate = userCertificate;
    }

}

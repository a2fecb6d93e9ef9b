/*
 * Pairs a user id with a certificate request string, with value-based equals and hashCode over
 * both fields.
 */
package com.torrotra.security.request;

import java.util.Objects;

public class UserCertSigningForLocalPodRequest {

    private Long userId;
    private String certificateRequest;

    public UserCertSigningForLocalPodRequest() {}

    public UserCertSigningForLocalPodRequest( Long userId, String certificateRequest ) {
        this.userId = userId;
        this.certificateRequest = certificateRequest;
    }

    public void setUserId( Long userId ) { this.userId = userId; }

    public void setCertificateRequest( String certificateRequest ) { this.certificateRequest = certificateRequest; }

    public Long getUserId() { return userId; }

    public String getCertificateRequest() { return certificateRequest; }

    @Override
    public String toString() {
        return "UserCertSigningForLocalPodRequest{"
                + "userId=" + userId
                + ", certificateRequest=" + certificateRequest
                + '}';
    }

    /**
     * Objects.equals makes both comparisons null-safe, so two instances with a null userId and a
     * null request are equal.
     */
    @Override
    public boolean equals( Object o ) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserCertSigningForLocalPodRequest that = (UserCertSigningForLocalPodRequest) o;
        return Objects.equals(getUserId(), that.getUserId()) && Objects
                .equals(getCertificateRequest(), that.getCertificateRequest());
    }

    /**
     * Objects.hash starts at 1 and multiplies by 31 per field: userId 5 with a null request gives
     * 31 * (31 + 5) = 1116, and both null give 961.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getUserId(), getCertificateRequest());
    }
}

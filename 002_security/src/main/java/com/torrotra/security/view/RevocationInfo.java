package com.torrotra.security.view;

import java.math.BigInteger;

/**
 * One revoked certificate for a CRL entry. Dates are epoch milliseconds; an invalidity date of 0
 * or less means none. The reason is an RFC 5280 CRLReason code.
 */
public class RevocationInfo {

    private final BigInteger serialNumber;
    private final long date;
    private final int reason;
    private final long invalidity;

    public RevocationInfo(BigInteger serialNumber, long date, int reason, long invalidity) {
        this.serialNumber = serialNumber;
        this.date = date;
        this.reason = reason;
        this.invalidity = invalidity;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public long getDate() {
        return date;
    }

    public int getReason() {
        return reason;
    }

    public long getInvalidity() {
        return invalidity;
    }
}

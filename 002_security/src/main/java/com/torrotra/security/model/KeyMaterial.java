/*
 * Describes one key entry with a certificate id, key text, user id and domain, stamped with its
 * creation time. The stamp is taken once in the constructor and has no setter, while the other
 * four fields can be changed. Only null or empty values are left out of JSON.
 */
package com.torrotra.security.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.SimpleDateFormat;
import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyMaterial {

    KeyMaterial() {
    }

    private Long certId;
    private String key;
    private Long userId;
    private String timeStamp;
    @JsonIgnore
    private long timeStampMs;
    private String domain;

    public KeyMaterial(Long certId, String key, Long userId, String domain) {
        this.certId = certId;
        this.key = key;
        this.userId = userId;
        this.domain = domain;
        this.timeStamp = setTimeStamp();
    }

    /**
     * Records the current time in milliseconds and returns it formatted as month abbreviation,
     * day, year, hour and minute joined by underscores, using the default time zone and locale.
     */
    private String setTimeStamp() {
        this.timeStampMs = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM_dd_yyyy_HH_mm");
        Date resultdate = new Date(timeStampMs);
        return sdf.format(resultdate);
    }

    public Long getCertId() {
        return this.certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}

package com.torrotra.security.v2.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.SimpleDateFormat;
import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyMaterial {
    private Long certId;

    private String key;
    private Long userId;

    /**
     * Formatted as MMM_dd_yyyy_HH_mm to minute precision, in the JVM default locale and time zone.
     */
    private String timeStamp;
    /**
     * wall-clock time in millis from System.currentTimeMillis()
     */
    @JsonIgnore
    private long timeStampMs;

    private String domain;

    public KeyMaterial(Long certId, String key, Long userId, String domain) {
        this.certId = certId;
        this.key = key;
        this.userId = userId;
        this.domain = domain;
        timeStamp = setTimeStamp();
    }

    /**
     * Despite its name, this returns the formatted text and sets timeStampMs as a side effect.
     * SimpleDateFormat is not thread-safe, so a fresh one is made on each call.
     */
    private String setTimeStamp() {
        timeStampMs = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM_dd_yyyy_HH_mm");
        Date resultdate = new Date(timeStampMs);
        return sdf.format(resultdate);
    }

    /**
     * get certId
     */
    public Long getCertId() {
        return certId;
    }

    /**
     * get key
     */
    public String getKey() {
        return key;
    }

    /**
     * get userId
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * get timeStamp
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * get domain of user
     */
    public String getDomain() {
        return domain;
    }

    /**
     * set certId Long
     *
     * @param certId cert id corresponding to this key
     */
    public void setCertId(Long certId) {
        this.certId = certId;
    }

    /**
     * set key String
     *
     * @param key the key material
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * set userId Long
     *
     * @param userId UserId of the user whose key this is
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * set timeStamp String
     *
     * @param timeStamp Human readable timestamp String
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * set domain String
     *
     * @param domain Domain of user associated with key.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    // empty constructor for jackson json (de)-serialization
    private KeyMaterial() {
    }

}

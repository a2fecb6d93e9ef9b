/*
 * Collects HSM health values in one concurrent map under the string keys declared here. Setters
 * return the report for chaining, and getters read back from the same map. toMap and
 * getKeyFingerprints hand out sorted TreeMap copies, so callers get key-ordered snapshots whose
 * changes do not reach the report. Only mode, object count and fingerprints have accessors; the
 * other key constants name entries that code with access to the protected map can add.
 */
package com.torrotra.security.hsm;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds and exposes the health data from a HSM
 * mode: HSM mode
 * numberOfObjects: total number of objects found in the HSM
 * keyFingerprints: list of fingerprints by key alias for the HSM
 */
public class BaseHSMReport implements IHSMReport {

    public static final String    REPORT_NAME                      = "hsmCheck";
    public static final String    REPORT_KEY_HSMFIRMWAREVERSION    = "hsmFirmwareVersion";
    public static final String    REPORT_KEY_MODE                  = "mode";
    public static final String    REPORT_KEY_SHA256                = "sha256";
    public static final String    REPORT_KEY_NUMBER_OF_OBJECTS     = "numberOfObjects";
    public static final String    REPORT_KEY_IS_SOFT_HSM_OK        = "isSoftHSMOk";
    public static final String    REPORT_KEY_IS_HA_OK              = "isHAOk";
    public static final String    REPORT_KEY_TOKEN_SERIAL_NUMBER   = "tokenSerialNumber";
    public static final String    REPORT_KEY_HA_MEMBER_COUNT       = "haMemberCount";
    public static final String    REPORT_KEY_HA_MEMBER_STATUS      = "haMemberStatus";
    public static final String    REPORT_KEY_FINGERPRINTS          = "keyFingerprints";
    public static final String    REPORT_KEY_TOKEN_TYPE            = "tokenType";
    public static final String    REPORT_KEY_IS_TOKEN_PRESENT      = "isTokenPresent";
    public static final String    REPORT_KEY_TOKEN_LABEL           = "tokenLabel";
    public static final String    REPORT_VALUE_TOKEN_TYPE_VIRTUAL  = "virtual";
    public static final String    REPORT_VALUE_TOKEN_TYPE_PHYSICAL = "physical";


    /**
     * ConcurrentHashMap rejects null values, so passing a null mode or a null fingerprint map to a
     * setter throws NullPointerException.
     */
    protected Map<String, Object> report                           = new ConcurrentHashMap<>();  // thread safe implementation


    @Override
    public Map<String, Object> toMap() {
        // The TreeMap copy sorts entries by key name, for example keyFingerprints, then mode, then
        // numberOfObjects.
        return new TreeMap<String, Object>(report);
    }


    // modes HSM, LunaHSM_5, LunaHSM_6, SoftHSM, KDFAwareHSM or CompositeHSM
    public IHSMReport setMode(String hsmMode) {
        report.put(REPORT_KEY_MODE, hsmMode);
        return this;
    }

    public String getMode() {
        // Returns null when no mode has been set.
        return (String) report.get(REPORT_KEY_MODE);
    }


    public IHSMReport setNumberOfObjects(int numberOfObjects) {
        // Stored as text, for example 42 becomes "42", so toMap shows the count as a string.
        report.put(REPORT_KEY_NUMBER_OF_OBJECTS, String.valueOf(numberOfObjects));
        return this;
    }

    /**
     * Returns 0 when unset; otherwise it parses the text back, so a non-numeric value put under
     * this key elsewhere throws NumberFormatException.
     */
    public int getNumberOfObjects() {
        if ( report.containsKey(REPORT_KEY_NUMBER_OF_OBJECTS) ) {
            // the value is stored as a string by setNumberOfObjects
            return Integer.parseInt(String.valueOf(report.get(REPORT_KEY_NUMBER_OF_OBJECTS)));
        }
        return 0;

    }


    @Override
    public Map<String, String> getKeyFingerprints() {
        if ( report.containsKey(REPORT_KEY_FINGERPRINTS) ) {
            // Casts the stored value to Map, so a value of another type under this key throws
            // ClassCastException.
            return new TreeMap((Map) report.get(REPORT_KEY_FINGERPRINTS));
        }
        // An empty sorted map, not null, when no fingerprints are set.
        return new TreeMap();
    }

    public IHSMReport setKeyFingerprints(Map<String, String> keyFingerprints) {
        // Stores the caller's map object itself, so the caller's later changes show up in toMap.
        report.put(REPORT_KEY_FINGERPRINTS, keyFingerprints);
        return this;
    }


}

/*
 * Collects HSM health-check values in a concurrent map under the string keys declared here, with
 * setters that return this so calls can be chained. toMap and getKeyFingerprints return sorted
 * TreeMap copies, so callers see keys in alphabetical order and cannot change the stored report
 * through them.
 */
package com.torrotra.security.v2.hsm;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base implementation for an HSM health check report.
 */
public class BaseHSMReport implements IHSMReport {

  public static final String REPORT_NAME = "hsmCheck";

  public static final String REPORT_KEY_HSMFIRMWAREVERSION = "hsmFirmwareVersion";
  public static final String REPORT_KEY_MODE = "mode";
  public static final String REPORT_KEY_SHA256 = "sha256";
  public static final String REPORT_KEY_NUMBER_OF_OBJECTS = "numberOfObjects";

  public static final String REPORT_KEY_IS_SOFT_HSM_OK = "isSoftHSMOk";
  public static final String REPORT_KEY_IS_HA_OK = "isHAOk";
  public static final String REPORT_KEY_TOKEN_SERIAL_NUMBER = "tokenSerialNumber";
  public static final String REPORT_KEY_HA_MEMBER_COUNT = "haMemberCount";
  public static final String REPORT_KEY_HA_MEMBER_STATUS = "haMemberStatus";
  public static final String REPORT_KEY_FINGERPRINTS = "keyFingerprints";

  public static final String REPORT_KEY_TOKEN_TYPE = "tokenType";
  public static final String REPORT_KEY_IS_TOKEN_PRESENT = "isTokenPresent";
  public static final String REPORT_KEY_TOKEN_LABEL = "tokenLabel";

  public static final String REPORT_VALUE_TOKEN_TYPE_VIRTUAL = "virtual";
  public static final String REPORT_VALUE_TOKEN_TYPE_PHYSICAL = "physical";


  /**
   * ConcurrentHashMap rejects null values, so passing null to setMode or setKeyFingerprints throws
   * NullPointerException.
   */
  protected Map<String, Object> report = new ConcurrentHashMap<>();


  public BaseHSMReport() {

  }

  @Override
  public Map<String, Object> toMap() {
    return new TreeMap<>(this.report);
  }

  public IHSMReport setMode(final String hsmMode) {
    this.report.put(REPORT_KEY_MODE, hsmMode);
    return this;
  }

  public String getMode() {
    return (String) this.report.get(REPORT_KEY_MODE);
  }

  public IHSMReport setNumberOfObjects(final int numberOfObjects) {
    // Stored as text, so toMap shows "5" rather than the number 5 for a count of five.
    this.report.put(REPORT_KEY_NUMBER_OF_OBJECTS, String.valueOf(numberOfObjects));
    return this;
  }

  /**
   * When no count was set, the default 0 goes through String.valueOf and parses back to 0; a
   * stored "5" parses to 5.
   */
  public int getNumberOfObjects() {
    // The setter stores the count as a String
    return Integer.parseInt(String.valueOf(this.report.getOrDefault(REPORT_KEY_NUMBER_OF_OBJECTS, 0)));
  }

  @Override
  public Map<String, String> getKeyFingerprints() {
    // A missing entry yields an empty map rather than null.
    if (this.report.containsKey(REPORT_KEY_FINGERPRINTS)) {
      return new TreeMap<>((Map<String, String>) this.report.get(REPORT_KEY_FINGERPRINTS));
    }
    return new TreeMap<>();
  }

  public IHSMReport setKeyFingerprints(final Map<String, String> keyFingerprints) {
    // The caller's map is stored as it is, not copied, so changing it afterwards changes what
    // later reads of this report return.
    this.report.put(REPORT_KEY_FINGERPRINTS, keyFingerprints);
    return this;
  }

}

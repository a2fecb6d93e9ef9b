/*
 * String constants naming HSM configuration properties; the private constructor blocks instances.
 */
package com.torrotra.security.v2.hsm;

/**
 * Key names used in properties for HSMs
 */
public class PropertyKeys {

  public static final String PROPERTIES_PATH = "relay";
  public static final String PARTITION_NAME = "partitionName";
  public static final String POD_ID = "podId";
  public static final String ENTITY_KEY = "entityKey";
  public static final String KEY_MANAGER_ACCOUNT_USERNAME = "account";
  /**
   * This key uses hyphens rather than the camel case of the others, so it must be written exactly
   * as given.
   */
  public static final String MANAGEMENT_KEY_AESCBCMODE_ENABLED = "aescbc-for-mngmtKey-enabled";
  public static final String INITIAL_NUMBER_OF_OPEN_HSM_SESSIONS = "initialHSMSessionCount";
  public static final String MAX_OPEN_HSM_SESSIONS = "maxHSMSessionCount";

  private PropertyKeys() {
    //Prevent instantiation
  }

}

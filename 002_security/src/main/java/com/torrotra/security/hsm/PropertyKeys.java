/*
 * Collects string constants used as keys; lookups match on the string values, not the field names,
 * so editing a value changes which entry is found.
 */
package com.torrotra.security.hsm;

public class PropertyKeys {

  public static final String PROPERTIES_PATH = "relay";

  public static final String PARTITION_NAME = "partitionName";
  public static final String POD_ID = "podId";
  public static final String ENTITY_KEY = "entityKey";

  public static final String KEY_MANAGER_ACCOUNT_USERNAME = "account";
  public static final String MANAGEMENT_KEY_AESCBCMODE_ENABLED = "aescbc-for-mngmtKey-enabled";

  /* Connection pooling */
  public static final String INITIAL_NUMBER_OF_OPEN_HSM_SESSIONS = "initialHSMSessionCount";
  public static final String MAX_OPEN_HSM_SESSIONS = "maxHSMSessionCount";
}

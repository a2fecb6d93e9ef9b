/*
 * Derives the key manager registration timing from a single system property, which is read once
 * when the class loads.
 */
package com.torrotra.security.v2;

public class KeyManagerStatusProperties {

  /**
   * Defaults to 300 when km.registration.interval is unset. A non-numeric value makes class
   * initialization fail.
   */
  private static final long KEYMANAGER_REGISTRATION_INTERVAL =
      Long.parseLong(System.getProperty("km.registration.interval", "300"));

  /**
   * The initial delay is half the interval and the TTL is double it, using integer arithmetic: 300
   * gives 150 and 600, and 301 gives 150 and 602.
   */
  private static final long KEYMANAGER_REGISTRATION_INITIAL_DELAY =
      KEYMANAGER_REGISTRATION_INTERVAL / 2;

  private static final long KEYMANAGER_REGISTRATION_TTL = KEYMANAGER_REGISTRATION_INTERVAL * 2;

  public static long getRegistrationInterval() {
    return KEYMANAGER_REGISTRATION_INTERVAL;
  }

  public static long getRegistrationInitialDelay() {
    return KEYMANAGER_REGISTRATION_INITIAL_DELAY;
  }

  public static long getRegistrationTTL() {
    return KEYMANAGER_REGISTRATION_TTL;
  }

  private KeyManagerStatusProperties() {}
}

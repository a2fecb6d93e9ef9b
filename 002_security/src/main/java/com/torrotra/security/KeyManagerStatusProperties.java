/*
 * Reads the key manager registration interval once, at class load, from the
 * km.registration.interval system property, which defaults to 300. The initial delay is derived as
 * half the interval and the TTL as double it.
 */
package com.torrotra.security;

public class KeyManagerStatusProperties {

    /**
     * A non-numeric property makes Long.valueOf throw, which fails class initialization. For
     * example, 301 gives a delay of 150 by integer division and a TTL of 602.
     */
    private static long KEYMANAGER_REGISTRATION_INTERVAL =  Long.valueOf(System.getProperty("km.registration.interval", "300"));
    private static long KEYMANAGER_REGISTRATION_INITIAL_DELAY =  KEYMANAGER_REGISTRATION_INTERVAL/ 2;
    private static long KEYMANAGER_REGISTRATION_TTL =  KEYMANAGER_REGISTRATION_INTERVAL* 2;

    public static long getRegistrationInterval() {
        return KEYMANAGER_REGISTRATION_INTERVAL;
    }

    public static long getRegistrationInitialDelay() {
        return KEYMANAGER_REGISTRATION_INITIAL_DELAY;
    }

    public static long getRegistrationTTL() {
        return KEYMANAGER_REGISTRATION_TTL;
    }
}

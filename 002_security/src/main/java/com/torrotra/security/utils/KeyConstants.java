/*
 * Holds default key versions, certificate identifiers and rotation values as static constants. The
 * private constructor keeps the class from being instantiated, so callers use the constants
 * directly.
 */
package com.torrotra.security.utils;

public class KeyConstants {
	public static final int DEFAULT_KEY_VERSION = 1;
	public static final int DEFAULT_KEY_VERSION_KEYMANAGER = 1;
	public static final long DEFAULT_CERTIFICATE_ID = 0;
	public static final long DEFAULT_CERTIFICATE_ID_KEYMANAGER = 0;
	public static final int DEFAULT_CERTIFICATE_VERSION = 0;
	public static final long DEFAULT_ROTATION_ID = 0;
    public static final int ROTATION_EXP_PERIOD = 20;
    public static final int DEFAULT_CONTENT_KEY_VERSION = 1;
    public static final int DEFAULT_ACCOUNT_KEY_VERSION = 1;

    private KeyConstants() {}
}

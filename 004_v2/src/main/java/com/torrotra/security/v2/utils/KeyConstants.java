/*
 * Holds shared numeric defaults for key, certificate and rotation fields. WrappedAccountKeyView
 * sets its deprecated version and certId fields from DEFAULT_ACCOUNT_KEY_VERSION and
 * DEFAULT_CERTIFICATE_ID.
 */
package com.torrotra.security.v2.utils;

public class KeyConstants {
    public static final int DEFAULT_KEY_VERSION = 1;
    public static final int DEFAULT_KEY_VERSION_KEYMANAGER = 1;
    public static final long DEFAULT_CERTIFICATE_ID = 0L;
    public static final long DEFAULT_CERTIFICATE_ID_KEYMANAGER = 0L;
    public static final int DEFAULT_CERTIFICATE_VERSION = 0;
    public static final long DEFAULT_ROTATION_ID = 0L;

    public static final int ROTATION_EXP_PERIOD = 20;
    public static final int DEFAULT_CONTENT_KEY_VERSION = 1;
    public static final int DEFAULT_ACCOUNT_KEY_VERSION = 1;

    // Prevents instantiation
    private KeyConstants() {
    }
}

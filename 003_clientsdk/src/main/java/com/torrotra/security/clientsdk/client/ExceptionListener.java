/*
 * Callback with no arguments, told that an exception occurred, without details.
 */
package com.torrotra.security.clientsdk.client;

public interface ExceptionListener {
    void onException();
}

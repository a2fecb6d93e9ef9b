/*
 * Checked exception carrying only a message about a bad date format.
 */
package com.torrotra.security.exception;

public class WrongDateFormatException extends Exception {
    public WrongDateFormatException(String s) {
        super(s);
    }
}

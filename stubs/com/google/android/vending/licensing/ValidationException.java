/*
 * Stand-in for the licensing library's ValidationException: a stored value that doesn't decrypt.
 */
package com.google.android.vending.licensing;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}

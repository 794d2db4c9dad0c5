// Stand-in for Google Play services' ApiException (not served here): a failed call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Takes text, not a Status, and has no getStatusCode.
     */
    public ApiException(String message) {
        super(message);
    }
}

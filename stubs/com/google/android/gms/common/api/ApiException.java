// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api); not Google's code.
// Its message is "<status code>: <message>", as the callers read it.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + (message == null ? "" : message));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

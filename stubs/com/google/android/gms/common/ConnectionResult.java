// Stand-in for Play services' ConnectionResult: c() is the error message of a failed connection.
package com.google.android.gms.common;

public final class ConnectionResult {
    private final String message;

    public ConnectionResult(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}

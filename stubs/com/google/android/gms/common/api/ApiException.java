// Stand-in for the Google Play services API failure: the exception a failed Task holds.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}

// Stands in for VolleyPlus (DWorkS) com.android.volley.error.VolleyError: why a request failed.
package com.android.volley.error;

public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}

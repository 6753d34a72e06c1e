// Stands in for VolleyPlus (DWorkS) com.android.volley.error.AuthFailureError: a request's headers or body could not be made.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}

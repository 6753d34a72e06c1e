// Stands in for VolleyPlus (DWorkS) com.android.volley.Response: the listener types a request reports to.
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }
}

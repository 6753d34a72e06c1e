// Stands in for VolleyPlus (DWorkS) com.android.volley.request.StringRequest: a request whose response body is delivered as text.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected String parseResponse(HttpURLConnection conn, InputStream in) throws IOException {
        // An unknown charset name fails the request here, where Volley's StringRequest falls back
        // to the platform default charset.
        return readString(conn, in);
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) mListener.onResponse(response);
    }
}

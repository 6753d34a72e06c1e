// Stands in for VolleyPlus (DWorkS) com.android.volley.request.SimpleMultiPartRequest: a multipart POST whose response is delivered as text.
package com.android.volley.request;

import com.android.volley.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class SimpleMultiPartRequest extends MultiPartRequest<String> {
    private final Response.Listener<String> mListener;

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                  Map<String, MultiPartParam> files, Map<String, String> params) {
        super(method, url, errorListener, files, params);
        mListener = listener;
    }

    @Override
    protected String parseResponse(HttpURLConnection conn, InputStream in) throws IOException {
        return readString(conn, in);
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) mListener.onResponse(response);
    }
}

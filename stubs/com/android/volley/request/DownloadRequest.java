// Stands in for VolleyPlus (DWorkS) com.android.volley.request.DownloadRequest: a GET whose body is saved to a file; delivers the file path.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadRequest extends Request<String> {
    private final String mDownloadPath;
    private final Response.Listener<String> mListener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mDownloadPath = downloadPath;
        mListener = listener;
    }

    @Override
    protected String parseResponse(HttpURLConnection conn, InputStream in) throws IOException {
        try (OutputStream out = new FileOutputStream(mDownloadPath)) {
            copy(in, out, 0, conn.getContentLengthLong());
        }
        return mDownloadPath;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) mListener.onResponse(response);
    }
}

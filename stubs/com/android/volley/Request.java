// Stands in for VolleyPlus (DWorkS) com.android.volley.Request: one HTTP request, run by RequestQueue over HttpURLConnection.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    private Response.ProgressListener mProgressListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        mProgressListener = listener;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        String body = encodeParameters(params);
        return body.isEmpty() ? null : body.getBytes(UTF_8);
    }

    /** Reads a 2xx response into the value handed to the listener. Runs on the worker thread. */
    protected abstract T parseResponse(HttpURLConnection conn, InputStream in) throws IOException;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) mErrorListener.onErrorResponse(error);
    }

    /** Sends the body of a POST; the default sends getBody() as getBodyContentType(). */
    protected void writeBody(HttpURLConnection conn) throws IOException, AuthFailureError {
        byte[] body = getBody();
        if (body == null) return;
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", getBodyContentType());
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    /** Copies in to out, reporting the running count against total; returns the new count. */
    protected long copy(InputStream in, OutputStream out, long done, long total) throws IOException {
        try (InputStream src = in) {
            byte[] buf = new byte[8192];
            for (int n; (n = src.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                if (mProgressListener != null) {
                    final long d = done;
                    postToMain(() -> mProgressListener.onProgress(d, total));
                }
            }
        }
        return done;
    }

    /** Response text in the charset of its Content-Type, ISO-8859-1 when none is named. */
    protected String readString(HttpURLConnection conn, InputStream in) throws IOException {
        String charset = "ISO-8859-1";
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) charset = p.substring(8).replace("\"", "");
            }
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        copy(in, bytes, 0, conn.getContentLengthLong());
        return bytes.toString(charset);
    }

    static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs the request with its retry policy: a timed-out attempt is tried again with a longer timeout. */
    T perform() throws VolleyError {
        int timeout = mRetryPolicy.getCurrentTimeout();
        for (int attempt = 0; ; attempt++) {
            try {
                return performOnce(timeout);
            } catch (SocketTimeoutException e) {
                if (attempt >= mRetryPolicy.getMaxNumRetries()) throw new VolleyError(e);
                timeout += (int) (timeout * mRetryPolicy.getBackoffMultiplier());
            } catch (IOException e) {
                // Any other I/O failure becomes a plain VolleyError, where Volley reports a failed
                // connection as NoConnectionError.
                throw new VolleyError(e);
            }
        }
    }

    private T performOnce(int timeout) throws IOException, VolleyError {
        // getParams goes out only as a request body, which a GET has none of: a GET sends its url as given
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(mMethod == Method.POST ? "POST" : "GET");
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mMethod == Method.POST) writeBody(conn);
            int status = conn.getResponseCode();
            // A non-2xx status becomes a VolleyError carrying only this message, where Volley
            // gives a ServerError or ClientError whose networkResponse holds the status and body;
            // a 401 or 403 is also not retried here, though Volley retries those under the policy.
            if (status < 200 || status > 299) throw new VolleyError("HTTP " + status + " from " + mUrl);
            try (InputStream in = conn.getInputStream()) {
                return parseResponse(conn, in);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Form encoding, UTF-8; entries with a null value are left out. */
    private static String encodeParameters(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    protected static final java.nio.charset.Charset UTF_8 = java.nio.charset.StandardCharsets.UTF_8;
}

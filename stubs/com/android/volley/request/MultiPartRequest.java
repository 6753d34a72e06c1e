// Stands in for VolleyPlus (DWorkS) com.android.volley.request.MultiPartRequest: a multipart/form-data POST of form fields and files.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class MultiPartRequest<T> extends Request<T> {
    private static final String BOUNDARY = "VolleyMultipartBoundary" + Long.toHexString(System.nanoTime());

    /** A file part: its content type, and the path of the file in value. */
    public static class MultiPartParam {
        public String contentType;
        public String value;

        public MultiPartParam(String contentType, String value) {
            this.contentType = contentType;
            this.value = value;
        }
    }

    private final Map<String, MultiPartParam> mFiles;
    private final Map<String, String> mFields;

    /**
     * VolleyPlus has callers add fields and files after construction with addStringParam and
     * addFile; this stub takes them only as constructor maps.
     */
    public MultiPartRequest(int method, String url, Response.ErrorListener errorListener,
                            Map<String, MultiPartParam> files, Map<String, String> params) {
        super(method, url, errorListener);
        mFiles = files != null ? files : Collections.<String, MultiPartParam>emptyMap();
        mFields = params != null ? params : Collections.<String, String>emptyMap();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /** Streams the fields, then the files, reporting upload progress. */
    @Override
    protected void writeBody(HttpURLConnection conn) throws IOException {
        List<Object> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : mFields.entrySet()) {
            if (e.getValue() == null) continue;
            parts.add(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(UTF_8));
        }
        for (Map.Entry<String, MultiPartParam> e : mFiles.entrySet()) {
            File file = new File(e.getValue().value);
            parts.add(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + e.getValue().contentType
                    + "\r\n\r\n").getBytes(UTF_8));
            parts.add(file);
            parts.add("\r\n".getBytes(UTF_8));
        }
        parts.add(("--" + BOUNDARY + "--\r\n").getBytes(UTF_8));

        long total = 0;
        for (Object part : parts) total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", getBodyContentType());
        conn.setFixedLengthStreamingMode(total);
        long sent = 0;
        try (OutputStream out = conn.getOutputStream()) {
            for (Object part : parts) {
                InputStream in = part instanceof File ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part);
                sent = copy(in, out, sent, total);
            }
        }
    }
}

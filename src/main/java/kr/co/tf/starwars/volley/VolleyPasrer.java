/*
 * Wraps Volley calls for form POST, GET with a query string, raw JSON POST, multipart upload and
 * file download. Every method except the download makes a new VolleyObservable per call and
 * registers the caller as its observer. On success the observer's update receives the caller's
 * ResultObject as its argument, and the reply text is read from the observable's getResult. On
 * failure the argument is a new Response_Error instead. Each request gets a 5000 ms initial
 * timeout with Volley's default retry count and backoff, and goes on the shared queue from
 * BaseVolley.
 */
package kr.co.tf.starwars.volley;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.DownloadRequest;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;

import java.util.Map;
import java.util.Observer;

import kr.co.tf.starwars.Const;
import kr.co.tf.starwars.response.Response_Error;

public class VolleyPasrer {


    /**
     * Sends params as a form-encoded POST body, with headers from Const.getHeader(false).
     */
    public void  SetPost(final Object o , final Object ResultObject , String url , final Map<String, String> params) {
        final VolleyObservable Observable = new VolleyObservable();
        // The cast throws ClassCastException if o is not a java.util.Observer, and it does so
        // before any request is queued.
        Observable.addObserver((Observer) o);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The observer tells success from failure by its argument: ResultObject here, or a
                // Response_Error from the error listener.
                Observable.setValue(ResultObject ,response );
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Response_Error responseError = new Response_Error();
                // The VolleyError itself is not passed to the observer; only the new
                // Response_Error reaches it.
                Observable.setValue(responseError , "");
            }
        };
                StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's own map. Volley reads it when it builds the form body.
                return params;
            }
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Const.getHeader(false);
                    }
        };
        // The initial timeout is 5000 ms; the retry count and backoff multiplier are Volley's
        // defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseVolley.getRequestQueue().add(request);
    }
    /**
     * Same flow as SetPost, but issues a GET and moves params into the URL.
     */
    public void  SetGet(final Object o , final Object ResultObject , String url , final Map<String, String> params) {
        final VolleyObservable Observable = new VolleyObservable();
        Observable.addObserver((Observer) o);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Observable.setValue(ResultObject ,response );
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Response_Error responseError = new Response_Error();
                Observable.setValue(responseError , "");
            }
        };
        // Volley sends getParams only as a request body, which a GET has none of, so the params go
        // on the query string.
        if (params != null) {
            Uri.Builder query = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) query.appendQueryParameter(param.getKey(), param.getValue());
            url = query.build().toString();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Const.getHeader(false);
                    }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseVolley.getRequestQueue().add(request);
    }
    /**
     * Sends params verbatim as the POST body, so it must already be a complete JSON string and
     * must not be null.
     */
    public void  SetJsonPostBody(final Object o , final Object ResultObject , String url , final String params ) {
        final VolleyObservable Observable = new VolleyObservable();
        Observable.addObserver((Observer) o);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Observable.setValue(ResultObject ,response );
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Response_Error responseError = new Response_Error();
                Observable.setValue(responseError , "");
            }
        };
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
                return params.getBytes();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Const.getHeader(false);
            }
            @Override
            public String getBodyContentType() {
                // Replaces Volley's form content type so that the body is labelled as JSON.
                return  "application/json";
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseVolley.getRequestQueue().add(request);
    }

    /**
     * Downloads url into filePath and reports through VolleyCallBack and the progress listener
     * instead of an observable. callback(File) is never called here.
     */
    public void FileDownLoad( String url , String filePath  , final VolleyCallBack VolleyCallBack , OnProgressListener listener){
           final com.android.volley.Response.Listener<String> successListener = new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response string is not passed on; the callback gets only a fixed status
                    // word.
                    VolleyCallBack.callbackString("sucess");
                }
            };

            final com.android.volley.Response.ErrorListener failListener = new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyCallBack.callbackString("fail");

                }
            };


        final DownloadRequest downloadRequest = new DownloadRequest(url, filePath, successListener, failListener );
        downloadRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The progress callback reports to this call's own listener, not to the field, which a
            // later call on this instance may replace.
            OnProgressListener = listener;
            // Forwards each progress event as byte counts downloaded so far and in total.
            downloadRequest.setOnProgressListener(new com.android.volley.Response.ProgressListener() {
                @Override
                public void onProgress(long downloaded, long total) {
                    // listener must be non-null, or the first progress event throws
                    // NullPointerException.
                    listener.OnProgress(downloaded , total);
                }
            });
        BaseVolley.getRequestQueue().add(downloadRequest);
    }

    /**
     * Holds the listener from the most recent FileDownLoad or SetMultiPart call on this instance.
     * The progress callbacks shown read their own parameter rather than this field.
     */
    private OnProgressListener OnProgressListener;
    public interface OnProgressListener{
        void OnProgress(long downloaded,long total);
    }

    /**
     * Posts files and params as one multipart request and reports upload progress. It is the only
     * method here that builds headers with Const.getHeader(true).
     */
    public void  SetMultiPart(final Object o , final Object ResultObject , String url , Map<String, MultiPartRequest.MultiPartParam> files, final Map<String, String> params, OnProgressListener OnProgressListener) {
        final VolleyObservable Observable = new VolleyObservable();
        Observable.addObserver((Observer) o);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Observable.setValue(ResultObject ,response );
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Response_Error responseError = new Response_Error();
                Observable.setValue(responseError , "");
            }
        };
        SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, url, listener, errorListener, files, params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Const.getHeader(true);
            }
        };
        // The parameter has the same name as the field, so this assignment needs this. Without it,
        // the parameter would be assigned to itself.
        this.OnProgressListener = OnProgressListener;
        request.setOnProgressListener(new com.android.volley.Response.ProgressListener() {
            @Override
            public void onProgress(long downloaded, long total) {
                // Inside this method the parameter shadows the field, so this call reaches the
                // listener passed to this call even if the field is replaced later.
                OnProgressListener.OnProgress(downloaded , total);
            }
        });
        BaseVolley.getRequestQueue().add(request);
    }
}

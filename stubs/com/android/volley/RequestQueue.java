// Stands in for VolleyPlus (DWorkS) com.android.volley.RequestQueue: runs requests on worker threads and delivers on the main looper.
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService mNetwork = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "Volley-Network");
        t.setDaemon(true);
        return t;
    });

    /**
     * Runs each added request at once on a worker, with no response cache and no cancelling,
     * unlike Volley's queue.
     */
    public <T> Request<T> add(final Request<T> request) {
        mNetwork.execute(() -> {
            try {
                final T response = request.perform();
                Request.postToMain(() -> request.deliverResponse(response));
            } catch (VolleyError e) {
                Request.postToMain(() -> request.deliverError(e));
            } catch (RuntimeException e) {
                Request.postToMain(() -> request.deliverError(new VolleyError(e)));
            }
        });
        return request;
    }
}

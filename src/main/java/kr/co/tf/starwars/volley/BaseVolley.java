package kr.co.tf.starwars.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one RequestQueue the app shares. BaseActivity.onCreate calls init, so the queue exists
 * before any screen sends a request.
 */
public class BaseVolley {
    private static RequestQueue mRequestQueue;

    public static synchronized void init(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("BaseVolley.init was not called");
        }
        return mRequestQueue;
    }
}

package ru.lormera.sos112ru.wrtc;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue that the app's lists, services and notifications share, made on first
 * use with the application context, so its worker threads start once per process.
 */
public final class SharedRequestQueue {

    private static RequestQueue queue;

    private SharedRequestQueue() {
    }

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}

/*
 * Sends one Volley POST that carries a case number and type together with badge 0 and read 1. The
 * constructor reads the target URL and the user's phone and name from the ah_firebase shared
 * preferences, and loads the Authorization value from a string resource. getPushNotification then
 * builds a StringRequest whose headers and form fields come from those captured fields, and queues
 * it. Unlike the other notification senders, this one also posts the name.
 */
package ru.lormera.sos112ru.wrtc.notifications;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class PushNotificationAssignment {

    private String LastPushNotifications = "";
    private static final String TAG = PushNotificationAssignment.class.getSimpleName();
    private String id_call = "";
    private String type = "";
    private String numberPhone = "";
    private String lastName = "";
    private Context mContext;
    /**
     * The field is static, so each constructor call overwrites the value seen by every instance of
     * this class.
     */
    public static String setting;

    public PushNotificationAssignment(Context context, String id_call, String type) {
        this.mContext = context;
        this.id_call = id_call;
        this.type = type;

        setting = mContext.getResources().getString(R.string.setting);

        // The URL is read once here, so a URL saved to preferences after construction is not used
        // by this instance.
        LastPushNotifications = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getLastPushNotifications", "");
        Log.d(TAG, "getLastPushNotifications: " + LastPushNotifications);

        numberPhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        // Missing preferences fall back to empty strings, which are then sent as empty form
        // fields.
        lastName = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("name", "");
        Log.d(TAG, "user_name: " + lastName);
    }

    public void getPushNotification() {
        // Fire-and-forget: the response and failures are only logged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LastPushNotifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Ошибка отправки уведомления: " + error, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when it performs the request, not when the request object is
                // built.
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null, so a null id_call or type passed to the constructor
                // throws NullPointerException here instead of being sent.
                Map<String, String> params = new Hashtable<>();
                // Volley encodes this map as an application/x-www-form-urlencoded POST body.
                params.put("phone", numberPhone);
                params.put("name", lastName);
                params.put("num_doclad", id_call);
                params.put("type", type);
                params.put("badge", "0");
                params.put("read", "1");
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };

        // One shared queue serves all calls, so repeated calls reuse the same worker threads.
        RequestQueue requestQueue = SharedRequestQueue.get(mContext);
        requestQueue.add(stringRequest);
    }
}

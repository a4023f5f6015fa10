/*
 * Builds and queues a Volley POST that sends the stored phone, a case number, a type and fixed
 * badge and read flags to a URL kept in the ah_firebase preferences. The constructor does all the
 * reading: the URL and phone come from preferences and the Authorization value from a string
 * resource. getPushNotification turns those fields into headers and form parameters and hands the
 * request to the shared queue. The request fields are the same as in PushNotificationObjectChat.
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

public class PushNotificationObjectChatDds {

    private String LastPushNotifications = "";
    private static final String TAG = PushNotificationObjectChatDds.class.getSimpleName();
    private String id_call = "";
    private String type = "";
    private String numberPhone = "";
    private Context mContext;
    /**
     * The field is static, so all instances share it and the last constructor call sets it.
     */
    public static String setting;

    public PushNotificationObjectChatDds(Context context, String id_call, String type) {
        this.mContext = context;
        this.id_call = id_call;
        this.type = type;

        setting = mContext.getResources().getString(R.string.setting);

        // The URL is captured once, so later changes to the preference do not affect this object.
        LastPushNotifications = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getLastPushNotifications", "");
        Log.d(TAG, "getLastPushNotifications: " + LastPushNotifications);

        numberPhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);
    }

    public void getPushNotification() {
        // Fire-and-forget: responses and errors are only logged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LastPushNotifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Ошибка отправки: " + error, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<>();
                // The header value comes from a string resource loaded in the constructor, not
                // from preferences.
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable refuses null values, so a null id_call or type from the constructor
                // throws NullPointerException at this point.
                Map<String, String> params = new Hashtable<>();
                // Volley sends these pairs form-encoded in the POST body.
                params.put("phone", numberPhone);
                params.put("num_doclad", id_call);
                params.put("type", type);
                params.put("badge", "0");
                params.put("read", "1");
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };

        // All calls share one request queue.
        RequestQueue requestQueue = SharedRequestQueue.get(mContext);
        requestQueue.add(stringRequest);
    }

}

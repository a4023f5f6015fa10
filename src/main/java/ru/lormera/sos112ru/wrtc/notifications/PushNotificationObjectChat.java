/*
 * Queues a form-encoded POST through Volley to the URL stored under getLastPushNotifications in
 * the ah_firebase preferences. The request sends the stored phone, the constructor's id_call as
 * num_doclad, its type, and fixed badge and read values. Construction reads the preferences and
 * the Authorization resource, and getPushNotification uses those captured fields. The send runs on
 * Volley's threads, so the caller does not wait. Its fields and request match
 * PushNotificationObject.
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

public class PushNotificationObjectChat {

    private String LastPushNotifications = "";
    private static final String TAG = PushNotificationObjectChat.class.getSimpleName();
    private String id_call = "";
    private String type = "";
    private String numberPhone = "";
    private Context mContext;
    /**
     * The field is static and each constructor rewrites it, so all instances send whatever value
     * was loaded last.
     */
    public static String setting;

    public PushNotificationObjectChat(Context context, String id_call, String type) {
        this.mContext = context;
        this.id_call = id_call;
        this.type = type;

        setting = mContext.getResources().getString(R.string.setting);

        LastPushNotifications = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getLastPushNotifications", "");
        Log.d(TAG, "getLastPushNotifications: " + LastPushNotifications);

        // The empty default means a user with no stored phone is sent with an empty phone field.
        numberPhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);
    }

    public void getPushNotification() {
        // The result is only logged. A failure is logged, with no retry.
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
                // Only the key set is logged, so the Authorization value itself does not appear in
                // the log.
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Any null value here, such as a null type from the caller, throws
                // NullPointerException because Hashtable forbids nulls.
                Map<String, String> params = new Hashtable<>();
                params.put("phone", numberPhone);
                params.put("num_doclad", id_call);
                params.put("type", type);
                // These values are fixed: badge is always 0 and read always 1.
                params.put("badge", "0");
                params.put("read", "1");
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };

        // One queue is shared by all sends.
        RequestQueue requestQueue = SharedRequestQueue.get(mContext);
        requestQueue.add(stringRequest);
    }

}

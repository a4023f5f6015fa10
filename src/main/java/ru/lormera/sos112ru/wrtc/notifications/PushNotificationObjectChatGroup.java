/*
 * Sends one POST to the address stored under "getLastPushNotifications" in the "ah_firebase"
 * preferences, passing the subscriber phone, the report number and type, with badge "0" and read
 * "1". The constructor reads the URL and phone from preferences and keeps the caller's arguments
 * in fields. getPushNotification then builds the Volley request from those fields and queues it on
 * the shared queue. The server reply and any error are only logged, so callers get no result back.
 */
package ru.lormera.sos112ru.wrtc.notifications;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class PushNotificationObjectChatGroup {

    private Context mContext;
    private static final String TAG = PushNotificationObjectChatGroup.class
            .getSimpleName();
    private String LastPushNotifications = "";
    private String id_call = "";
    private String type = "";
    /**
     * Static and public, so every new instance overwrites the single shared copy with the same
     * resource string used as the Authorization header.
     */
    public static String setting;
    private String numberPhone = "";


    /**
     * All preference reads happen here, so a URL or phone saved after construction is not seen by
     * getPushNotification; a missing key leaves an empty string.
     */
    public PushNotificationObjectChatGroup(Context applicationContext, String num_doclad, String num_type) {
        mContext = applicationContext;
        id_call = num_doclad;
        type = num_type;

        setting= mContext.getResources().getString(R.string.setting);
        //Получение URL из SharedPreferences
        LastPushNotifications = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("getLastPushNotifications", "");
        Log.d(TAG,"getLastPushNotifications: " + LastPushNotifications);

        numberPhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("phone", "");
        Log.d(TAG,"Телефон абонента: " + numberPhone);
    }


    /**
     * Fire-and-forget: the method returns as soon as the request is queued, and each call sends a
     * separate request.
     */
    public void getPushNotification() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, LastPushNotifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,"Ответ от сервера: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Ошибка отправки уведомления: " + error, error);
            }
        }) {//Заголовок
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization",setting);
                Log.d(TAG,"Запрашиваемые параметры: " + params);
                return params;
            }
            //Параметры
            @Override
            protected Map<String, String> getParams() {

                // Hashtable throws NullPointerException on a null value, so num_doclad and
                // num_type passed to the constructor must be non-null for the request body to
                // build.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("phone", numberPhone);
                params.put("num_doclad", id_call);
                params.put("type", type);
                params.put("badge", "0");
                params.put("read", "1");
                Log.d(TAG,"Запрашиваемые параметры: " + params);
                return params;
            }
        };
        SharedRequestQueue.get(mContext).add(stringRequest);
    }
}

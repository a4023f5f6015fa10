/*
 * Posts a Volley form request to a URL taken from the ah_firebase shared preferences. The request
 * carries the stored phone number along with the case number and type given to the constructor.
 * The constructor captures everything the request needs, so getPushNotification only builds the
 * StringRequest and adds it to the shared queue. Each call queues a new request. Its form fields
 * match PushNotificationAssignment except that no name is sent.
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

public class PushNotificationObject {

    private String LastPushNotifications = "";
    private static final String TAG = PushNotificationObject.class.getSimpleName();
    private String id_call = "";
    private String type = "";
    private String numberPhone = "";
    private Context mContext;
    /**
     * Every constructor call writes this field, and all instances of the class share it.
     */
    public static String setting;

    public PushNotificationObject(Context context, String id_call, String type) {
        this.mContext = context;
        this.id_call = id_call;
        this.type = type;

        setting = mContext.getResources().getString(R.string.setting);

        // If the key is unset, the URL is empty. Either way, the value stays fixed for the life of
        // this object.
        LastPushNotifications = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getLastPushNotifications", "");
        Log.d(TAG, "getLastPushNotifications: " + LastPushNotifications);

        numberPhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);
    }

    public void getPushNotification() {
        // The response body is logged. Errors are logged by the error listener.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LastPushNotifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Push notification request failed: " + error, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // A null id_call or type makes Hashtable.put throw NullPointerException, because
                // Hashtable accepts no null values.
                Map<String, String> params = new Hashtable<>();
                params.put("phone", numberPhone);
                params.put("num_doclad", id_call);
                params.put("type", type);
                // badge and read are sent as the same fixed values on every call, whatever the
                // caller passes.
                params.put("badge", "0");
                params.put("read", "1");
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };

        // All calls share one request queue bound to the application context.
        RequestQueue requestQueue = SharedRequestQueue.get(mContext);
        requestQueue.add(stringRequest);
    }
}

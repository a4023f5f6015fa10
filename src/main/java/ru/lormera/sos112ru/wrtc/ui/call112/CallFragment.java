/*
 * Hosts the 112 emergency screen, whose six buttons start phone, SMS, video, stream, chat or
 * police sessions, and which shows the user's location on screen. onCreateView enlarges the font
 * scale, inflates the layout and binds the buttons. It then saves the device ANDROID_ID and the
 * emergency number and code to the "ah_firebase" preferences, reads the saved profile values, and
 * shows the address or GPS coordinates. While the fragment is resumed, a local broadcast receiver
 * fills the shared string fields: server endpoints, region, address, coordinates and the service
 * flag. Each button reads those fields and passes them as extras to the chosen activity. Until a
 * broadcast sets service to "1", every button opens MainActivity instead.
 */
package ru.lormera.sos112ru.wrtc.ui.call112;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Hashtable;
import java.util.Map;

import ru.lormera.sos112ru.wrtc.GPSTracker;
import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.call_112.CallPhoneActivity;
import ru.lormera.sos112ru.wrtc.call_112.CallSmsActivity;
import ru.lormera.sos112ru.wrtc.call_112.P1PRTCActivity;
import ru.lormera.sos112ru.wrtc.call_112.P1PRTCActivityPolice;
import ru.lormera.sos112ru.wrtc.call_112.P2PRTCActivity;
import ru.lormera.sos112ru.wrtc.call_112.P3PRTCActivity;

/**
 * Every on-screen action funnels through one instance state. The receiver writes the fields, and
 * the click handlers and Volley requests read them.
 */
public class CallFragment extends Fragment {

    private static final String TAG = CallFragment.class.getSimpleName();

    private Context mContext;
    private Button button;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private TextView textView;
    private Toast logToast;
    private BroadcastReceiver mPointBroadcastReceiver;
    private View objectFragmentView;
    /**
     * Result of the last isConnectedFast check; it is written only by checkNetworkType.
     */
    private boolean connectionStatus;
    /**
     * Set true when a fast connection was seen. It stays on the same fragment instance across view
     * recreation, so a later slow check can warn once and reset it.
     */
    private boolean inter;
    private int numGoodReadings;

    private String latitude = "";
    private String longitude = "";
    private String region = "";
    private String address = "";
    private String addressGeo = "";
    private String urlClient = "";
    private String urlHttp = "";
    private String clientPhotoUrl = "";
    private String clientUrlFetch = "";
    private String URL_SEND_MESSAGE = "";
    private String numPhoneEmergency = "112";
    private String code = "112";
    private String user_friend = "";
    private String numberPush = "";
    private String randomRoomID = "";
    private String phone = "";
    private String name = "";
    private String sms = "";
    private String onAddress = "1";
    private String smsMessage;
    private String smsMessageDds = "Нападение - видео в Службу Полиции";
    private String dds = "102";
    private String tip = "1";
    public String badge = "0";
    private String token = "";
    /**
     * Gate for every click handler: only the exact string "1" launches a call activity.
     * onCreateView resets it to "0", and only a "pointNotification" broadcast can change it.
     */
    private String service = "";
    private String start_app = "";
    private String add_file_service = "";

    /**
     * Authorization header value for both POST requests, loaded from R.string.setting in
     * onCreateView. It is static, so every instance shares it.
     */
    public static String setting;
    /**
     * POST target of getPushNotification, taken from the "pointNotification" broadcast. It is
     * static and null until the first such broadcast arrives.
     */
    public static String LastPushNotifications;

    private double wayLatitude = 0.0;
    private double wayLongitude = 0.0;

    private String smsMessage112 = "";
    private String sendSmsMessage112;
    GPSTracker gps;
    /**
     * Created lazily by getRequestQueue, then stopped and cleared in onDestroy, so a later call
     * builds a new queue.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue on first use from the application context, so the queue is not tied to the
     * hosting activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireActivity().getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Forces a 1.15 font scale. The scaled density becomes 1.15 × density, e.g. 2.0 × 1.15 =
        // 2.3 on a density-2 screen. densityDpi is taken from the horizontal physical dpi.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc
        //create a new display metrics object
        DisplayMetrics metrics = new DisplayMetrics();
        //get the window based on the activity
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //update the scaled density
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Set the density dpi from the horizontal screen dpi
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        // The configuration is pushed into the activity's base resources before the layout is
        // inflated below.
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        objectFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Runs once per view creation, so its slow-connection warning needs inter to have been set
        // true by an earlier view on this instance.
        checkNetworkType();
        button = (Button) objectFragmentView.findViewById(R.id.button);
        button2 = (Button) objectFragmentView.findViewById(R.id.button2);
        button3 = (Button) objectFragmentView.findViewById(R.id.button3);
        button4 = (Button) objectFragmentView.findViewById(R.id.button4);
        button5 = (Button) objectFragmentView.findViewById(R.id.button5);
        button6 = (Button) objectFragmentView.findViewById(R.id.button6);
        textView = (TextView) objectFragmentView.findViewById(R.id.text_address);

        // Starts each new view in "not ready" mode: buttons redirect to MainActivity until a point
        // broadcast supplies service "1".
        service = "0";

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCall();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSms();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVideoCall();
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickStreamCall();
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickChatCall();
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPolice();
            }
        });

        // The ANDROID_ID is stored under "regId" in "ah_firebase" and written anew on every view
        // creation.
        token = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "Мой ANDROID_ID телефона: " + token);
        storeRegIdInPref(token);

        // Writes the defaults "112" to the preferences; apply() updates memory at once and saves
        // to disk in the background.
        storeNumPhoneEmergency(numPhoneEmergency);
        storeCode(code);

        setting = getResources().getString(R.string.setting);

        // The reads use "" as the default, so missing profile entries become empty strings rather
        // than null.
        phone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Мой номер телефона: " + phone);
        name = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("name", "");
        Log.d(TAG, "Моё имя: " + name);
        sms = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("sms", "");
        Log.d(TAG, "Код SMS: " + sms);
        numberPush = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("numberPush", "");
        Log.d(TAG, "Номер уведомления: " + numberPush);
        start_app = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("start_app", "");
        Log.d(TAG, "start_app: " + start_app);
        address = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("address_location", "");
        Log.d(TAG, "CityAddress: " + address);

        // Must run after textView is bound, because both branches of initAddress write to it.
        initAddress();

        return objectFragmentView;
    }

    /**
     * Checks the current focus before using its window token, since a focusless window would fail
     * on getWindowToken.
     */
    public void hideKeyboard() {
        if (requireActivity().getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows the warning only on a fast-to-slow change. For example, a first check on EDGE leaves
     * inter false and stays silent. A check on LTE sets inter true, and a later EDGE check toasts,
     * clears inter and opens the exit dialog.
     */
    private void checkNetworkType() {

        connectionStatus = isConnectedFast(getActivity());
        if (!connectionStatus) {
            if (inter) {
                Toast.makeText(getActivity(), "Скорость Интернет низкая.", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "POOR");
                inter = false;
                alertCall112();
            }
        } else {
            Log.d(TAG, "GOOD");
            inter = true;
        }
    }

    /**
     * A connection counts as fast only when a network is active, connected, and its type or
     * subtype passes isConnectionFast. No active network gives false.
     */
    private boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype(), context));
    }

    private NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    
        return cm.getActiveNetworkInfo();
    }
    
    /**
     * Wi-Fi is always fast. Mobile is fast only for the 3G/4G subtypes listed as true: EV-DO, HSPA
     * variants, UMTS, eHRPD and LTE. Any other network type is slow.
     */
    private boolean isConnectionFast(int type, int subType, Context context) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // 1xRTT, CDMA, EDGE, GPRS, iDEN, unknown and any unlisted subtype all fall to false.
            switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart() called");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // LocalBroadcastManager drops every filter registered for this receiver, so both actions
        // registered in onResume are removed by this one call.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mPointBroadcastReceiver);
    }

    /**
     * A fresh receiver is built on each resume and registered for two actions. It pairs with the
     * single unregister in onPause, so broadcasts are handled only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        /* PUSH уведомления */

        mPointBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A point broadcast fills the server endpoints, region, address and the service
                // flag that unlocks the call buttons. A missing extra leaves the field null.
                if (intent.getAction().equals("pointNotification")) {
                    region = intent.getStringExtra("region");
                    Log.e(TAG, "region: " + region);
                    urlClient = intent.getStringExtra("urlClient");
                    Log.e(TAG, "urlClient: " + urlClient);
                    urlHttp = intent.getStringExtra("urlHttp");
                    Log.e(TAG, "urlHttp: " + urlHttp);
                    clientPhotoUrl = intent.getStringExtra("clientPhotoUrl");
                    Log.e(TAG, "clientPhotoUrl: " + clientPhotoUrl);
                    clientUrlFetch = intent.getStringExtra("clientUrlFetch");
                    Log.e(TAG, "clientUrlFetch: " + clientUrlFetch);
                    add_file_service = intent.getStringExtra("add_file_service");
                    Log.e(TAG, "add_file_service: " + add_file_service);
                    LastPushNotifications = intent.getStringExtra("LastPushNotifications");
                    Log.e(TAG, "LastPushNotifications: " + LastPushNotifications);
                    address = intent.getStringExtra("address");
                    Log.e(TAG, "address: " + address);
                    service = intent.getStringExtra("service");
                    Log.e(TAG, "service: " + service);
                }
                // A location broadcast replaces address and coordinates, then redraws the label
                // through initAddress.
                if (intent.getAction().equals("locationNotification")) {
                    address = intent.getStringExtra("location_address");
                    Log.e(TAG, "location_address: " + address);
                    latitude = intent.getStringExtra("location_latitude");
                    Log.e(TAG, "location_latitude: " + latitude);
                    longitude = intent.getStringExtra("location_longitude");
                    Log.e(TAG, "location_longitude: " + longitude);
                    // LocalBroadcastManager delivers on the main thread, so initAddress runs its
                    // UI work directly from here.
                    initAddress();
                }
            }
        };
        // Two separate filters register the same receiver object, one per action.
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(mPointBroadcastReceiver, new IntentFilter("pointNotification"));
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(mPointBroadcastReceiver, new IntentFilter("locationNotification"));
    }

    /**
     * With a network available, shows the stored or broadcast address, which may be empty. Without
     * one, it falls back to a GPS fix on the UI thread.
     */
    public void initAddress() {

        // The availability check is the NetworkManager nested in ChatCallFragment112, not the one
        // in this class.
        if (ChatCallFragment112.NetworkManager.isNetworkAvailable(requireActivity())) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(address);
                    textView.setTypeface(Typeface.SERIF);
                    Log.e(TAG, "initAddress: " + address);
                }
            });
        } else {

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A new GPSTracker is created on every offline call; coordinates are read only
                    // if canGetLocation reports true.
                    gps = new GPSTracker(requireActivity());

                    // проверьте, включен ли GPS
                    if(gps.canGetLocation()){

                        wayLatitude = gps.getLatitude();
                        wayLongitude = gps.getLongitude();
                        // The doubles become strings by concatenation, e.g. 55.75 becomes "55.75".
                        // The same strings later go into intents and POST bodies.
                        latitude = "" + wayLatitude;
                        Log.d(TAG, "Ответ от GPSTracker SMS: " + latitude);
                        longitude = "" + wayLongitude;
                        Log.d(TAG, "Ответ от GPSTracker SMS: " + longitude);

                        textView.setText("Ваши координаты: " + latitude + ", " + longitude);
                        textView.setTypeface(Typeface.SERIF);
                        // After showing the coordinates offline, the exit dialog is offered, since
                        // region-based services need a connection.
                        alertCall112();
                    } else {
                        // выводим сообщение
                        gps.showSettingsAlert();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // Stopping the queue halts its dispatch threads. Clearing the field lets getRequestQueue
        // build a new one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    private void logAndToast(String msg) { // обратиться к пользователю, Toast
        Log.d(TAG, msg);
        // Cancels the previous toast so rapid messages replace each other instead of queueing.
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        logToast.setGravity(Gravity.BOTTOM, 0, 0);
        logToast.show();
    }

    /**
     * Non-cancelable dialog: the user must choose a button. The message says the connection is
     * unstable and the region was not found, offers calling 112 or sending coordinates by SMS, and
     * asks whether to exit.
     */
    private void alertCall112() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View promptsView = inflater.inflate(R.layout.prompt112, null);
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());

        mDialogBuilder.setView(promptsView);

        mDialogBuilder.setMessage("Связь с оператором связи не устойчивая. Ваш Регион не определился. Попробуйте войти в зону устойчивой связи и запустите приложение ещё раз. \n\nВы можете в этом режиме попробовать позвонить по номеру 112 или передать Ваши координаты по СМС на номер 112. \n\nВыйти из приложения?");
        mDialogBuilder.setCancelable(false);

        // случае нажатия на "ДА"
        mDialogBuilder.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // finishAndRemoveTask closes the whole task and removes it from recents, not just
                // this screen.
                getActivity().finishAndRemoveTask();
            }
        });
        // случае нажатия на "НЕТ"
        mDialogBuilder.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts the phone with badge and read set to "0" to the LastPushNotifications URL. Only a
     * successful response is logged; errors are ignored.
     */
    public void getPushNotification() {

        // The phone is re-read from preferences, so a number saved after onCreateView is still
        // used.
        phone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("phone", "");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, LastPushNotifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }) {

            // Hashtable rejects null values, so setting must already be loaded by onCreateView
            // when Volley builds the headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            // Volley calls this when it encodes the body, so the phone field's value at send time
            // is posted.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("phone", phone);
                params.put("badge", "0");
                params.put("read", "0");
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };

        // One request queue is shared by all calls.
        getRequestQueue().add(stringRequest);
    }

    /**
     * Resets the emergency number and code to "112" and saves them. It then starts P1PRTCActivity
     * with tip "1" and the broadcast data, or sends the user to MainActivity when service is not
     * "1".
     */
    public void onClickStreamCall() {
        // Stream calls are refused when no network is connected.
        if (!NetworkManager.isNetworkAvailable(requireActivity())) {

            logAndToast("Интернет не доступен. Ваш регион не определился.\n" + "Проверьте в настройках подключение к Интернет");

        } else {
            // The fields and preferences are reset on each press, so a value changed elsewhere in
            // the session is overwritten here.
            numPhoneEmergency = "112";
            code = "112";
            storeNumPhoneEmergency("112");
            storeCode(code);

            if (service.equals("1")) {
                String tip = "1";
                Intent intent = new Intent(requireActivity(), P1PRTCActivity.class);
                intent.putExtra("region", region);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                intent.putExtra("tip", tip);
                intent.putExtra("urlClient", urlClient);
                intent.putExtra("urlHttp", urlHttp);
                intent.putExtra("clientPhotoUrl", clientPhotoUrl);
                startActivity(intent);
            } else {
                Intent setIntent = new Intent(requireActivity(), MainActivity.class);
                startActivity(setIntent);
                // MainActivity is started before the toast, so the message shows over the new
                // screen.
                logAndToast("Ваши координаты не определены");
            }
        }
    }

    /**
     * Same flow as the stream call but targets P1PRTCActivityPolice. It also sets
     * sendSmsMessage112 to a police-call text, which is not placed in the intent.
     */
    public void onClickPolice() {
        if (!NetworkManager.isNetworkAvailable(requireActivity())) {

            logAndToast("Интернет не доступен. Ваш регион не определился.\n" + "Проверьте в настройках подключение к Интернет");

        } else {
            numPhoneEmergency = "112";
            code = "112";
            sendSmsMessage112 = "Вызов Полиции";
            storeNumPhoneEmergency("112");
            storeCode(code);

            if (service.equals("1")) {
                String tip = "1";
                Intent intent = new Intent(requireActivity(), P1PRTCActivityPolice.class);
                intent.putExtra("region", region);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                intent.putExtra("tip", tip);
                intent.putExtra("urlClient", urlClient);
                intent.putExtra("urlHttp", urlHttp);
                intent.putExtra("clientPhotoUrl", clientPhotoUrl);
                startActivity(intent);
            } else {
                Intent setIntent = new Intent(requireActivity(), MainActivity.class);
                startActivity(setIntent);
                logAndToast("Ваши координаты не определены");
            }
        }
    }

    /**
     * Video variant: P2PRTCActivity with tip "2". The extras match the stream call, including
     * clientPhotoUrl.
     */
    public void onClickVideoCall() {
        if (!NetworkManager.isNetworkAvailable(requireActivity())) {

            logAndToast("Интернет не доступен. Ваш регион не определился.\n" + "Проверьте в настройках подключение к Интернет");

        } else {
            numPhoneEmergency = "112";
            code = "112";
            storeNumPhoneEmergency("112");
            storeCode(code);

            if (service.equals("1")) {
                String tip = "2";
                Intent intent = new Intent(requireActivity(), P2PRTCActivity.class);
                intent.putExtra("region", region);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                intent.putExtra("tip", tip);
                intent.putExtra("urlClient", urlClient);
                intent.putExtra("urlHttp", urlHttp);
                intent.putExtra("clientPhotoUrl", clientPhotoUrl);
                startActivity(intent);
            } else {
                Intent setIntent = new Intent(requireActivity(), MainActivity.class);
                startActivity(setIntent);
                logAndToast("Ваши координаты не определены");
            }
        }
    }

    /**
     * Chat variant: P3PRTCActivity with tip "3". Only this handler also passes add_file_service.
     */
    public void onClickChatCall() {
        if (!NetworkManager.isNetworkAvailable(requireActivity())) {

            logAndToast("Интернет не доступен. Ваш регион не определился.\n" + "Проверьте в настройках подключение к Интернет");

        } else {
            numPhoneEmergency = "112";
            code = "112";
            storeNumPhoneEmergency("112");
            storeCode(code);

            if (service.equals("1")) {
                String tip = "3";
                Intent intent = new Intent(requireActivity(), P3PRTCActivity.class);
                intent.putExtra("region", region);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                intent.putExtra("tip", tip);
                intent.putExtra("urlClient", urlClient);
                intent.putExtra("urlHttp", urlHttp);
                intent.putExtra("clientPhotoUrl", clientPhotoUrl);
                intent.putExtra("add_file_service", add_file_service);
                startActivity(intent);
            } else {
                Intent setIntent = new Intent(requireActivity(), MainActivity.class);
                startActivity(setIntent);
                logAndToast("Ваши координаты не определены");
            }
        }
    }

    /**
     * Phone variant: CallPhoneActivity with tip "4". Unlike the WebRTC handlers it sends no
     * clientPhotoUrl, and it logs the service value.
     */
    public void onClickCall() {
        if (!NetworkManager.isNetworkAvailable(requireActivity())) {

            logAndToast("Интернет не доступен. Ваш регион не определился.\n" + "Проверьте в настройках подключение к Интернет");

        } else {
            numPhoneEmergency = "112";
            code = "112";
            storeNumPhoneEmergency("112");
            storeCode(code);

            if (service.equals("1")) {
                Log.d(TAG, "Ответ service: " + service);
                String tip = "4";
                Intent intent = new Intent(requireActivity(), CallPhoneActivity.class);
                intent.putExtra("region", region);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                intent.putExtra("tip", tip);
                intent.putExtra("urlClient", urlClient);
                intent.putExtra("urlHttp", urlHttp);
                startActivity(intent);
            } else {
                Intent setIntent = new Intent(requireActivity(), MainActivity.class);
                startActivity(setIntent);
                logAndToast("Ваши координаты не определены");
            }
        }
    }

    /**
     * SMS variant: CallSmsActivity with tip "5", with the same extras as the phone variant.
     */
    public void onClickSms() {
        if (!NetworkManager.isNetworkAvailable(requireActivity())) {

            logAndToast("Интернет не доступен. Ваш регион не определился.\n" + "Проверьте в настройках подключение к Интернет");

        } else {
            numPhoneEmergency = "112";
            code = "112";
            storeNumPhoneEmergency("112");
            storeCode(code);

            if (service.equals("1")) {
                String tip = "5";
                Intent intent = new Intent(requireActivity(), CallSmsActivity.class);
                intent.putExtra("region", region);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                intent.putExtra("tip", tip);
                intent.putExtra("urlClient", urlClient);
                intent.putExtra("urlHttp", urlHttp);
                startActivity(intent);
            } else {
                Intent setIntent = new Intent(requireActivity(), MainActivity.class);
                startActivity(setIntent);
                logAndToast("Ваши координаты не определены");
            }
        }
    }

    /**
     * Posts the current coordinates, region, address and the "android" platform to
     * URL_SEND_MESSAGE, with the same Authorization header as getPushNotification.
     */
    public void sendMessage() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_SEND_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            // The values are read when Volley builds the body. Because Hashtable rejects nulls,
            // each field must be non-null then, though a broadcast missing an extra can leave it
            // null.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("lat", latitude);
                params.put("lon", longitude);
                params.put("region", region);
                params.put("address", address);
                params.put("platform", "android");
                Log.d(TAG, "Отправка адреса на геосервер: " + params);

                return params;
            }
        };

        getRequestQueue().add(stringRequest);
    }

    /**
     * Reports only whether some network is active and connected, ignoring its speed. The click
     * handlers use it, unlike isConnectedFast.
     */
    public static class NetworkManager {
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * The three store methods all write to the same "ah_firebase" file, each under its own key,
     * with apply().
     */
    private void storeNumPhoneEmergency(String numPhoneEmergency) {
        SharedPreferences mnumPhoneEmergency = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mnumPhoneEmergency.edit();
        editor.putString("numPhoneEmergency", numPhoneEmergency);
        Log.e(TAG, "numPhoneEmergency: " + numPhoneEmergency);
        editor.apply();
    }

    private void storeCode(String code) {
        SharedPreferences mCode = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mCode.edit();
        editor.putString("code", code);
        Log.e(TAG, "code: " + code);
        editor.apply();
    }

    /**
     * Saves the ANDROID_ID under "regId", alongside the profile values read in onCreateView.
     */
    private void storeRegIdInPref(String token) {
        SharedPreferences pref = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        Log.e(TAG, "regId: " + token);
        editor.apply();
    }
}

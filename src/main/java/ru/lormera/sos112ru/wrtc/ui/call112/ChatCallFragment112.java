/*
 * Drives a screen for reaching the 112 service. It shows the user's saved or broadcast address, or
 * GPS coordinates when offline. It checks connection speed, listens for local broadcasts that
 * supply the region, server URLs and location, and on a button press builds a message string and
 * starts CallActivityP5P with everything gathered. The broadcast receiver writes into shared
 * fields that sendMessages later reads, so a call made before any "pointNotification" arrives
 * carries the empty or saved defaults. The receiver is registered in onResume and unregistered in
 * onPause, and onCreateView must assign textView before initAddress writes to it.
 */
package ru.lormera.sos112ru.wrtc.ui.call112;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import org.bradarex.apprtc.call.CallActivityP5P;

import ru.lormera.sos112ru.wrtc.GPSTracker;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ChatCallFragment112 extends Fragment{

    private static final String TAG = ChatCallFragment112.class.getSimpleName();
    private View objectFragmentView;
    private Toast logToast;
    /**
     * These start empty and are concatenated into the outgoing message, so an unset value becomes
     * an empty line rather than null text, until a broadcast without that extra replaces it with
     * null.
     */
    private String latitude = "", longitude = "", region = "", address = "", addressGeo = "";
    /**
     * Set only by a "pointNotification" broadcast and forwarded to the call activity as
     * APPRTC_URL, HTTP_URL and ServerUploadPath.
     */
    private String urlClient = "", urlHttp = "", clientPhotoUrl = "", clientUrlFetch = "";
    private Context mContext;
    private Handler mHandler;
    private Thread mThread;
    private int numGoodReadings;
    /**
     * Holds the result of the last isConnectedFast check made by checkNetworkType.
     */
    private boolean connectionStatus;
    private String URL_SEND_MESSAGE ="";
    private String numPhoneEmergency ="112";
    private String code = "112";
    private String user_friend = "";
    private TextView textView;
    private TextView textView2;
    private ImageView imageView;
    /**
     * Starts false, so a slow link found on the first check of a fresh fragment shows no dialog;
     * only a check that follows a fast one can show it.
     */
    private boolean inter;
    private String numberPush = "";
    private String randomRoomID = "";
    private String phone = "";
    private String name = "";
    private String sms = "";
    /**
     * Both are fixed here and forwarded as extras; tip is also embedded in the message body by
     * sendMessages.
     */
    private String onAddress = "1";
    private String tip = "3";
    public String badge = "0";
    private String token = "";
    private String service = "";
    private String start_app = "";
    private String add_file_service = "";
    /**
     * Static, so the URL set by one broadcast stays shared across fragment instances and view
     * recreations; getPushNotification posts to it.
     */
    public static String LastPushNotifications;
    /**
     * Static; filled from a string resource in onCreateView and sent as the Authorization header
     * value.
     */
    public static String setting;
    private String smsMessage112 = "";
    private String smsMessage;
    private String msgString = "";
    private Button call_chat;

    private BroadcastReceiver mPointBroadcastReceiver;

    GPSTracker gps;
    /**
     * Stay 0.0 until the offline GPS path in initAddress reads a location.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    private String sendSmsMessage112;

    public ChatCallFragment112() {
        Log.d(TAG,"Мой ANDROID_ID телефона: ");
    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Forces a font scale of 1.15, so with a screen density of 2.0 scaledDensity becomes 2.3;
        // densityDpi is set from the truncated horizontal dpi. The change is applied to the
        // activity's base context resources, so it affects the whole activity, not just this
        // fragment.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15;

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);


        objectFragmentView = inflater.inflate(R.layout.fragment_home_chat_call_112, container, false);

        // Runs before textView is assigned, which is fine because the slow-link path only opens a
        // dialog and never touches the text view.
        checkNetworkType();

        textView = objectFragmentView.findViewById(R.id.text_address);

        setHasOptionsMenu(true);
        token = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d(TAG,"Мой ANDROID_ID телефона: " + token);

        setting =  getResources().getString(R.string.setting);

        service = "0";

        // Every value comes from the "ah_firebase" preferences and defaults to an empty string
        // when the key is absent.
        phone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG,"Мой номер телефона: "+phone);
        name = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("name", "");
        Log.d(TAG,"Моё имя: "+name);
        sms = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("sms", "");
        Log.d(TAG,"Код SMS: "+sms);
        numberPush = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("numberPush", "");
        Log.d(TAG,"Номер уведомления: "+numberPush);
        start_app = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("start_app", "");
        Log.d(TAG,"start_app: "+start_app);
        // Gives the address text an initial value before any location broadcast arrives.
        address = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("address_location", "");
        Log.d(TAG,"CityAddress: "+address);

        imageView = objectFragmentView.findViewById(R.id.imageView);


        imageView = objectFragmentView.findViewById(R.id.imageView);

        call_chat = objectFragmentView.findViewById(R.id.call_chat);

        // Any connected network is enough here, whatever its speed; when there is none only a
        // toast appears and no call starts.
        call_chat.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                if (NetworkManager.isNetworkAvailable(requireActivity())) {
                    sendMessages(msgString);
                } else {
                    logAndToast("Интернет не доступен. Ваш регион не определился.\n" +
                            "Проверьте в настройках подключение к Интернет");
                 }
            }
        });


        // Must come after textView is found, since both branches of initAddress write to it.
        initAddress();

        return objectFragmentView;
    }

    /**
     * Does nothing when no view in the activity has focus, because there is then no window token
     * to hide from.
     */
    public void hideKeyboard() {
        if (requireActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow( requireActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The assignment inside the condition stores the fresh result in connectionStatus. A slow
     * check after a fast one shows the toast and dialog once and clears inter, so repeated slow
     * checks stay quiet.
     */
    private void checkNetworkType(){

        if(!(connectionStatus = isConnectedFast(getActivity()))){
            if (inter){
                Toast.makeText(getActivity(), "Скорость Интернет низкая.", Toast.LENGTH_SHORT).show();
                Log.d(TAG,"POOR");
                inter = false;
                alertCall112();
            }
        }else {
            Log.d(TAG,"GOOD");
            inter = true;
        }
    }

    /**
     * Returns false when there is no active network, or when it is not connected, before the type
     * is even examined.
     */
    private boolean isConnectedFast(Context context){
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && isConnectionFast(info.getType(),info.getSubtype(),context));
    }
    private NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Wi-Fi always counts as fast. For mobile data, GPRS, EDGE, CDMA, 1xRTT, iDEN and unknown are
     * slow, while the UMTS, HSPA, EVDO, eHRPD and LTE families are fast; for example, TYPE_MOBILE
     * with NETWORK_TYPE_EDGE logs and returns false. Any subtype not listed, and any other network
     * type, returns false.
     */
    private static boolean isConnectionFast(int type, int subType, Context context){
        if(type==ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    Log.d(TAG, "50-100 kbps");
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
        }else{
            return false;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d(TAG, "onStart() called");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Pairs with the registration in onResume; each resume builds a new receiver, so this
        // removes exactly the instance registered last.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mPointBroadcastReceiver);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // Runs on every resume, posting to whatever URL the static LastPushNotifications holds at
        // that moment.
        getPushNotification();

        // One receiver serves both actions, and each action is tested independently.
        // getStringExtra yields null for a missing extra, so a partial broadcast can set these
        // fields to null.
        mPointBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent.getAction().equals("pointNotification")) {

                    region = intent.getStringExtra("region");
                    Log.e(TAG,"region: "+region);

                    urlClient = intent.getStringExtra("urlClient");
                    Log.e(TAG,"urlClient: "+urlClient);

                    urlHttp = intent.getStringExtra("urlHttp");
                    Log.e(TAG,"urlHttp: "+urlHttp);

                    clientPhotoUrl = intent.getStringExtra("clientPhotoUrl");
                    Log.e(TAG,"clientPhotoUrl: "+clientPhotoUrl);

                    clientUrlFetch = intent.getStringExtra("clientUrlFetch");
                    Log.e(TAG,"clientUrlFetch: "+clientUrlFetch);

                    add_file_service = intent.getStringExtra("add_file_service");
                    Log.e(TAG,"add_file_service: "+add_file_service);

                    LastPushNotifications = intent.getStringExtra("LastPushNotifications");
                    Log.e(TAG,"LastPushNotifications: "+LastPushNotifications);

                    address = intent.getStringExtra("address");
                    Log.e(TAG,"address: "+address);

                    service = intent.getStringExtra("service");
                    Log.e(TAG,"service: "+service);
                }

                if(intent.getAction().equals("locationNotification")) {

                    address = intent.getStringExtra("location_address");
                    Log.e(TAG,"location_address: "+address);

                    latitude = intent.getStringExtra("location_latitude");
                    Log.e(TAG,"location_latitude: "+latitude);

                    longitude = intent.getStringExtra("location_longitude");
                    Log.e(TAG,"location_longitude: "+longitude);

                    // Refreshes the displayed text with the address just received, using the
                    // online or GPS branch depending on connectivity.
                    initAddress();
                }

            }
        };

        // The same receiver is registered twice with separate filters, one per action it handles.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mPointBroadcastReceiver, new IntentFilter("pointNotification"));
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mPointBroadcastReceiver, new IntentFilter("locationNotification"));

    }

    /**
     * Reports only whether some network is connected, unlike isConnectedFast, which also judges
     * speed.
     */
    public static class NetworkManager {
        public static boolean isNetworkAvailable(Context mainActivity) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

   /**
    * Online, it shows the current address field. Offline, it reads GPS, shows the coordinates and
    * opens the poor-connection dialog. When called from the receiver on the main thread,
    * runOnUiThread runs the block immediately.
    */
   public void initAddress() {

       if (NetworkManager.isNetworkAvailable(requireActivity())) {

           requireActivity().runOnUiThread(new Runnable() {
               public void run() {
                   textView.setText(address);
                   textView.setTypeface(Typeface.SERIF);
                   Log.e(TAG, "initAddress: "+address);
               }
           });

       } else {

           requireActivity().runOnUiThread(new Runnable() {
               @SuppressLint("SetTextI18n")
               public void run() {

                   // A new tracker is built on every offline call rather than reused from the
                   // field.
                   gps = new GPSTracker(requireActivity());

                   // Проверяю включен GPS или нет
                   if (gps.canGetLocation()) {
                       wayLatitude = gps.getLatitude();
                       wayLongitude = gps.getLongitude();

                       // Converts with default double formatting, so 55.75 becomes "55.75"; these
                       // strings are later embedded in the message.
                       latitude = wayLatitude + "";
                       Log.d(TAG, "Ответ от GPSTracker SMS: " + latitude);
                       longitude = wayLongitude + "";
                       Log.d(TAG, "Ответ от GPSTracker SMS: " + longitude);

                       textView.setText("Ваши координаты: " + latitude + ", " + longitude);
                       textView.setTypeface(Typeface.SERIF);
                       // The dialog follows the coordinates so the user sees them behind it before
                       // choosing to quit.
                       alertCall112();

                   } else {
                       // When location is unavailable the text keeps its previous value, and only
                       // the settings prompt appears.
                       gps.showSettingsAlert();
                   }
               }
           });

       }
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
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
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_object_call, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item blanks the "event", "sys112" and "chat" preference keys and consumes the
        // click; no navigation happens in this method.
        switch (item.getItemId()) {
            case R.id.home:
                storeEvent("");
                storeSys112("");
                storeChat("");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cancelling the previous toast first makes a new message replace the old one instead of
     * queuing behind it.
     */
    private void logAndToast(String msg) {
        Log.d(TAG, msg);
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        logToast.setGravity(Gravity.BOTTOM,0,0);
        logToast.show();
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap. "ДА" finishes the activity and
     * removes its task, while "НЕТ" only closes the dialog.
     */
    private void alertCall112(){
        LayoutInflater modalbox = LayoutInflater.from(getActivity());
        View promptsView = modalbox.inflate(R.layout.prompt112, null);
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
        mDialogBuilder.setView(promptsView);
        mDialogBuilder.setMessage("Связь с оператором связи не устойчивая. Ваш Регион не определился. " +
                "Попробуйте войти в зону устойчивой связи и запустите приложение ещё раз. \n\n" +
                "Вы можете в этом режиме попробовать позвонить по номеру 112 или передать Ваши координаты по СМС на номер 112. \n\n" +
                "Выйти из приложения?");
        mDialogBuilder
                .setCancelable(false)
                .setPositiveButton("ДА", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finishAndRemoveTask();
                    }
                })
                .setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Создаем AlertDialog
        AlertDialog alertDialog = mDialogBuilder.create();
        // и отображаем его:
        alertDialog.show();
    }

    /**
     * Rereads the phone so the request uses the latest saved value. It POSTs phone with badge and
     * read both "0" as form parameters and the Authorization header; the response is only logged,
     * and errors are ignored.
     */
    public void getPushNotification() {

        phone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                LastPushNotifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,"Ответ от сервера: "+response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new Hashtable<>();
                params.put("Authorization", setting);
                Log.d(TAG,"Запрашиваемые параметры: "+params);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("phone", phone);
                params.put("badge", "0");
                params.put("read", "0");
                Log.d(TAG,"Запрашиваемые параметры: "+params);
                return params;
            }
        };

        // One request queue, bound to the application context, is created once and shared.
        SharedRequestQueue.get(requireActivity()).add(stringRequest);

    }

    /**
     * Builds the message as "1123", then latitude, longitude, tip, and "1123" plus the room ID
     * plus the region, separated by newlines. For example, latitude "55.7", longitude "37.6", room
     * 4821 and region "77" give "1123\n55.7\n37.6\n3\n1123482177".
     */
    private void sendMessages(String msg) {

        String latLongString = "" + "\n" + latitude + "\n" + longitude + "\n";
        Log.d(TAG,latLongString);

        onAddress = "1";
        smsMessage112 = "1123";

        // nextInt yields 0 to 99,999,999, and the decimal string has no leading zeros, so the room
        // ID is one to eight digits long.
        Random gen = new SecureRandom();
        int max_ = 100000000;
        int n = gen.nextInt(max_);

        randomRoomID = Integer.toString(n);
        Log.d(TAG,"randomRoomID: "+randomRoomID);

        smsMessage = smsMessage112 + latLongString;

        // region is null only when a "pointNotification" lacked that extra; in that case no
        // activity starts and the user gets no message.
        if(region != null && smsMessage!= null) {

            smsMessage = smsMessage + tip + "\n" + "1123" + randomRoomID + region;
            Log.d(TAG, "smsMessage: " + smsMessage);

            // The call activity receives the location, address, server URLs and the chat text
            // under these keys; the random room ID is sent both separately and inside smsMessage.
            Intent intent = new Intent(getActivity(), CallActivityP5P.class);
            intent.putExtra("region", region);
            intent.putExtra("smsMessage", smsMessage);
            intent.putExtra("tip", tip);
            intent.putExtra("randomRoomID", randomRoomID);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            intent.putExtra("smsMessage112", smsMessage112);
            intent.putExtra("address", address);
            intent.putExtra("onAddress", onAddress);
            intent.putExtra("APPRTC_URL", urlClient);
            intent.putExtra("HTTP_URL", urlHttp);
            intent.putExtra("ServerUploadPath", clientPhotoUrl);
            intent.putExtra("add_file_service", add_file_service);
            intent.putExtra("msg_chat", msg);
            startActivity(intent);

        }

    }

    /**
     * apply writes to "ah_firebase" asynchronously; the two store methods below follow the same
     * pattern for their own keys.
     */
    private void storeEvent(String event) {
        SharedPreferences mEvent = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mEvent.edit();
        editor.putString("event", event);
        Log.e(TAG,"event: "+event);
        editor.apply();

    }

    private void storeSys112(String sys112) {
        SharedPreferences mSys112 = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSys112.edit();
        editor.putString("sys112", sys112);
        Log.e(TAG,"sys112: "+sys112);
        editor.apply();

    }

    private void storeChat(String chat) {
        SharedPreferences mChat = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mChat.edit();
        editor.putString("chat", chat);
        Log.e(TAG,"chat: "+chat);
        editor.apply();

    }

}

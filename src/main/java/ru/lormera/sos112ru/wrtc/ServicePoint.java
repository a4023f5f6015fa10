/*
 * Looks up, for a phone number and position, the set of server endpoints the app uses, and stores
 * each returned value under its own key in the "ah_firebase" preferences. onHandleIntent reads
 * phone, coordinates and start_app from the intent and calls getServerGeoCode, which posts them to
 * the primary URL. If that request fails or its body is not JSON, getServerGeoCodeRes repeats the
 * request against the reserve URL; if that fails too, service "0" is stored and LocationService is
 * started. A parsed reply is stored, announced by a local "pointNotification" broadcast, and
 * followed by starting MqttMessageService if it isn't running, StartPointTask when start_app is
 * non-empty, and registerTokenSms. registerTokenSms subscribes the MQTT client built in onCreate
 * and posts the device registration to URL_REGISTER_DEVICE, which only a parsed reply sets.
 */
package ru.lormera.sos112ru.wrtc;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.somsakelect.android.mqtt.MqttAndroidClient;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePoint extends IntentService {

    /**
     * The intent's last phone, latitude and longitude; each intent overwrites them, so the request
     * code works on local copies instead of reading these fields later.
     */
    private String phone = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * Non-empty means the success handlers run StartPointTask; taken from the intent and copied
     * per request like the coordinates.
     */
    private String start_app = "";
    private String update_app = "";
    /**
     * Public and static, so every instance and any other class sees the value loaded by the latest
     * onCreate; it is sent as the Authorization header on all three request types built here.
     */
    public static String setting = "";
    /**
     * The primary and reserve lookup URLs, loaded from string resources in onCreate before any
     * intent is handled.
     */
    private String URL_GEO_SERVICE = "";
    private String URL_GEO_SERVICE_RES = "";
    private String URL_GEO_POINT = "";
    private String URL_GEO_POINT_RES = "";
    /**
     * Static, so it outlives one service instance within the process; it stays null until a reply
     * with "RegisterDevice" is parsed, and registerTokenSms posts to whatever value it holds at
     * that moment.
     */
    private static String URL_REGISTER_DEVICE;
    private final String TAG = ServicePoint.class.getSimpleName();
    /**
     * Filled from the last parsed reply; registerTokenSms reads region when Volley builds that
     * request's body, not when the request is created.
     */
    private String region = "";
    private String address = "";
    private String addressGeo= "";
    private String urlClient = "";
    private String urlHttp = "";
    private String clientPhotoUrl = "";
    private String clientUrlFetch = "";
    private String add_file_service = "";
    private String add_file_service_ss = "";
    private  String service= "";
    private  String token= "";
    private  String versionName= "";
    private String MQTT_BROKER_URL;
    /**
     * Null until a reply's "getLastPushNotifications" is parsed; the broadcast then carries null
     * as that extra.
     */
    private String LastPushNotifications;
    /**
     * Built once per service instance in onCreate from MQTT_BROKER_URL and TOPIC; registerTokenSms
     * subscribes topics on it after each parsed reply.
     */
    private MqttAndroidClient client;
    /**
     * Holds the device's ANDROID_ID; it is used both as the MQTT topic and as the "token"
     * parameter of the registration request.
     */
    private  String TOPIC;
    private PahoMqttClient pahoMqttClient;




    public ServicePoint() {
        // The name passed to IntentService names its worker thread.
        super("ServicePoint");
    }


    @Override
    public void onCreate() {
        // The URLs and the header value must be loaded here, because getServerGeoCode and the
        // registration request read them with no fallback.
        super.onCreate();
        Log.d(TAG, "onCreate");
        URL_GEO_POINT = getResources().getString(R.string.point);
        URL_GEO_POINT_RES = getResources().getString(R.string.point_res);
        URL_GEO_SERVICE = getResources().getString(R.string.point1);
        URL_GEO_SERVICE_RES = getResources().getString(R.string.point2);
        setting = getResources().getString(R.string.setting);
        MQTT_BROKER_URL = getResources().getString(R.string.point5);
        // ANDROID_ID is scoped per device, app signing key and user on current Android, so the
        // same install keeps the same topic across restarts.
        TOPIC = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                 Settings.Secure.ANDROID_ID);
        Log.d(TAG,"Мой ANDROID_ID телефона: "+TOPIC);
        // The MQTT client exists before any intent is handled, so registerTokenSms always has a
        // client to subscribe on, whether or not it has connected yet.
        pahoMqttClient = new PahoMqttClient();
        client = pahoMqttClient.getMqttClient(getApplicationContext(), MQTT_BROKER_URL, TOPIC);
        // All values in this class go to the same "ah_firebase" file,
        // which other components read by the keys written below.
        SharedPreferences mVersionName = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Read once per instance; a versionName written later by another component reaches the
        // registration only after the service is created again.
        versionName = mVersionName.getString("versionName", "");
        Log.d(TAG, "versionName: "+ versionName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers start this service with an Intent that carries the
        // extras onHandleIntent reads.
        return null;
    }

    /**
     * IntentService delivers intents one at a time on a worker thread. The request is only queued
     * here; getServerGeoCode copies these fields when it builds the request, so the next intent
     * cannot change what an earlier request's getParams or listener reads.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent does nothing, so no request is sent and no field changes.
        if (intent != null) {
            // getStringExtra returns null for a missing extra, so callers must supply phone,
            // latitude, longitude and start_app; the success handlers also call isEmpty on
            // start_app.
            phone = intent.getStringExtra("phone");
            latitude = intent.getStringExtra("latitude");
            longitude = intent.getStringExtra("longitude");
            start_app = intent.getStringExtra("start_app");
            // Returns as soon as the request is queued, so IntentService may stop this instance
            // before the reply arrives; the listeners still hold this instance and use its context
            // and fields.
            getServerGeoCode();
        }
    }

    @Override
    public void onDestroy() {
        // No cleanup is done here; the MQTT client and any queued requests are left as they are.
        super.onDestroy();
    }

    /**
     * Reports whether MqttMessageService is already running, so the success handlers avoid
     * starting it a second time.
     */
    public boolean foregroundServiceRunning() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Since API 26 getRunningServices returns only the caller's own services, which is enough
        // here because MqttMessageService is in this app's package.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The comparison is on the fully qualified class name, so any running instance of that
            // class counts regardless of how it was started.
            if (MqttMessageService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the primary server for the region and the full set of service endpoints for the current
     * position. On a network or HTTP error it stores service "0" and falls back to the reserve
     * server. Both success handlers run on the main thread after onHandleIntent has already
     * returned, so they and getParams use copies of the intent's values taken here.
     */
    public void getServerGeoCode() {
        // These locals shadow the fields; the listeners and getParams below capture them, and the
        // fallback call passes them on unchanged.
        final String phone = this.phone, latitude = this.latitude, longitude = this.longitude, start_app = this.start_app;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GEO_SERVICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от Основного сервера: " + response);
                        JSONObject jsonObject = null;
                        try {
                            // A body that is not a JSON object, such as an HTML error page sent
                            // with status 200, is handled the same way as a network error.
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Service "0" is written before the reserve attempt, so readers see
                            // the failed state even while the reserve request is still pending.
                            storeService("0");
                            getServerGeoCodeRes(phone, latitude, longitude, start_app);
                            return;
                        }
                        try {
                            // Each getString throws JSONException on a missing key, which ends
                            // this block: keys stored before it keep their new values, keys after
                            // it keep whatever was stored earlier, and service is not set to "1".
                            region = jsonObject.getString("regionCode");
                            storeRegion(region);
                            urlClient = jsonObject.getString("param1");
                            storeApprtc(jsonObject.getString("param1"));
                            urlHttp = jsonObject.getString("param2");
                            storeHttp(jsonObject.getString("param2"));
                            clientPhotoUrl = jsonObject.getString("param3");
                            storeServerUploadPhoto(jsonObject.getString("param3"));
                            clientUrlFetch = jsonObject.getString("param4");
                            // The phone is appended as a query parameter without encoding, for
                            // example param4 "x/fetch" with phone "123" becomes
                            // "x/fetch?phone=123"; the same string is stored under
                            // "ClientUrlFetch".
                            clientUrlFetch = clientUrlFetch + "?phone=" + phone;
                            storeClientUrlFetch(jsonObject.getString("param4") + "?phone=" + phone);
                            add_file_service = jsonObject.getString("add_file_service");
                            storeAddFileService(jsonObject.getString("add_file_service"));
                            add_file_service_ss = jsonObject.getString("add_file_service_ss");
                            storeAddFileServiceSS(jsonObject.getString("add_file_service_ss"));
                            storeTab_service(jsonObject.getString("tab_service"));
                            storeTab_service_spec(jsonObject.getString("tab_service_spec"));
                            storeMqtt(jsonObject.getString("mqtt"));
                            storeTurn(jsonObject.getString("turn"));
                            storeTasks(jsonObject.getString("tasks"));
                            storeEmergency(jsonObject.getString("emergency"));
                            storeDdsService(jsonObject.getString("dds_service"));
                            storeRegisterDevice(jsonObject.getString("RegisterDevice"));
                            // Must be set before registerTokenSms runs at the end of this handler,
                            // because that method reads the static field rather than the
                            // preferences.
                            URL_REGISTER_DEVICE = jsonObject.getString("RegisterDevice");

                            // The "*Platform" values go under separate preference keys ending in
                            // "SS", not over the values just stored from param1 to param3 and
                            // "turn".
                            storeApprtcSS(jsonObject.getString("param1Platform"));
                            storeHttpSS(jsonObject.getString("param2Platform"));
                            storeServerUploadPhotoSS(jsonObject.getString("param3Platform"));
                            storeTurnSS(jsonObject.getString("turnPlatform"));
                            storeGetLastPush(jsonObject.getString("getLastPush"));
                            storeGet_chat(jsonObject.getString("get_chat"));
                            storeGetRegisteredDevices(jsonObject.getString("GetRegisteredDevices"));
                            storeApp_sendSinglePush(jsonObject.getString("app_sendSinglePush"));
                            storeSendSinglePush(jsonObject.getString("sendSinglePush"));
                            storeSendChatSinglePushNew(jsonObject.getString("sendChatSinglePushNew"));
                            storeInsert_messages(jsonObject.getString("insert_messages"));
                            storeInsert_messages_ss(jsonObject.getString("insert_messages_ss"));
                            storeGet_messages(jsonObject.getString("get_messages"));
                            storeGet_doclad(jsonObject.getString("get_doklad"));
                            storeSendGeoService(jsonObject.getString("SendGeoService"));
                            storeSupport_additinfo(jsonObject.getString("support_additinfo"));
                            // "getArchive" is stored under "ClientUrlFetchSS" with the same
                            // "?phone=" suffix as ClientUrlFetch.
                            storeClientUrlFetchSS(jsonObject.getString("getArchive")+ "?phone="+phone);
                            LastPushNotifications = jsonObject.getString("getLastPushNotifications");
                            storeGetLastPushNotifications(jsonObject.getString("getLastPushNotifications"));

                            storeGps(jsonObject.getString("gps"));
                            storeGet_Tasks(jsonObject.getString("get_tasks"));
                            //Tabs
                            storeTab_events(jsonObject.getString("tab_events"));
                            storeTab_oper(jsonObject.getString("tab_oper"));
                            storeTab_termo(jsonObject.getString("tab_termo"));
                            storeTab_alert(jsonObject.getString("tab_alert"));
                            storeTab_assignment(jsonObject.getString("tab_assignment"));
                            storeTab_group_chat(jsonObject.getString("tab_groupchat"));
                            storeGet_group_chat(jsonObject.getString("get_groupchat"));
                            storeGroup_chat_insert(jsonObject.getString("groupchat_insert"));
                            storeGroup_chat_new(jsonObject.getString("groupchat_new"));
                            storeGroup_chat_delete(jsonObject.getString("groupchat_delete"));
                            storeGroup_chat_users(jsonObject.getString("groupchat_users"));
                            storeChatDelete(jsonObject.getString("chat_delete"));

                            address = jsonObject.getString("address");
                            storeAddress(jsonObject.getString("address"));
                            storeServerVosk(jsonObject.getString("vmodule"));
                            // Service "1" is written only after every key above has been read, so
                            // it marks a complete reply.
                            service = "1";
                            storeService(service);
                        } catch (JSONException e) {

                            // The parse error is only printed; control goes on to the broadcast
                            // and the rest of the handler, so a partial reply still triggers MQTT
                            // setup and registration.
                            e.printStackTrace();

                        }
                        // The extras come from fields, so after a partial parse some of them carry
                        // values from an earlier reply handled by this instance or their initial
                        // "", and LastPushNotifications may be null.
                        Intent intentService = new Intent("pointNotification");
                        intentService.putExtra("region", region);
                        intentService.putExtra("latitude", latitude);
                        intentService.putExtra("longitude", longitude);
                        intentService.putExtra("urlClient", urlClient);
                        intentService.putExtra("urlHttp", urlHttp);
                        intentService.putExtra("clientPhotoUrl", clientPhotoUrl);
                        intentService.putExtra("clientUrlFetch", clientUrlFetch);
                        intentService.putExtra("add_file_service",add_file_service);
                        intentService.putExtra("LastPushNotifications",LastPushNotifications);
                        intentService.putExtra("address",address);
                        intentService.putExtra("service",service);
                        // Delivered only to receivers registered with LocalBroadcastManager in
                        // this process for the "pointNotification" action.
                        LocalBroadcastManager.getInstance(ServicePoint.this).sendBroadcast(intentService);



                        // startForegroundService exists only from API 26, and the started service
                        // has to call startForeground soon after, which MqttMessageService must do
                        // itself.
                        if (!foregroundServiceRunning()) {
                            Context context = getApplicationContext();
                            Intent startService = new Intent(context, MqttMessageService.class);
                            context.startForegroundService(startService);
                            Log.d(TAG, "startForegroundService");
                        }



                        // Uses the copied start_app, so a later intent with a different start_app
                        // does not change this decision.
                        if (!start_app.isEmpty()) {
                            Log.d(TAG, "Загрузка вкладок приложения");
                            new StartPointTask(ServicePoint.this).execute();
                        }
                        // Runs after URL_REGISTER_DEVICE is set above, when the reply contained
                        // it.
                        registerTokenSms();
                        // Clears the stored "start_app" key after the tabs have been launched.
                        storeStartApp("");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for timeouts, missing network and non-2xx statuses; the reserve server is
                // tried with the same copied values.
                storeService("0");
                getServerGeoCodeRes(phone, latitude, longitude, start_app);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                // Reads the static setting when Volley sends the request, so the header carries
                // the value from the latest onCreate.
                params.put("Authorization", setting);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable forbids null keys and values, so lat, lon and phone must all be
                // non-null when Volley builds the body. The values are the copies taken when the
                // request was created.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("lat", latitude);
                params.put("lon", longitude);
                params.put("phone", phone);
                Log.d(TAG, "Запрашиваемые параметры Основной сервер:" + params);
                return params;
            }

        };

        // All requests share one queue, so its Volley worker threads are started once per
        // process.
        RequestQueue requestQueue = SharedRequestQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }


    /**
     * Same request and handling as getServerGeoCode but against the reserve URL; the values arrive
     * as parameters so the copies from the first attempt carry through. This is the last attempt:
     * on failure it stores service "0" and starts LocationService instead of retrying.
     */
    public void getServerGeoCodeRes(final String phone, final String latitude, final String longitude, final String start_app) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GEO_SERVICE_RES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от Резервного сервера: " + response);
                        JSONObject jsonObject = null;
                        try {
                            // An unparsable body ends the lookup here, just as a network error
                            // does below.
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            storeService("0");
                            Context context = getApplicationContext();
                            // LocationService is started whenever both servers fail, whether by
                            // error status or by an unreadable body.
                            context.startService(new Intent(context, LocationService.class));
                            return;
                        }
                        try {
                            // A missing key stops the stores at that point, with the same partial
                            // results as in the primary handler.
                            region = jsonObject.getString("regionCode");
                            storeRegion(region);
                            urlClient = jsonObject.getString("param1");
                            storeApprtc(jsonObject.getString("param1"));
                            urlHttp = jsonObject.getString("param2");
                            storeHttp(jsonObject.getString("param2"));
                            clientPhotoUrl = jsonObject.getString("param3");
                            storeServerUploadPhoto(jsonObject.getString("param3"));
                            clientUrlFetch = jsonObject.getString("param4");
                            // Appends the phone exactly as the primary handler does, so both paths
                            // store the same form of ClientUrlFetch.
                            clientUrlFetch = clientUrlFetch + "?phone=" + phone;
                            storeClientUrlFetch(jsonObject.getString("param4") + "?phone=" + phone);
                            add_file_service = jsonObject.getString("add_file_service");
                            storeAddFileService(jsonObject.getString("add_file_service"));
                            add_file_service_ss = jsonObject.getString("add_file_service_ss");
                            storeAddFileServiceSS(jsonObject.getString("add_file_service_ss"));
                            storeTab_service(jsonObject.getString("tab_service"));
                            storeTab_service_spec(jsonObject.getString("tab_service_spec"));
                            storeMqtt(jsonObject.getString("mqtt"));
                            storeTurn(jsonObject.getString("turn"));
                            storeTasks(jsonObject.getString("tasks"));
                            storeEmergency(jsonObject.getString("emergency"));
                            storeDdsService(jsonObject.getString("dds_service"));
                            storeRegisterDevice(jsonObject.getString("RegisterDevice"));
                            // Sets the static registration URL that registerTokenSms below reads.
                            URL_REGISTER_DEVICE = jsonObject.getString("RegisterDevice");

                            storeApprtcSS(jsonObject.getString("param1Platform"));
                            storeHttpSS(jsonObject.getString("param2Platform"));
                            storeServerUploadPhotoSS(jsonObject.getString("param3Platform"));
                            storeTurnSS(jsonObject.getString("turnPlatform"));
                            storeGetLastPush(jsonObject.getString("getLastPush"));
                            storeGet_chat(jsonObject.getString("get_chat"));
                            storeGetRegisteredDevices(jsonObject.getString("GetRegisteredDevices"));
                            storeApp_sendSinglePush(jsonObject.getString("app_sendSinglePush"));
                            storeSendSinglePush(jsonObject.getString("sendSinglePush"));
                            storeSendChatSinglePushNew(jsonObject.getString("sendChatSinglePushNew"));
                            storeInsert_messages(jsonObject.getString("insert_messages"));
                            storeInsert_messages_ss(jsonObject.getString("insert_messages_ss"));
                            storeGet_messages(jsonObject.getString("get_messages"));
                            storeGet_doclad(jsonObject.getString("get_doklad"));
                            storeSendGeoService(jsonObject.getString("SendGeoService"));
                            storeSupport_additinfo(jsonObject.getString("support_additinfo"));
                            storeClientUrlFetchSS(jsonObject.getString("getArchive")+ "?phone="+phone);
                            LastPushNotifications = jsonObject.getString("getLastPushNotifications");
                            storeGetLastPushNotifications(jsonObject.getString("getLastPushNotifications"));

                            storeGps(jsonObject.getString("gps"));
                            storeGet_Tasks(jsonObject.getString("get_tasks"));
                            //Tabs
                            storeTab_events(jsonObject.getString("tab_events"));
                            storeTab_oper(jsonObject.getString("tab_oper"));
                            storeTab_termo(jsonObject.getString("tab_termo"));
                            storeTab_alert(jsonObject.getString("tab_alert"));
                            storeTab_assignment(jsonObject.getString("tab_assignment"));
                            storeTab_group_chat(jsonObject.getString("tab_groupchat"));
                            storeGet_group_chat(jsonObject.getString("get_groupchat"));
                            storeGroup_chat_insert(jsonObject.getString("groupchat_insert"));
                            storeGroup_chat_new(jsonObject.getString("groupchat_new"));
                            storeGroup_chat_delete(jsonObject.getString("groupchat_delete"));
                            storeGroup_chat_users(jsonObject.getString("groupchat_users"));
                            storeChatDelete(jsonObject.getString("chat_delete"));

                            address = jsonObject.getString("address");
                            storeAddress(jsonObject.getString("address"));
                            storeServerVosk(jsonObject.getString("vmodule"));
                            service = "1";
                            // Service "1" means a complete reply, the same as on the primary path;
                            // readers cannot tell which server answered.
                            storeService(service);
                        } catch (JSONException e) {

                            // As in the primary handler, the error is printed and the broadcast
                            // and registration still follow.
                            e.printStackTrace();

                        }

                        // Same action and extras as the primary path, so a receiver handles a
                        // reserve reply exactly like a primary one.
                        Intent intentService = new Intent("pointNotification");
                        intentService.putExtra("region", region);
                        intentService.putExtra("latitude", latitude);
                        intentService.putExtra("longitude", longitude);
                        intentService.putExtra("urlClient", urlClient);
                        intentService.putExtra("urlHttp", urlHttp);
                        intentService.putExtra("clientPhotoUrl", clientPhotoUrl);
                        intentService.putExtra("clientUrlFetch", clientUrlFetch);
                        intentService.putExtra("add_file_service",add_file_service);
                        intentService.putExtra("LastPushNotifications",LastPushNotifications);
                        intentService.putExtra("address",address);
                        intentService.putExtra("service",service);
                        LocalBroadcastManager.getInstance(ServicePoint.this).sendBroadcast(intentService);

                        // Starts the MQTT service only if it isn't already running, as on the
                        // primary path.
                        if (!foregroundServiceRunning()) {
                            Context context = getApplicationContext();
                            Intent startService = new Intent(context, MqttMessageService.class);
                            context.startForegroundService(startService);
                            Log.d(TAG, "startForegroundService");
                        }


                        // start_app is the parameter passed from the primary attempt, still the
                        // value taken when the intent was handled.
                        if (!start_app.isEmpty()) {
                            Log.d(TAG, "Загрузка вкладок приложения");
                            new StartPointTask(ServicePoint.this).execute();
                        }
                        // Registration runs after the reserve reply just as after a primary one.
                        registerTokenSms();
                        storeStartApp("");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Service "0" stays stored; nothing retries the lookup, and no broadcast is sent
                // on this path.
                storeService("0");
                Context context = getApplicationContext();
                Intent startService = new Intent(context, LocationService.class);
                context.startService(startService);
                Log.d(TAG, "LocationService: ");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // Hashtable rejects null, so the parameters passed in must be non-null, as for the
                // primary request.
                params.put("lat", latitude);
                params.put("lon", longitude);
                params.put("phone", phone);
                Log.d(TAG, "Запрашиваемые параметры Резервный сервер: " + params);
                return params;
            }

        };

        RequestQueue requestQueue = SharedRequestQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }


    /**
     * Subscribes the MQTT client, then posts the registration; it is called from both success
     * handlers after each parsed reply, so the topics are subscribed again on every lookup.
     */
    public void registerTokenSms() {

        // getSharedPreferences returns the same object for the same name within a process, so both
        // references read one "ah_firebase" file; phone here comes from preferences, not from the
        // intent.
        final SharedPreferences sharedPreferences = getApplicationContext().getApplicationContext().getSharedPreferences(
                "ah_firebase", 0);
        final SharedPreferences sharedPreferencesPhone = getApplicationContext().getApplicationContext().getSharedPreferences(
                "ah_firebase", 0);
        // Both values default to "", so neither is null when the Hashtable in getParams is filled.
        final String sms = sharedPreferences.getString("sms", "");
        final String phone = sharedPreferencesPhone.getString("phone", "");
        // Skips the device topic when ANDROID_ID came back empty.
        if (!TOPIC.isEmpty()) {
            try {
                // QoS 2 asks the broker for exactly-once delivery; a failed subscribe is only
                // printed and the registration below is still sent.
                pahoMqttClient.subscribe(client, TOPIC, 2);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        String system = "system";
        // The literal is never empty, so this check always passes and "system" is always
        // subscribed.
        if (!system.isEmpty()) {
            try {
                pahoMqttClient.subscribe(client, system, 2);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        // Posts to the URL from the most recent parsed reply in this process, read when this
        // request is built.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_REGISTER_DEVICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String trim_result = response;
                        Log.d(TAG, "Ответ от сервера: " + trim_result);

                        // The body is compared exactly: "false" shows a long toast asking for the
                        // phone number, "false_token" only logs, and any other body, empty
                        // included, is logged as success.
                        if (trim_result.equals("false")) {

                            // Volley delivers responses on the main thread, so the toast can be
                            // shown here directly.
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "Введите правильно номер телефона - +79999999999. ", Toast.LENGTH_LONG);
                            toast.show();

                        } else if (trim_result.equals("false_token")) {
                            Log.d(TAG, "\"Внимание! \\n" +
                                    "Регистрация не прошла. Переустановите приложение!.\"");
                        } else {
                            Log.d(TAG, "Регистрация прошла успешно: ");
                        }

                    }
                }, new Response.ErrorListener() {
            // Errors are ignored; nothing retries the registration until the next successful
            // lookup calls this method again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                // Header values are not logged: they carry the authorization secret
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // All values must be non-null for the Hashtable; region and versionName are read
                // from fields when Volley builds the body.
                Map<String, String> params = new Hashtable<String, String>();

                params.put("phone", phone);
                // The ANDROID_ID topic doubles as the device token on the server.
                params.put("token", TOPIC);
                params.put("platform", "android");
                params.put("sms", sms);
                params.put("region", region);
                params.put("versionName", versionName);
                params.put("newreg", "1");
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }

        };
        RequestQueue requestQueue = SharedRequestQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Every store method opens "ah_firebase", writes one string key, logs it at error level and
     * calls apply, which updates the in-memory copy at once and writes to disk in the background.
     */
    private void storeStartApp(String start_app) {

        SharedPreferences pref_start_app = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_start_app.edit();
        editor.putString("start_app", start_app);
        Log.e(TAG, "start_app: " + start_app);
        editor.apply();
    }

    /**
     * Key name matches the reply key "support_additinfo".
     */
    private  void storeSupport_additinfo(String support_additinfo){
        SharedPreferences pref_support_additinfo = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_support_additinfo.edit();
        editor.putString("support_additinfo", support_additinfo);
        Log.e(TAG, "support_additinfo: " + support_additinfo);
        editor.apply();
    }

    /**
     * Same key name as in the reply; the value is also kept in the LastPushNotifications field for
     * the broadcast.
     */
    private  void storeGetLastPushNotifications(String getLastPushNotifications){
        SharedPreferences pref_getLastPushNotifications = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_getLastPushNotifications.edit();
        editor.putString("getLastPushNotifications", getLastPushNotifications);
        Log.e(TAG, "getLastPushNotifications: " + getLastPushNotifications);
        editor.apply();
    }

    private  void storeGps(String gps){
        SharedPreferences pref_gps = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_gps.edit();
        editor.putString("gps", gps);
        Log.e(TAG, "gps: " + gps);
        editor.apply();
    }

    /**
     * Holds "1" after a complete reply and "0" after any failure that reaches a store call; a
     * partial reply leaves the earlier value in place.
     */
    private void storeService(String service) {
        SharedPreferences pref_service = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_service.edit();
        editor.putString("service", service);
        Log.e(TAG, "service: " + service);
        editor.apply();
    }

    /**
     * The same region is also sent as a parameter in the registration request.
     */
    private void storeRegion(String region) {
        SharedPreferences pref_region = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_region.edit();
        editor.putString("region", region);
        Log.e(TAG, "region: " + region);
        editor.apply();
    }

    /**
     * Stores the reply's "add_file_service" under the same key; the field copy goes into the
     * broadcast.
     */
    private void storeAddFileService(String add_file_service) {
        SharedPreferences addFileService = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = addFileService.edit();
        editor.putString("add_file_service", add_file_service);
        Log.e(TAG, "add_file_service: " + add_file_service);
        editor.apply();
    }

    /**
     * Stored only; unlike add_file_service it is not part of the broadcast.
     */
    private void storeAddFileServiceSS(String add_file_service_ss) {
        SharedPreferences addFileServiceSS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = addFileServiceSS.edit();
        editor.putString("add_file_service_ss", add_file_service_ss);
        Log.e(TAG, "add_file_service_ss: " + add_file_service_ss);
        editor.apply();
    }

    /**
     * The reply's "param1" is stored under "apprtc", so readers must use the preference key, not
     * the reply key.
     */
    private void storeApprtc(String apprtc) {
        SharedPreferences appRtcUrl = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appRtcUrl.edit();
        editor.putString("apprtc", apprtc);
        Log.e(TAG, "apprtc: " + apprtc);
        editor.apply();
    }

    /**
     * The reply's "param2" is stored under "http".
     */
    private void storeHttp(String http) {
        SharedPreferences httpUrl = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = httpUrl.edit();
        editor.putString("http", http);
        Log.e(TAG, "http: " + http);
        editor.apply();
    }

    /**
     * The reply's "param3" is stored under "ServerUploadPath".
     */
    private void storeServerUploadPhoto(String ServerUploadPath) {
        SharedPreferences ServerPath = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ServerPath.edit();
        editor.putString("ServerUploadPath", ServerUploadPath);
        Log.e(TAG, "ServerUploadPath: " + ServerUploadPath);
        editor.apply();
    }

    /**
     * The reply's "param1Platform" is stored under "apprtcSS", beside the "apprtc" value.
     */
    private void storeApprtcSS(String apprtc) {
        SharedPreferences appRtcUrlSS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appRtcUrlSS.edit();
        editor.putString("apprtcSS", apprtc);
        Log.e(TAG, "apprtcSS: " + apprtc);
        editor.apply();
    }

    /**
     * The reply's "param2Platform" is stored under "httpSS".
     */
    private void storeHttpSS(String http) {
        SharedPreferences httpUrlSS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = httpUrlSS.edit();
        editor.putString("httpSS", http);
        Log.e(TAG, "httpSS: " + http);
        editor.apply();
    }

    /**
     * The reply's "param3Platform" is stored under "ServerUploadPathSS".
     */
    private void storeServerUploadPhotoSS(String ServerUploadPath) {
        SharedPreferences ServerPathSS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ServerPathSS.edit();
        editor.putString("ServerUploadPathSS", ServerUploadPath);
        Log.e(TAG, "ServerUploadPathSS: " + ServerUploadPath);
        editor.apply();
    }

    /**
     * Receives the URL with the "?phone=" suffix already appended by the caller.
     */
    private void storeClientUrlFetch(String ClientUrlFetch) {
        SharedPreferences ClientUrl = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ClientUrl.edit();
        editor.putString("ClientUrlFetch", ClientUrlFetch);
        Log.e(TAG, "ClientUrlFetch: " + ClientUrlFetch);
        editor.apply();
    }

    /**
     * Receives the reply's "getArchive" URL with the phone suffix already appended.
     */
    private void storeClientUrlFetchSS(String ClientUrlFetchSS) {
        SharedPreferences ClientUrlSS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ClientUrlSS.edit();
        editor.putString("ClientUrlFetchSS", ClientUrlFetchSS);
        Log.e(TAG, "ClientUrlFetchSS: " + ClientUrlFetchSS);
        editor.apply();
    }

    /**
     * The address is also kept in a field and sent in the broadcast.
     */
    private void storeAddress(String address) {
        SharedPreferences CityAddress = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = CityAddress.edit();
        editor.putString("address", address);
        Log.e(TAG, "address: " + address);
        editor.apply();
    }

    /**
     * Only the preference copy is written here; registerTokenSms reads the static
     * URL_REGISTER_DEVICE instead.
     */
    private void storeRegisterDevice(String RegisterDevice) {
        SharedPreferences mRegisterDevice = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mRegisterDevice.edit();
        editor.putString("RegisterDevice", RegisterDevice);
        Log.e(TAG, "RegisterDevice: " + RegisterDevice);
        editor.apply();
    }

    private void storeGetLastPush(String getLastPush) {
        SharedPreferences mGetLastPush = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGetLastPush.edit();
        editor.putString("getLastPush", getLastPush);
        Log.e(TAG, "getLastPush: " + getLastPush);
        editor.apply();
    }

    private void storeGet_chat(String get_chat) {
        SharedPreferences mGet_chat = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGet_chat.edit();
        editor.putString("get_chat", get_chat);
        Log.e(TAG, "get_chat: " + get_chat);
        editor.apply();
    }
    /**
     * The reply key "GetRegisteredDevices" is stored under "getRegisteredDevices", starting in
     * lower case.
     */
    private void storeGetRegisteredDevices(String getRegisteredDevices) {
        SharedPreferences mGetRegisteredDevices = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGetRegisteredDevices.edit();
        editor.putString("getRegisteredDevices", getRegisteredDevices);
        Log.e(TAG, "getRegisteredDevices: " + getRegisteredDevices);
        editor.apply();
    }

    private void storeApp_sendSinglePush(String app_sendSinglePush) {
        SharedPreferences mApp_sendSinglePush = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mApp_sendSinglePush.edit();
        editor.putString("app_sendSinglePush", app_sendSinglePush);
        Log.e(TAG, "app_sendSinglePush: " + app_sendSinglePush);
        editor.apply();
    }

    private void storeSendSinglePush(String sendSinglePush) {
        SharedPreferences mSendSinglePush = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSendSinglePush.edit();
        editor.putString("sendSinglePush", sendSinglePush);
        Log.e(TAG, "sendSinglePush: " + sendSinglePush);
        editor.apply();
    }
    private void storeSendChatSinglePushNew(String sendChatSinglePushNew) {
        SharedPreferences mSendChatSinglePushNew = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSendChatSinglePushNew.edit();
        editor.putString("sendChatSinglePushNew", sendChatSinglePushNew);
        Log.e(TAG, "sendChatSinglePushNew: " + sendChatSinglePushNew);
        editor.apply();
    }

    private void storeInsert_messages(String insert_messages) {
        SharedPreferences mInsert_messages = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mInsert_messages.edit();
        editor.putString("insert_messages", insert_messages);
        Log.e(TAG, "insert_messages: " + insert_messages);
        editor.apply();
    }

    private void storeInsert_messages_ss(String insert_messages_ss) {
        SharedPreferences mInsert_messages_ss = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mInsert_messages_ss.edit();
        editor.putString("insert_messages_ss", insert_messages_ss);
        Log.e(TAG, "insert_messages_ss: " + insert_messages_ss);
        editor.apply();
    }

    private void storeGet_messages(String get_messages) {
        SharedPreferences mGet_messages = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGet_messages.edit();
        editor.putString("get_messages", get_messages);
        Log.e(TAG, "get_messages: " + get_messages);
        editor.apply();
    }

    /**
     * The reply key "SendGeoService" is stored under "sendGeoService", starting in lower case.
     */
    private void storeSendGeoService(String sendGeoService){
        SharedPreferences mSendGeoService = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSendGeoService.edit();
        editor.putString("sendGeoService", sendGeoService);
        Log.e(TAG, "sendGeoService: " + sendGeoService);
        editor.apply();
    }

    /**
     * The reply key "get_doklad" is stored under the same name, even though the method name spells
     * it differently.
     */
    private void storeGet_doclad(String get_doklad) {
        SharedPreferences mGet_doklad = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGet_doklad.edit();
        editor.putString("get_doklad", get_doklad);
        Log.e(TAG, "get_doklad: " + get_doklad);
        editor.apply();
    }

    /**
     * Stores the reply's "mqtt" value; the client in onCreate uses the MQTT_BROKER_URL resource
     * instead of this stored value.
     */
    private void storeMqtt(String mqtt) {
        SharedPreferences mMqtt = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mMqtt.edit();
        editor.putString("mqtt", mqtt);
        Log.e(TAG, "mqtt: " + mqtt);
        editor.apply();
    }

    private void storeTurn(String turn) {
        SharedPreferences mTurn = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTurn.edit();
        editor.putString("turn", turn);
        Log.e(TAG, "turn: " + turn);
        editor.apply();
    }

    /**
     * The reply's "turnPlatform" is stored under "turnSS".
     */
    private void storeTurnSS(String turn) {
        SharedPreferences mTurnSS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTurnSS.edit();
        editor.putString("turnSS", turn);
        Log.e(TAG, "turnSS: " + turn);
        editor.apply();
    }

    /**
     * The reply's "get_tasks" is kept apart from "tasks", which storeTasks writes.
     */
    private void storeGet_Tasks(String get_tasks) {
        SharedPreferences mGet_Tasks = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGet_Tasks.edit();
        editor.putString("get_tasks", get_tasks);
        Log.e(TAG, "get_tasks: " + get_tasks);
        editor.apply();
    }

    private void storeTasks(String tasks) {
        SharedPreferences mTasks = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTasks.edit();
        editor.putString("tasks", tasks);
        Log.e(TAG, "tasks: " + tasks);
        editor.apply();
    }

    private void storeEmergency(String emergency) {
        SharedPreferences mEmergency = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mEmergency.edit();
        editor.putString("emergency", emergency);
        Log.e(TAG, "emergency: " + emergency);
        editor.apply();
    }

    private void storeDdsService(String dds_service) {
        SharedPreferences mDdsService = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mDdsService.edit();
        editor.putString("dds_service", dds_service);
        Log.e(TAG, "dds_service: " + dds_service);
        editor.apply();
    }

    /**
     * The tab keys from here on match their reply keys, except where noted.
     */
    private void storeTab_events(String tab_events) {
        SharedPreferences mTab_events = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTab_events.edit();
        editor.putString("tab_events", tab_events);
        Log.e(TAG, "tab_events: " + tab_events);
        editor.apply();
    }

    private void storeTab_oper(String tab_oper) {
        SharedPreferences mTab_oper = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTab_oper.edit();
        editor.putString("tab_oper", tab_oper);
        Log.e(TAG, "tab_oper: " + tab_oper);
        editor.apply();
    }

    private void storeTab_termo(String tab_termo) {
        SharedPreferences mTab_termo = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTab_termo.edit();
        editor.putString("tab_termo", tab_termo);
        Log.e(TAG, "tab_termo: " + tab_termo);
        editor.apply();
    }

    private void storeTab_alert(String tab_alert) {
        SharedPreferences mTab_alert = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTab_alert.edit();
        editor.putString("tab_alert", tab_alert);
        Log.e(TAG, "tab_alert: " + tab_alert);
        editor.apply();
    }

    private void storeTab_assignment(String tab_assignment) {
        SharedPreferences mTab_assignment = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTab_assignment.edit();
        editor.putString("tab_assignment", tab_assignment);
        Log.e(TAG, "tab_assignment: " + tab_assignment);
        editor.apply();
    }

    private void storeTab_service(String tab_service) {
        SharedPreferences mTab_service = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTab_service.edit();
        editor.putString("tab_service", tab_service);
        Log.e(TAG, "tab_service: " + tab_service);
        editor.apply();
    }

    private void storeTab_service_spec(String tab_service_spec) {
        SharedPreferences mTab_service_spec = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTab_service_spec.edit();
        editor.putString("tab_service_spec", tab_service_spec);
        Log.e(TAG, "tab_service_spec: " + tab_service_spec);
        editor.apply();
    }

    /**
     * The reply key "tab_groupchat" is stored under "tab_group_chat".
     */
    private void storeTab_group_chat(String tab_group_chat) {
        SharedPreferences mTab_group_chat = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTab_group_chat.edit();
        editor.putString("tab_group_chat", tab_group_chat);
        Log.e(TAG, "tab_group_chat: " + tab_group_chat);
        editor.apply();
    }

    /**
     * The reply key "get_groupchat" is stored under "get_group_chat".
     */
    private void storeGet_group_chat(String get_group_chat) {
        SharedPreferences mGet_group_chat = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGet_group_chat.edit();
        editor.putString("get_group_chat", get_group_chat);
        Log.e(TAG, "get_group_chat: " + get_group_chat);
        editor.apply();
    }

    /**
     * The reply key "groupchat_insert" is stored under "group_chat_insert".
     */
    private void storeGroup_chat_insert(String group_chat_insert) {
        SharedPreferences mGroup_chat_insert = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGroup_chat_insert.edit();
        editor.putString("group_chat_insert", group_chat_insert);
        Log.e(TAG, "group_chat_insert: " + group_chat_insert);
        editor.apply();
    }

    /**
     * The reply key "groupchat_new" is stored under "group_chat_new".
     */
    private void storeGroup_chat_new(String group_chat_new) {
        SharedPreferences mGroup_chat_new = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGroup_chat_new.edit();
        editor.putString("group_chat_new", group_chat_new);
        Log.e(TAG, "group_chat_new: " + group_chat_new);
        editor.apply();
    }

    /**
     * The reply key "groupchat_delete" is stored under "group_chat_delete".
     */
    private void storeGroup_chat_delete(String group_chat_delete) {
        SharedPreferences mGroup_chat_delete = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGroup_chat_delete.edit();
        editor.putString("group_chat_delete", group_chat_delete);
        Log.e(TAG, "group_chat_delete: " + group_chat_delete);
        editor.apply();
    }

    /**
     * The reply key "groupchat_users" is stored under "group_chat_users".
     */
    private void storeGroup_chat_users(String group_chat_users) {
        SharedPreferences mGroup_chat_users = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGroup_chat_users.edit();
        editor.putString("group_chat_users", group_chat_users);
        Log.e(TAG, "group_chat_users: " + group_chat_users);
        editor.apply();
    }

    private void storeChatDelete(String chat_delete) {
        SharedPreferences mChatDelete = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mChatDelete.edit();
        editor.putString("chat_delete", chat_delete);
        Log.e(TAG, "chat_delete: " + chat_delete);
        editor.apply();
    }

    /**
     * The reply key "vmodule" is stored under "server_vosk".
     */
    private void storeServerVosk(String server_vosk) {
        SharedPreferences mServerVosk = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mServerVosk.edit();
        editor.putString("server_vosk", server_vosk);
        Log.e(TAG, "server_vosk: " + server_vosk);
        editor.apply();
    }

}

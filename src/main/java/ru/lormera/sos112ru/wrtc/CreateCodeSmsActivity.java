/*
 * Confirms a phone registration by checking an SMS code and then registering the device with the
 * server. onCreate reads the broker URL, registration URL and auth header from resources, takes
 * the device ANDROID_ID as both the MQTT topic and the device token, builds the MQTT client and
 * asks for the SMS permissions. onResume registers a local receiver that keeps the text of the
 * latest "pushNotificationSms" broadcast in message, and the code the user types is matched
 * against the end of that text. On a match, registerTokenSms subscribes the client and posts the
 * registration with Volley; the server's reply decides whether to store the result and open
 * PermissionUtil, warn the user, or close the app. Failed checks send the user back to
 * RegisterActivity, and the "ah_firebase" preferences carry phone in, and versionName, SmsResult
 * and sms out.
 */
package ru.lormera.sos112ru.wrtc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.somsakelect.android.mqtt.MqttAndroidClient;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;

import ru.lormera.sos112ru.wrtc.update.AppUtils;

/**
 * The same flow runs from two triggers, the keyboard Done action and the field's end icon, so any
 * change to the checks must be made in both listeners.
 */
public class CreateCodeSmsActivity extends AppCompatActivity {
    private static final String TAG = "CreateCodeSmsActivity";
    private MqttAndroidClient client;
    private PahoMqttClient pahoMqttClient;
    private ProgressBar progressBar;
    /**
     * Sent unchanged as the Authorization header of the registration request.
     */
    private String setting;
    /**
     * Static but reassigned from resources in every onCreate, before any request can be built.
     */
    private static String URL_REGISTER_DEVICE;
    private TextInputLayout inputLayout;
    private TextView title;
    private TextView des1;
    private TextView des2;
    /**
     * Replaced on each onResume and released in onDestroy, so at most one receiver from this
     * activity is registered at a time.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Created lazily by registerTokenSms and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    private String MQTT_BROKER_URL;
    /**
     * Variables - Region code
     */
    private String region = "";
    /**
     * Variables - versionName
     */
    private String versionName = "";
    /**
     * Variables - sms code
     */
    private String sms = "";
    /**
     * Variables - message sms code
     */
    private String message = "";
    /**
     * Variables - Password
     */
    public static String password = "";
    /**
     * Holds the ANDROID_ID, which serves as the MQTT topic, the client argument and the "token"
     * request parameter.
     */
    private String TOPIC;
    /**
     * Variables -toast.
     */
    private Toast logToast;
    /**
     * Variables -token
     */
    private String token;
    /**
     * Variables -permission
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    public CreateCodeSmsActivity() {
    }
    /**
     * переменная context
     */
    final Context context = this;
    /**
     * editText UID
     */
    private TextInputEditText uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Fix large screen cutting off initial screen components $REGION
        Configuration configuration = getResources().getConfiguration();
        // Forces a fixed 1.15 font scale whatever the user chose, and scaledDensity follows it: a
        // density of 2.0 gives 1.15 × 2.0 = 2.3.
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;

        // Uses the display's horizontal physical dpi, truncated, as densityDpi; an xdpi of 403.4
        // becomes 403.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;

        // Must run before setContentView so the layout is inflated with the changed scale and
        // density.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
        //Fix large screen cutting off initial screen components $ENDREGION
        //Interface. Application start screen $REGION
        setContentView(R.layout.activity_login);
        // The permission request is asynchronous; onCreate carries on whether or not the
        // permissions are granted.
        if (checkPermission()) {
            Log.e("permission", "Permission already granted.");
        } else {
            requestPermission();
        }
        setting = getResources().getString(R.string.setting);
        MQTT_BROKER_URL = getResources().getString(R.string.point5);
        URL_REGISTER_DEVICE = getResources().getString(R.string.point6);
        TOPIC = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d(TAG, "Мой ANDROID_ID телефона: " + TOPIC);
        pahoMqttClient = new PahoMqttClient();
        // The client is built here but not subscribed; subscriptions happen only after a code is
        // accepted.
        client = pahoMqttClient.getMqttClient(getApplicationContext(), MQTT_BROKER_URL, TOPIC);
        versionName = AppUtils.getVersionName(context);
        // Stored so other screens can read the running version from the shared preferences.
        storeVersionName(versionName);
        title = findViewById(R.id.tvTitle);
        des1 = findViewById(R.id.tvDes1);
        des2 = findViewById(R.id.tvDes2);
        uid = findViewById(R.id.etUID);
        progressBar = findViewById(R.id.loginProgress);
        inputLayout = findViewById(R.id.inputUID);
        //Interface. Application start screen $ENDREGION

        uid.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action submits, but the listener returns true for every action, so all
            // editor actions are consumed.
            if (actionId == EditorInfo.IME_ACTION_DONE){
                sms = uid.getText().toString().trim();
                // An empty message means no SMS broadcast has arrived since the receiver was
                // registered, so no code can be checked.
                if (!message.isEmpty()) {
                    if (matchesSmsCode(sms)) {
                        findViewById(R.id.loginProgress).setVisibility(View.VISIBLE);
                        // Hiding the end icon stops that trigger from sending a second request
                        // while the first is pending.
                        inputLayout.setEndIconVisible(false);
                        registerTokenSms();
                    } else {
                        Toast.makeText(this, "Введите правильный код", Toast.LENGTH_LONG).show();
                        // A wrong code restarts registration; finishAffinity closes this activity
                        // and those below it in the task.
                        Intent infoIntent = new Intent(this, RegisterActivity.class);
                        this.startActivity(infoIntent);
                        finishAffinity();
                    }
                } else {
                    Toast.makeText(this, "Введите правильный номер", Toast.LENGTH_LONG).show();
                    Intent infoIntent = new Intent(this, RegisterActivity.class);
                    this.startActivity(infoIntent);
                    finishAffinity();
                }
            }
            return true;
        });

        // Mirrors the Done handler above step for step.
        inputLayout.setEndIconOnClickListener(view -> {
            sms = uid.getText().toString().trim();
            if (!message.isEmpty()) {
                if (matchesSmsCode(sms)) {
                    findViewById(R.id.loginProgress).setVisibility(View.VISIBLE);
                    inputLayout.setEndIconVisible(false);
                    registerTokenSms();
                } else {
                    Toast.makeText(this, "Введите правильный код", Toast.LENGTH_LONG).show();
                    Intent infoIntent = new Intent(this, RegisterActivity.class);
                    this.startActivity(infoIntent);
                    finishAffinity();
                }
            } else {
                Toast.makeText(this, "Введите правильный номер", Toast.LENGTH_LONG).show();
                Intent infoIntent = new Intent(this, RegisterActivity.class);
                this.startActivity(infoIntent);
                finishAffinity();
            }
        });
        checkDarkMode();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // A new receiver is created and registered on every resume; the previous one is
        // unregistered first.
        if (mRegistrationBroadcastReceiver != null) {
            // Unregistering first keeps repeated resumes from leaving several receivers writing to
            // message.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        }
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushNotificationSms")) {
                    // Each new broadcast overwrites message, so only the most recent SMS text is
                    // compared.
                    message = intent.getStringExtra("message");
                    Log.e(TAG, "SMS message: "+message);
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("pushNotificationSms"));
    }

    @Override
    protected void onDestroy() {
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
            mRegistrationBroadcastReceiver = null;
        }
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers so no further queued requests are processed
            // after the activity is gone.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    public boolean checkPermission() {
        int SendPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.SEND_SMS);
        int SmsPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.READ_SMS);
        int ReceiverPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.RECEIVE_SMS);
        // True only when all three SMS permissions are granted; one missing permission triggers a
        // request for all three.
        return SendPermissionResult == PackageManager.PERMISSION_GRANTED
                && SmsPermissionResult == PackageManager.PERMISSION_GRANTED
                && ReceiverPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * super is not called, hence the suppression; the result is only logged and does not change
     * the flow.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean sendPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Indexes 1 and 2 rely on the three-permission order used in
                    // requestPermission.
                    boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean receivePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (sendPermission && readPermission && receivePermission) {
                        Log.d(TAG, "Permission accepted");
                    } else {
                        Log.d(TAG, "Permission denied");
                    }
                }
                break;
        }
    }

    /**
     * Dark mode
     */
    private void checkDarkMode() {
        // Each colour is resolved from resources for the current configuration, so text, box
        // stroke, hint and progress tint follow whatever values apply.
        title.setTextColor(getResources().getColor(R.color.primaryTextColor));
        des1.setTextColor(getResources().getColor(R.color.primaryTextColor));
        des2.setTextColor(getResources().getColor(R.color.primaryTextColor));
        uid.setTextColor(getResources().getColor(R.color.primaryTextColor));
        inputLayout.setBoxStrokeColor(getResources().getColor(R.color.primaryTextColor));
        uid.setHint("");
        inputLayout.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.secondaryTextColor)));
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.primaryTextColor)));
    }

    /**
     * Checks that the entered code is the whole code at the end of the sms message
     */
    private boolean matchesSmsCode(String code) {
        // An empty code never matches, even though every string ends with "". For a message "Ваш
        // код 1234", the code "1234" gives start = 13 − 4 = 9; the character before it is a space,
        // so it matches.
        if (code.isEmpty() || !message.endsWith(code)) {
            return false;
        }
        int start = message.length() - code.length();
        // The preceding character must not be a digit, so a partial code is rejected: "34" against
        // "...1234" gives a preceding '2' and returns false. start == 0 means the message is
        // exactly the code.
        return start == 0 || !Character.isDigit(message.charAt(start - 1));
    }

    /**
     *Sending token to server and saving result
     */
    public void registerTokenSms() {
        SharedPreferences prefs = getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase",
                Context.MODE_PRIVATE);
        // Falls back to an empty string if an earlier screen never stored a phone number.
        String phone = prefs.getString("phone", "");
        // Subscribes with QoS 2; a failed subscription is only printed and the HTTP registration
        // still goes ahead.
        if (!TOPIC.isEmpty()) {
            try {
                pahoMqttClient.subscribe(client, TOPIC, 2);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // The literal is never empty, so the "system" subscription is always attempted.
        if (!"system".isEmpty()) {
            try {
                pahoMqttClient.subscribe(client, "system", 2);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_REGISTER_DEVICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw reply is kept in the public static password, where other classes
                        // can read it.
                        password = response;
                        Log.d(TAG, "Ответ от сервера получен");
                        // "false" rejects the phone number and closes the app. "false_token" only
                        // shows a warning, leaving the progress bar visible and the end icon
                        // hidden.
                        if (password.equals("false")) {
                            Toast.makeText(CreateCodeSmsActivity.this, "Введите правильно номер телефона - +79999999999. ", Toast.LENGTH_LONG).show();
                            finishAffinity();
                        } else if (password.equals("false_token")) {
                            logAndToast("Внимание! \n" + "Регистрация не прошла. Переустановите приложение!.");
                        } else {
                            // Any other reply counts as success and is stored as SmsResult before
                            // moving on to PermissionUtil.
                            storeCodeSmsResult(password);
                            Intent infoIntent = new Intent(CreateCodeSmsActivity.this, PermissionUtil.class);
                            CreateCodeSmsActivity.this.startActivity(infoIntent);
                            finishAffinity();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error only a toast is shown; the progress bar
                        // stays visible and the end icon hidden.
                        Toast.makeText(CreateCodeSmsActivity.this, "СЕРВИС НЕ ДОСТУПЕН", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Hashtable rejects null keys and values, so setting must be non-null when Volley
                // asks for the headers.
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                // Only header names are logged, which keeps the Authorization value out of the
                // log.
                Log.d(TAG, "Запрашиваемые параметры: "+ params.keySet());
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded POST body; since Hashtable rejects nulls,
                // every value must be non-null here or building the request fails.
                Map<String, String> params = new Hashtable<>();
                params.put("phone", phone);
                params.put("token", TOPIC);
                params.put("platform", "android");
                params.put("sms", sms);
                params.put("region", region);
                params.put("versionName", versionName);
                // Constant flag sent with every request from this screen.
                params.put("newreg", "1");
                Log.d(TAG, "Запрашиваемые параметры: "+ params);
                return params;
            }
        };
        // One Volley queue is created on the first call and reused afterwards.
        if (requestQueue == null) {
            // Reusing one queue keeps repeated submissions on the same dispatcher threads.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }


    /**
     * Storing sms confirm server response
     * check result
     *
     * @param SmsResult result
     */
    private void storeCodeSmsResult(String SmsResult) {
        SharedPreferences codeSmsResult = getApplicationContext().getSharedPreferences("ah_firebase",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = codeSmsResult.edit();
        // Written together with the code below in one editor, so both keys land in the same
        // commit.
        editor.putString("SmsResult", SmsResult);
        // RegisterActivity routes on the confirmed code: without it every launch returns here.
        editor.putString("sms", sms);
        Log.e(TAG, "SmsResult saved");
        // apply writes asynchronously, but later reads through the same preferences object see the
        // new values at once.
        editor.apply();
    }

    /**
     * Storing versionName
     */
    private void storeVersionName(String versionName) {
        SharedPreferences mVersionName = getApplicationContext().getSharedPreferences("ah_firebase",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mVersionName.edit();
        editor.putString("versionName", versionName);
        Log.e(TAG, "versionName: "+versionName);
        editor.apply();
    }
    /**
     * show Toast information message. и выводит сообщение в лог.
     *
     * @param msg message
     */
    private void logAndToast(String msg) {
        Log.d(TAG, msg);
        // Cancelling the previous toast stops long messages from queuing behind one another.
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        // Centred so the registration warning stands out from the bottom-placed toasts shown
        // elsewhere on this screen.
        logToast.setGravity(Gravity.CENTER, 0, 0);
        logToast.show();
    }
}

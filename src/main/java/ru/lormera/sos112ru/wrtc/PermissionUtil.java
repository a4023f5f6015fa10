/*
 * Gates entry to MainActivity on five runtime permissions: fine and coarse location, camera, audio
 * recording and reading external storage. onCreate enlarges the font scale, then either forwards
 * at once when every permission is held or wires the button to request the missing ones.
 * onRequestPermissionsResult either resets a fixed set of keys in the "ah_firebase" preferences
 * file and forwards, or shows one blocking dialog that retries the request or opens the app's
 * settings. The store helpers at the end each write one string key to that same file, and
 * registerTokenSms_Res reads phone and sms from it, subscribes MQTT topics, posts a registration
 * form with Volley and saves the reply back there. registerTokenSms_Res depends on client,
 * pahoMqttClient, TOPIC, URL_REGISTER_DEVICE and setting holding usable values before it runs.
 */
package ru.lormera.sos112ru.wrtc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.somsakelect.android.mqtt.MqttAndroidClient;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Activity shown before the main screen. Its durable effects go to the "ah_firebase" preferences
 * file rather than to fields, because the activity closes its task with finishAffinity once it
 * forwards.
 */
public class PermissionUtil extends AppCompatActivity {

    private static final String TAG = "PermissionUtil";

    /**
     * Filled in onCreate before any check and reused by every request, including the dialog's
     * retry button, so each prompt asks for the same five permissions. The result arrays are
     * aligned with this order.
     */
    private String[] PERMISSIONS;

    private Button AskPermissions;
    private ImageView secondary;
    /**
     * Both start as empty strings and are sent unchanged as the "versionName" and "region" form
     * fields in registerTokenSms_Res.
     */
    private String versionName = "";
    private String region = "";

    /**
     * Target of the registration POST; it must hold a URL before registerTokenSms_Res builds its
     * request.
     */
    private static String URL_REGISTER_DEVICE;


    /**
     * Public and static, so it outlives this activity. It holds the raw body of the last
     * registration reply, including the "false" and "false_token" markers, because it is assigned
     * before the reply is checked.
     */
    public static String password = "";
    /**
     * Kept so that the next logAndToast call can cancel a toast that is still showing instead of
     * queueing behind it.
     */
    private Toast logToast;

    /**
     * Sent as the Authorization header of the registration request; a null value makes getHeaders
     * throw, since Hashtable refuses null values.
     */
    private String setting;
    /**
     * The MQTT client and helper used only by registerTokenSms_Res; both must be set before it
     * runs, and TOPIC must be non-null because its isEmpty is called directly.
     */
    private MqttAndroidClient client;
    private PahoMqttClient pahoMqttClient;
    private String MQTT_BROKER_URL;
    private String TOPIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //TODO смена шрифта
        Configuration configuration = this.getResources().getConfiguration();
        // A scale of 1.15 makes text 15% larger than the system default for this screen.
        configuration.fontScale = (float) 1.15;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // scaledDensity converts sp to pixels, so setting it to fontScale times density applies
        // the larger scale. For example, a density of 2.0 gives 2.3, so 10sp renders as 23px
        // instead of 20px.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Uses the physical horizontal dpi, truncated by the int cast; for example, 403.4 becomes
        // 403.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        // Applied before setContentView, so the layout inflated next is measured with the enlarged
        // text and the new density.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        setContentView(R.layout.activity_main_permission);

        // Looked up before the permission check because the else branch attaches its listener to
        // this button.
        AskPermissions = (Button) findViewById(R.id.askPermissions);
        secondary = (ImageView) findViewById(R.id.text_secondary);

        PERMISSIONS = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };


        // This branch runs only when every permission is already held. It still calls
        // requestPermissions, so onRequestPermissionsResult can arrive after finishAffinity, where
        // it is ignored.
        if (hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);

            Log.e(TAG, "MainActivity1: ");

            // Разрешения уже есть, переходим к главному экрану
            Intent intent = new Intent(PermissionUtil.this, MainActivity.class);
            // finishAffinity closes this activity and those below it with the same affinity, so
            // Back from MainActivity does not return to the permission screen.
            startActivity(intent);
            overridePendingTransition(R.anim.slidein, R.anim.slideout);
            finishAffinity();

        } else {

            // The listener is attached only when some permission was missing at creation; in the
            // other branch the activity has already finished.
            AskPermissions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rechecked at click time, because the permissions may have been granted since
                    // creation, for example through the system settings. Missing ones are
                    // requested again with code 1, and the answer arrives in
                    // onRequestPermissionsResult.
                    if (!hasPermissions(PermissionUtil.this, PERMISSIONS)) {

                        ActivityCompat.requestPermissions(PermissionUtil.this, PERMISSIONS, 1);

                    } else {

                        // TODO сброс всех глобальных переменных
                        storeNew_event("");
                        // Clears every stored "new", "update" and chat marker to an empty string.
                        // The same reset block also appears in onRequestPermissionsResult, so the
                        // two copies must be changed together to keep both paths to MainActivity
                        // alike.
                        storeNew_event_update("");
                        storeUpdate_event("");

                        storeNew_tasks("");
                        storeNew_tasks_update("");
                        storeUpdate_tasks("");

                        storeNew_sys112("");
                        storeNew_sys112_update("");
                        storeUpdate_sys("");

                        storeNew_chat("");
                        storeUpdate_chat("");

                        storeNew_chat_dds("");
                        storeNew_group_chat("");

                        // Sets every start_* flag to "1", except the three contact flags, which
                        // are set to an empty string instead.
                        storeStartApp("1");
                        storeStartObject("1");
                        storeStartSys112("1");
                        storeStartTask("1");
                        storeStartAssignment("1");
                        storeStartChat("1");
                        storeStartChatDds("1");
                        storeStartDds("1");
                        storeStartGroup("1");
                        storeStartOperational("1");
                        storeStartTermo("1");

                        storeStartContact("");
                        storeStartContactGroup("");
                        storeStartContactAssignment("");


                        Log.e(TAG, "MainActivity2: ");
                        Intent intent = new Intent(PermissionUtil.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slidein, R.anim.slideout);
                        finishAffinity();
                    }
                }
            });

        }
    }


    /**
     * Returns false at the first permission not granted and true otherwise. A null context or null
     * array skips the loop, so it also returns true, as does an empty array. For example, with
     * location granted but camera denied, the check stops at the third entry and returns false.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Lint's missing-super warning is silenced because this override does not call the superclass
     * method.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled, which is the code every request in this class uses.
        // Results with any other code, or arriving once this screen is finishing, are ignored.
        if (requestCode == 1 && !isFinishing()) {

            // Holds only the denied entries, keyed by permission name, so a name listed twice
            // collapses to one entry while deniedCount still counts both.
            HashMap<String, Integer> permissionResults = new HashMap<>();
            int deniedCount = 0;

            //Накапливаем количество отказов в разрешении
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionResults.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }

            // Все разрешения получены успешно
            if (deniedCount == 0) {

                Log.e(TAG, "deniedCount: " + deniedCount);
                // TODO сброс всех глобальных переменных
                storeNew_event("");
                storeNew_event_update("");
                storeUpdate_event("");

                storeNew_tasks("");
                storeNew_tasks_update("");
                storeUpdate_tasks("");

                storeNew_sys112("");
                storeNew_sys112_update("");
                storeUpdate_sys("");

                storeNew_chat("");
                storeUpdate_chat("");

                storeNew_chat_dds("");
                storeNew_group_chat("");

                storeStartApp("1");
                storeStartObject("1");
                storeStartSys112("1");
                storeStartTask("1");
                storeStartAssignment("1");
                storeStartChat("1");
                storeStartChatDds("1");
                storeStartDds("1");
                storeStartGroup("1");
                storeStartOperational("1");
                storeStartTermo("1");

                storeStartContact("");
                storeStartContactGroup("");
                storeStartContactAssignment("");


                Log.e(TAG, "MainActivity3: ");
                Intent intent = new Intent(PermissionUtil.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slidein, R.anim.slideout);
                finishAffinity();

            } // Обрабатываем разрешения в слушателе разрешений
            else {
                // HashMap iteration order is unspecified, and both branches break after the first
                // entry. That means the first denied permission alone decides whether the
                // rationale dialog or the settings dialog appears, and only one dialog is ever
                // shown.
                for (Map.Entry<String, Integer> entry : permissionResults.entrySet()) {
                    String permName = entry.getKey();
                    int permResult = entry.getValue();

                    //Показываем причину запрашивания каждого разрешения, при необходимости — модальными диалогами
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {

                        // The final false makes the dialog non-cancelable, so Back or a tap
                        // outside cannot dismiss it and one of the two buttons must be chosen.
                        showDialog("Внимание! ", "Этому приложению требуются разрешения на Местоположение, Контакты и Камеру для нормальной работы.", "Предоставить разрешения",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Пытаемся запросить разрешения снова
                                        ActivityCompat.requestPermissions(PermissionUtil.this,
                                                PERMISSIONS, 1);
                                    }
                                }, "Выйти из приложения", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // finish closes only this activity, not the whole task.
                                        finish();
                                    }
                                }, false);
                        // One dialog is enough, because its button requests every permission
                        // again.
                        break;
                    } else {

                        showDialog("", "Вам отказано в некоторых разрешениях. Разрешить все разрешения в [Настройка] > [Разрешения]", "Зайдите в настройки",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Opens the system details screen for this package.
                                        // NEW_TASK starts it in its own task, and this activity
                                        // finishes right after, so returning from settings does
                                        // not resume this screen.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, "Выйти из приложения", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }, false);
                        break;
                    }
                }
            }
        }

    }


    /**
     * Runs asynchronously and returns before the server replies. It reads phone and sms from the
     * shared file, subscribes the MQTT topics, then queues a form POST whose reply is handled by
     * the listeners below.
     */
    public void registerTokenSms_Res() {
        //TODO Регистрация запроса Телефон+Код из SMS

        //TODO телефон
        SharedPreferences sp = getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Both handles point at the same "ah_firebase" file; a missing "phone" or "sms" key yields
        // an empty string.
        SharedPreferences sms = getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

        final String phone = sp.getString("phone", "");
        final String SMS = sms.getString("sms", "");


        // An empty TOPIC skips its subscription. An MqttException is only printed, and the
        // registration request is still sent.
        if (!TOPIC.isEmpty()) {
            try {
                pahoMqttClient.subscribe(client, TOPIC, 2);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // The literal is never empty, so the "system" subscription is always attempted. QoS 2 asks
        // the broker for exactly-once delivery.
        if (!"system".isEmpty()) {
            try {
                pahoMqttClient.subscribe(client, "system", 2);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }


        // Volley delivers both listener callbacks on the main thread, so they may show toasts and
        // finish the activity directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL_REGISTER_DEVICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        password = response;
                        Log.d(TAG, "Ответ от сервера: " + password);

                        // Проверка ответа
                        if (password.equals("false")) {
                            Toast.makeText(PermissionUtil.this, "Введите правильно номер телефона - +79999999999. ", Toast.LENGTH_LONG).show();
                            finishAffinity();
                        } else if (password.equals("false_token")) {
                            logAndToast("Внимание! \nРегистрация не прошла. Переустановите приложение!.");
                        } else {
                            storeCodeSmsResult(password);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers network failures and error statuses alike; only a toast is shown,
                        // and neither password nor the preferences change.
                        Toast.makeText(PermissionUtil.this, "СЕРВИС НЕ ДОСТУПЕН", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Hashtable rejects null keys and values, so put throws a NullPointerException if
                // setting is null.
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs as the POST body. A null phone, TOPIC, sms,
                // region or versionName makes put throw, just as in getHeaders.
                Map<String, String> params = new Hashtable<>();
                params.put("phone", phone);
                // The MQTT topic string is what the server receives as the device token.
                params.put("token", TOPIC);
                params.put("platform", "android");
                params.put("sms", SMS);
                params.put("region", region);
                params.put("versionName", versionName);
                params.put("newreg", "1");


                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }
        };

        // A new RequestQueue is created on every call, and it is not kept in a field.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Each message is also logged at debug level, so it remains visible in logcat after the toast
     * disappears.
     */
    private void logAndToast(String msg) {
        Log.d(TAG, msg);

        // Cancelling first lets a new message replace one that is still showing, rather than wait
        // for its long duration to end.
        if (logToast != null) {
            logToast.cancel();
        }

        logToast = Toast.makeText(PermissionUtil.this, msg, Toast.LENGTH_LONG);
        logToast.setGravity(Gravity.CENTER, 0, 0);
        logToast.show();
    }

    /**
     * Builds and shows the dialog at once, then returns it already visible. The caller supplies
     * both button listeners, and isCancelAble false blocks dismissal by Back or an outside tap.
     */
    public AlertDialog showDialog(String title, String msg, String positiveLabel, DialogInterface.OnClickListener positiveOnClick, String negativeLabel, DialogInterface.OnClickListener negativeOnClick, boolean isCancelAble) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(isCancelAble);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveLabel, positiveOnClick);
        builder.setNegativeButton(negativeLabel, negativeOnClick);
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }


//======================================== sp =========================================================

    // versionName
    private void storeVersionName(String versionName) {
        // Every helper below follows the same pattern: it opens the private "ah_firebase" file,
        // writes one string key and logs it. apply updates the in-memory copy at once and writes
        // to disk in the background, so a read later in the same process sees the new value.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("versionName", versionName);
        Log.e(TAG, "versionName: " + versionName);
        editor.apply();
    }

    // SmsResult
    private void storeCodeSmsResult(String SmsResult) {
        // Stores the registration reply body that passed both marker checks in
        // registerTokenSms_Res.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SmsResult", SmsResult);
        Log.e(TAG, "SmsResult: " + SmsResult);
        editor.apply();
    }

    // Запуск новости
    private void storeStartApp(String start_app) {
        // The reset paths set this flag to "1"; the same holds for every start_* helper below
        // except the three contact ones.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_app", start_app);
        Log.e(TAG, "start_app: " + start_app);
        editor.apply();
    }

    // Запуск разметки на карте
    private void storeStartObject(String start_object) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_object", start_object);
        Log.e(TAG, "start_object: " + start_object);
        editor.apply();
    }

    // Запуск приказа
    private void storeStartAssignment(String start_assignment) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_assignment", start_assignment);
        Log.e(TAG, "start_assignment: " + start_assignment);
        editor.apply();
    }

    // Запуск новой системы 112
    private void storeStartSys112(String start_sys112) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_sys112", start_sys112);
        Log.e(TAG, "start_sys112: " + start_sys112);
        editor.apply();
    }

    // Запуск новой системы ДДС
    private void storeStartDds(String start_dds) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_dds", start_dds);
        Log.e(TAG, "start_dds: " + start_dds);
        editor.apply();
    }

    // Запуск Группы сообщений
    private void storeStartGroup(String start_group) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_group", start_group);
        Log.e(TAG, "start_group: " + start_group);
        editor.apply();
    }

    // Запуск нового сообщения 112
    private void storeStartChat(String start_chat) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_chat", start_chat);
        Log.e(TAG, "start_chat: " + start_chat);
        editor.apply();
    }

    // Запуск нового сообщения ДДС
    private void storeStartChatDds(String start_chat_dds) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_chat_dds", start_chat_dds);
        Log.e(TAG, "start_chat_dds: " + start_chat_dds);
        editor.apply();
    }

    // Запуск Медзадания
    private void storeStartTask(String start_task) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_task", start_task);
        Log.e(TAG, "start_task: " + start_task);
        editor.apply();
    }

    // Запуск Контакты
    private void storeStartContact(String start_contact) {
        // The reset paths set this contact flag to an empty string rather than "1".
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_contact", start_contact);
        Log.e(TAG, "start_contact: " + start_contact);
        editor.apply();
    }

    // Запуск Контакты - Групповые чаты
    private void storeStartContactGroup(String start_contact_group) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_contact_group", start_contact_group);
        Log.e(TAG, "start_contact_group: " + start_contact_group);
        editor.apply();
    }

    // Запуск Контакты - RTC - Приказ
    private void storeStartContactAssignment(String start_contact_assignment) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_contact_assignment", start_contact_assignment);
        Log.e(TAG, "start_contact_assignmentt: " + start_contact_assignment);
        editor.apply();
    }

    // Запуск оперативная обстановка
    private void storeStartOperational(String start_operational) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_operational", start_operational);
        Log.e(TAG, "start_operational: " + start_operational);
        editor.apply();
    }

    // Запуск Термо
    private void storeStartTermo(String start_termo) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("start_termo", start_termo);
        Log.e(TAG, "start_termo: " + start_termo);
        editor.apply();
    }

    // код события (новость) от FCM
    private void storeNew_event(String new_event) {
        // The reset paths write an empty string here before forwarding to MainActivity.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_event", new_event);
        Log.e(TAG, "new_event: " + new_event);
        editor.apply();
    }

    // код события (новость) от System
    private void storeNew_event_update(String new_event_update) {
        // Calling getApplicationContext twice yields the same application context, so this writes
        // to the same file as the other helpers.
        SharedPreferences sp = getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_event_update", new_event_update);
        Log.e(TAG, "new_event_update: " + new_event_update);
        editor.apply();
    }

    // Обновление (новость) от System
    private void storeUpdate_event(String message) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("update_event", message);
        Log.e(TAG, "update_event: " + message);
        editor.apply();
    }


    // код медзадания от FCM
    private void storeNew_tasks(String new_tasks) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_tasks", new_tasks);
        Log.e(TAG, "new_tasks: " + new_tasks);
        editor.apply();
    }

    // код медзадания от System
    private void storeNew_tasks_update(String new_tasks_update) {
        // Cleared to an empty string by both reset paths, together with new_tasks and
        // update_tasks.
        SharedPreferences sp = getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_tasks_update", new_tasks_update);
        Log.e(TAG, "new_tasks_update: " + new_tasks_update);
        editor.apply();
    }

    // Обновление медзадания от System
    private void storeUpdate_tasks(String update_tasks) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("update_tasks", update_tasks);
        Log.e(TAG, "update_tasks: " + update_tasks);
        editor.apply();
    }


    // код события (система 112) от FCM
    private void storeNew_sys112(String new_sys112) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_sys112", new_sys112);
        Log.e(TAG, "new_sys112: " + new_sys112);
        editor.apply();
    }

    // код события (система 112) от System
    private void storeNew_sys112_update(String new_sys112_update) {
        // Cleared together with new_sys112 and update_sys in both reset blocks.
        SharedPreferences sp = getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_sys112_update", new_sys112_update);
        Log.e(TAG, "new_sys112_update: " + new_sys112_update);
        editor.apply();
    }

    // Обновление (система 112) от System
    private void storeUpdate_sys(String message) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("update_sys", message);
        Log.e(TAG, "update_sys: " + message);
        editor.apply();
    }

    // код сообщения чата от FCM
    private void storeNew_chat(String new_chat) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_chat", new_chat);
        Log.e(TAG, "new_chat: " + new_chat);
        editor.apply();
    }

    // Обновление сообщения чата от System
    private void storeUpdate_chat(String message) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("update_chat", message);
        Log.e(TAG, "update_chat: " + message);
        editor.apply();
    }

    // Счетчик сообщения ГРУППОВОГО чата
    private void storeNew_group_chat(String message) {
        // Cleared to an empty string in both reset paths.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_group_chat", message);
        Log.e(TAG, "new_group_chat: " + message);
        editor.apply();
    }

    // код сообщения ЧАТа ДДС
    private void storeNew_chat_dds(String new_chat_dds) {
        // Stored under the key "new_chat_dds" and cleared to an empty string in both reset blocks
        // before MainActivity starts.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_chat_dds", new_chat_dds);
        Log.e(TAG, "new_chat_dds: " + new_chat_dds);
        editor.apply();
    }
}

/*
 * Shows a screen of six service buttons. A tap builds a text message from the coordinates, address
 * and session data passed in by the launching Intent, then starts CallActivityP5P with all of it
 * and closes this screen. onCreate first enlarges the fonts, reads the extras into fields and
 * draws one random room id. Each button handler only sets onAddress and smsMessage112 and then
 * calls getLastLocation, which assembles the message and starts the call screen. All handlers
 * share these fields and the room id, so the message differs between buttons only in its leading
 * code.
 */
package ru.lormera.sos112ru.wrtc.call_112;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.bradarex.apprtc.call.CallActivityP5P;

import ru.lormera.sos112ru.wrtc.R;

public class P3PRTCActivity extends AppCompatActivity {
    private static final String TAG = "P3PRTCActivity";
    private static final int RQS_PHONE = 200; // Запрос звонка
    ProgressDialog pdDialog; // прогресс диалог
    protected Location mLastLocation; // нахождение координат пользователя
    private Button call112;
    private String region;
    private String destinationAddress;
    private String smsMessage;
    private String smsMessage112;
    //Список телефонов Рег сервисов
    ArrayList phoneRegNames = new ArrayList();
    private String phone;
    private String password;
    private String address;
    private String latitude = "";
    private String longitude = "";
    ImageView imgClock;
    private String smsMessageDds = "Чат в Службу";
    /**
     * The default of "3" lasts only until onCreate, which overwrites tip with the "tip" extra;
     * that value is null if the extra is absent.
     */
    private String tip = "3";
    private String dds = "1";
    private String onAddress = " ";
    /**
     * Drawn once in onCreate, so every button pressed in the same activity instance sends the same
     * room id.
     */
    private String randomRoomID; // присваиваем идентификатор комнаты для участников конференции
    private boolean isContinue = false; // нажаты кнопки всех служб
    /**
     * These static fields are shared by all instances of the activity, and each onCreate
     * overwrites them from the Intent extras.
     */
    private static String APPRTC_URL;// присваиваем путь к серверу подключения Web RTC
    private static String HTTP_URL; // адрес http сервера
    private static String ServerUploadPath;
    private static String add_file_service;
    private boolean isGPS = false;
    private Button call101;
    private Button call102;
    private Button call103;
    private Button call104;
    private Button call105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Configuration configuration = getResources().getConfiguration();
        // Fonts are forced to 1.15 times normal, and scaledDensity below follows it; for example,
        // density 2.0 gives scaledDensity 2.3.
        configuration.fontScale = (float) 1.15;
        // Устанвливаем размер шрифта DPI
        final DisplayMetrics metrics = new DisplayMetrics();
        // metricss is read only for the log line; the metrics passed to updateConfiguration come
        // from the default display.
        DisplayMetrics metricss;
        metricss = getResources().getDisplayMetrics();
        Log.d(TAG, "DisplayMetrics: " + metricss.xdpi);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // densityDpi is replaced by the horizontal dpi truncated to int; for example, 401.7
        // becomes 401.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        // This must run before setContentView so that the inflated layout uses the changed font
        // scale and density.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
        setContentView(R.layout.layout_relative_dds);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        call112 = (Button) findViewById(R.id.call112);// кнопка вызова телефона сервиса
        call112.setTypeface(Typeface.SERIF);

        call101 = (Button) findViewById(R.id.call101);
        call101.setTypeface(Typeface.SERIF);
        call102 = (Button) findViewById(R.id.call102);
        call102.setTypeface(Typeface.SERIF);
        call103 = (Button) findViewById(R.id.call103);
        call103.setTypeface(Typeface.SERIF);
        call104 = (Button) findViewById(R.id.call104);
        call104.setTypeface(Typeface.SERIF);
        call105 = (Button) findViewById(R.id.call105);
        call105.setTypeface(Typeface.SERIF);

        // Every extra is read with getStringExtra, so any key missing from the launching Intent
        // leaves its field null, and that null appears as the text "null" in the assembled
        // message.
        Intent intent = getIntent();
        //получаем объекты..
        region = intent.getStringExtra("region");
        Log.d(TAG, "region: " + region);
        latitude = intent.getStringExtra("latitude");
        Log.d(TAG, "latitude: " + latitude);
        longitude = intent.getStringExtra("longitude");
        Log.d(TAG, "longitude: " + longitude);
        address = intent.getStringExtra("address");
        Log.d(TAG, "address: " + address);
        tip = intent.getStringExtra("tip");
        Log.d(TAG, "tip: " + tip);
        APPRTC_URL = intent.getStringExtra("urlClient");
        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);
        HTTP_URL = intent.getStringExtra("urlHttp");
        Log.d(TAG, "HTTP_URL: " + HTTP_URL);
        ServerUploadPath = intent.getStringExtra("clientPhotoUrl");
        Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);
        add_file_service = intent.getStringExtra("add_file_service");
        Log.d(TAG, "add_file_service: " + add_file_service);
        // nextInt(100000000) returns 0 to 99999999 with no zero padding, so the id can be one to
        // eight digits; for example, 42 becomes "42".
        Random r = new SecureRandom();
        int randomNumber = r.nextInt(100000000);
        randomRoomID = Integer.toString(randomNumber);
        Log.d(TAG, "randomRoomID: " + randomRoomID);

        // The six handlers differ only in the code stored in smsMessage112; each sets onAddress to
        // "1" and isContinue to true before calling getLastLocation.
        call101.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1013";
                getLastLocation();
            }
        });
        call102.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1023";
                getLastLocation();
            }
        });

        call103.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1033";
                getLastLocation();
            }
        });
        call104.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1043";
                getLastLocation();
            }
        });
        call105.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1053";
                getLastLocation();
            }
        });
        call112.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1123";
                getLastLocation();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar up arrow enabled in onCreate is routed to the same path as the
                // back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Формируем сообщение с координатами и открываем окно вызова
     */
    private void getLastLocation() {
        // Для телефона смс сообщение...............................................................
        String latLongString = "\n" + latitude + "\n" + longitude + "\n";
        // No location lookup happens here; the coordinates are the latitude and longitude strings
        // taken from the Intent in onCreate.
        Log.d(TAG, latLongString);
        smsMessage = smsMessage112 + latLongString;
        // smsMessage cannot be null after the concatenation above, so only a null region stops the
        // launch, and in that case the tap does nothing.
        if ((region != null) && (smsMessage != null)) {
            String typeMessage = "1123";
            // For example, with button 101, latitude "55.7", longitude "37.6", tip "3", room id
            // "12345678" and region "77", the result is 1013, 55.7, 37.6 and 3 on separate lines,
            // followed by "11231234567877". The embedded "1123" is fixed and the same for every
            // button.
            smsMessage = smsMessage + tip + "\n" + typeMessage + randomRoomID + region;
            Log.d(TAG, "smsMessage: " + smsMessage);
            Intent callIntent = new Intent(this, CallActivityP5P.class);
            callIntent.putExtra("region", region);
            callIntent.putExtra("smsMessage", smsMessage);
            callIntent.putExtra("tip", tip);
            callIntent.putExtra("randomRoomID", randomRoomID);
            callIntent.putExtra("latitude", latitude);
            callIntent.putExtra("longitude", longitude);
            callIntent.putExtra("smsMessage112", smsMessage112);
            callIntent.putExtra("address", address);
            callIntent.putExtra("onAddress", onAddress);
            callIntent.putExtra("APPRTC_URL", APPRTC_URL);
            callIntent.putExtra("HTTP_URL", HTTP_URL);
            callIntent.putExtra("ServerUploadPath", ServerUploadPath);
            callIntent.putExtra("add_file_service", add_file_service);
            callIntent.putExtra("msg_chat", "");
            startActivity(callIntent);
            // Called after startActivity. It finishes only this activity, so this selection screen
            // is not left running after a choice.
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

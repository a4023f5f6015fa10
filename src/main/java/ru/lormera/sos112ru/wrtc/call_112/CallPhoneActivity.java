/*
 * Shows six service buttons and, on a tap, passes the caller's location data on to
 * CallActivityPhone. Region, coordinates, address, tip and the two server URLs come in as Intent
 * extras that onCreate reads once, and onCreate also draws a room ID. Each button listener stores
 * only its own four-character service code in smsMessage112 and sets onAddress to "1", then calls
 * getLastLocation. getLastLocation reads those fields, builds the message text and starts the call
 * screen. It depends on fields filled in onCreate, so it must run only after onCreate has
 * finished.
 */
package ru.lormera.sos112ru.wrtc.call_112;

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

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;

import org.bradarex.apprtc.call.CallActivityPhone;

import ru.lormera.sos112ru.wrtc.R;

/** Класс получает координаты, адрес и регион из Intent. По нажатию одной из кнопок вызова
 * формируется сообщение с кодом службы, координатами и случайным идентификатором комнаты,
 * после чего запускается CallActivityPhone
 */

public class CallPhoneActivity extends AppCompatActivity {

    private String latitude = "";
    private String longitude = "";
    private String address;
    private String region;
    private String randomRoomID;

    protected Location mLastLocation;

    private String smsMessage;
    private String smsMessage112;
    private String smsMessageDds = "Видео в Службу";
    private String tip = "4";
    private String dds = "1";
    private String onAddress = " ";
    private boolean isContinue = false;
    private boolean isGPS = false;
    /**
     * Static, so every instance shares the value read from the Intent of the most recently created
     * instance.
     */
    private static String APPRTC_URL;
    private static String HTTP_URL;

    private static final String TAG = "CallPhoneActivity";
    private static final int RQS_PHONE = 200;

    private Button call101, call102, call103, call104, call105, call112;
    private String destinationAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Увеличение масштаба шрифта
        Configuration configuration = getResources().getConfiguration();
        // The font scale of 1.15 is applied before setContentView so that the inflated layout uses
        // it. scaledDensity is recomputed to match, so a density of 2.0 gives 2.3, and densityDpi
        // is replaced by the display's horizontal dpi with the fraction dropped.
        float scale = (float) (1.15);
        configuration.fontScale = scale;
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.d("CallPhoneActivity", "DisplayMetrics: " + dm.xdpi);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi=(int)getResources().getDisplayMetrics().xdpi;
        // Writes the changed configuration and metrics back into the base context's resources.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        setContentView(R.layout.layout_relative_dds);
        // The Up arrow enabled here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Инициализация кнопок вызова служб
        call112 = (Button) findViewById(R.id.call112);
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

        // getStringExtra returns null when a key is missing. Because of that, tip loses its
        // default "4" even when no "tip" extra is sent, and a null value later shows up in the
        // message as the text "null".
        Intent intent = getIntent();
        region = intent.getStringExtra("region");
        Log.d("CallPhoneActivity", "region: " + region);
        latitude = intent.getStringExtra("latitude");
        Log.d("CallPhoneActivity", "latitude: " + latitude);
        longitude = intent.getStringExtra("longitude");
        Log.d("CallPhoneActivity", "longitude: " + longitude);
        address = intent.getStringExtra("address");
        Log.d("CallPhoneActivity", "address: " + address);
        tip = intent.getStringExtra("tip");
        Log.d("CallPhoneActivity", "tip: " + tip);
        APPRTC_URL = intent.getStringExtra("urlClient");
        Log.d("CallPhoneActivity", "APPRTC_URL: " + APPRTC_URL);
        HTTP_URL = intent.getStringExtra("urlHttp");
        Log.d("CallPhoneActivity", "HTTP_URL: " + HTTP_URL);

        //Формирование уникального кода комнаты между телефонами
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
        // One room ID for each instance of this screen; whichever button is tapped sends this same
        // ID.
        Log.d("CallPhoneActivity", "randomRoomID: " + randomRoomID);

        // Реакция на нажатие кнопки call101
        call101.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six listeners follow this pattern and differ only in the code they store.
                // The code from the latest tap is the one getLastLocation sends.
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1014";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call102
        call102.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1024";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call103
        call103.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1034";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call104
        call104.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1044";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call105
        call105.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1054";
                getLastLocation();
            }
        });
        // Реакция на нажатие кнопки call112
        call112.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1124";
                getLastLocation();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the Up arrow. It is treated as Back, and returning true marks
            // the item as consumed.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Метод генерации сообщения из переданных координат и запуска вызова
    private void getLastLocation() {
        //Формирование строки latLongString
        String latLongString = "\n" + latitude + "\n" + longitude + "\n";
        Log.d("CallPhoneActivity", latLongString);
        //Формирование строки smsMessage
        smsMessage = smsMessage112 + latLongString;
        // String concatenation never yields null, so only a null region stops the launch, and the
        // tap then does nothing. Example: code "1014", latitude "1.5", longitude "2.5", tip "4",
        // room "12345678" and region "R" give "1014\n1.5\n2.5\n4\n112412345678R".
        if (region != null && smsMessage != null) {
            // Запись значения поля smsMessage
            smsMessage = smsMessage + tip + "\n1124" + randomRoomID + region;
            Log.d("CallPhoneActivity", "smsMessage: " + smsMessage);
            // The message parts are also sent one by one under literal keys that CallActivityPhone
            // must read by the same names. The server URLs go out as "APPRTC_URL" and "HTTP_URL",
            // not as "urlClient" and "urlHttp", the keys they arrived under.
            Intent chatIntent = new Intent(this, CallActivityPhone.class);
            chatIntent.putExtra("region", region);
            chatIntent.putExtra("smsMessage", smsMessage);
            chatIntent.putExtra("tip", tip);
            chatIntent.putExtra("randomRoomID", randomRoomID);
            chatIntent.putExtra("latitude", latitude);
            chatIntent.putExtra("longitude", longitude);
            chatIntent.putExtra("smsMessage112", smsMessage112);
            chatIntent.putExtra("address", address);
            chatIntent.putExtra("onAddress", onAddress);
            chatIntent.putExtra("APPRTC_URL", APPRTC_URL);
            chatIntent.putExtra("HTTP_URL", HTTP_URL);
            startActivity(chatIntent);
            // This screen is finished once the call screen is started, so going back from the call
            // does not return here.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

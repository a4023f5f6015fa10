/*
 * Works the same way as the phone variant but hands off to CallActivitySms. The service codes end
 * in "5" instead of "4", the marker placed before the room ID is "\n1125", and tip defaults to
 * "5". onCreate reads region, coordinates, address, tip and the two server URLs from the Intent
 * and draws one room ID. Each button stores its code in smsMessage112 and calls getLastLocation,
 * which builds the message from these fields and starts the SMS call screen. Because the fields
 * are filled in onCreate, getLastLocation works only after onCreate has run.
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

import org.bradarex.apprtc.call.CallActivitySms;

import ru.lormera.sos112ru.wrtc.R;

/** Аналог CallPhoneActivity. Класс получает координаты, адрес и регион из Intent. По нажатию
 * одной из кнопок вызова формируется сообщение с кодом службы, координатами и случайным
 * идентификатором комнаты, после чего запускается CallActivitySms
 */

public class CallSmsActivity extends AppCompatActivity {

    private String latitude = "";
    private String longitude = "";
    private String address;
    private String region;
    private String sms;
    private String smsMessage;
    private String smsMessage112;
    private String smsMessageDds = "Видео в Службу";
    private String randomRoomID;

    private String tip = "5";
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
    private static final String TAG = "CallSmsActivity";
    private static final int RQS_PHONE = 200;

    protected Location mLastLocation;

    private Button call101, call102, call103, call104, call105, call112;

    private String destinationAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Увеличение масштаба шрифта
        Configuration configuration = getResources().getConfiguration();
        // Applying the scale before setContentView makes the layout inflate at 1.15 times the font
        // size. scaledDensity follows it, so a density of 3.0 gives 3.45, and densityDpi takes the
        // horizontal dpi with the fraction dropped.
        float scale = (float) (1.15);
        configuration.fontScale = scale;
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.d("CallSmsActivity", "DisplayMetrics: " + dm.xdpi);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi=(int)getResources().getDisplayMetrics().xdpi;
        // Pushes the changed configuration and metrics into the base context's resources.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        setContentView(R.layout.layout_relative_dds);
        // The Up arrow enabled here is routed to onBackPressed in onOptionsItemSelected.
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

        // Each extra is read with getStringExtra, which gives null for a missing key. The default
        // tip "5" is therefore overwritten even when no "tip" extra arrives, and the message then
        // contains the text "null" in that place.
        Intent intent = getIntent();
        region = intent.getStringExtra("region");
        Log.d("CallSmsActivity", "region: " + region);
        latitude = intent.getStringExtra("latitude");
        Log.d("CallSmsActivity", "latitude: " + latitude);
        longitude = intent.getStringExtra("longitude");
        Log.d("CallSmsActivity", "longitude: " + longitude);
        address = intent.getStringExtra("address");
        Log.d("CallSmsActivity", "address: " + address);
        tip = intent.getStringExtra("tip");
        Log.d("CallSmsActivity", "tip: " + tip);
        APPRTC_URL = intent.getStringExtra("urlClient");
        Log.d("CallSmsActivity", "APPRTC_URL: " + APPRTC_URL);
        HTTP_URL = intent.getStringExtra("urlHttp");
        Log.d("CallSmsActivity", "HTTP_URL: " + HTTP_URL);

        //Формирование уникального кода комнаты между телефонами
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
        // The ID is drawn once for each instance, so all six buttons on this screen send the same
        // room.
        Log.d("CallSmsActivity", "randomRoomID: " + randomRoomID);

        // Реакция на нажатие кнопки call101
        call101.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The six listeners differ only in the stored code; the most recent tap decides
                // what getLastLocation sends.
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1015";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call102
        call102.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1025";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call103
        call103.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1035";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call104
        call104.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1045";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call105
        call105.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1055";
                getLastLocation();
            }
        });

        // Реакция на нажатие кнопки call112
        call112.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1125";
                getLastLocation();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow acts as Back, and returning true stops the menu event from being
            // handled further.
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
        Log.d("CallSmsActivity", latLongString);
        //Формирование строки smsMessage
        smsMessage = smsMessage112 + latLongString;

        // Concatenation cannot produce null, so a null region is the only case that skips the
        // launch. Example: code "1015", latitude "1.5", longitude "2.5", tip "5", room "907" and
        // region "R" give "1015\n1.5\n2.5\n5\n1125907R".
        if (region != null && smsMessage != null) {
            // Запись значения поля smsMessage
            smsMessage = smsMessage + tip + "\n1125" + randomRoomID + region;
            Log.d("CallSmsActivity", "smsMessage: " + smsMessage);
            // CallActivitySms receives the message parts both inside smsMessage and as separate
            // extras under literal keys. The URLs arrive as "urlClient" and "urlHttp" but are sent
            // on as "APPRTC_URL" and "HTTP_URL".
            Intent chatIntent = new Intent(this, CallActivitySms.class);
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
            // This screen is finished once the call screen starts, so Back from the call skips the
            // button screen.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

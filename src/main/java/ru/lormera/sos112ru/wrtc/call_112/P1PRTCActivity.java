/*
 * Shows six service buttons and, when one is tapped, hands the call to CallActivityP1P with a text
 * message built from data this screen received. onCreate enlarges fonts and overrides display
 * density before inflating the layout. It then copies region, coordinates, address, tip and three
 * server URLs out of the launching Intent and draws one random room number. Each button listener
 * only stores its own four-digit code in smsMessage112 and calls getLastLocation. That method
 * reads the stored fields, builds the message, starts the call activity and closes this screen.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;

import org.bradarex.apprtc.call.CallActivityP1P;

import ru.lormera.sos112ru.wrtc.R;

public class P1PRTCActivity extends AppCompatActivity {

    private static final String TAG = "P1PRTCActivity";
    private static final int RQS_PHONE = 200;

    protected Location mLastLocation;
    private Button call101;
    private Button call102;
    private Button call103;
    private Button call104;
    private Button call105;
    private Button call112;
    private String destinationAddress;
    private String region;
    private String address;
    private String latitude = "";
    private String longitude = "";
    private String smsMessage;
    private String smsMessage112;
    private String smsMessageDds = "Видео в Службу";
    private String randomRoomID;
    private String tip = "1";
    /**
     * Static, so the value is shared by every instance of this class and replaced each time
     * onCreate runs.
     */
    private static String APPRTC_URL;
    private static String HTTP_URL;
    private static String ServerUploadPath;
    private String dds = "1";
    private Toast logToast;
    private String onAddress = " ";
    private boolean isContinue = false;
    private boolean isGPS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Configuration is edited in place and applied by updateConfiguration below. Doing
        // this before setContentView is what makes the inflated layout use the larger text.
        Configuration conf = getResources().getConfiguration();
        conf.fontScale = (float) 1.15;
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Log.d(TAG, "DisplayMetrics: " + displayMetrics.xdpi);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scaled density is the text scale times the display density; for example, 1.15 × 2.0
        // gives 2.3 pixels per sp.
        metrics.scaledDensity = conf.fontScale * metrics.density;
        // densityDpi takes the horizontal dots per inch cut down to an int, so an xdpi of 401.7
        // becomes 401.
        conf.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        getBaseContext().getResources().updateConfiguration(conf, metrics);

        setContentView(R.layout.layout_relative_dds);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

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

        // getStringExtra returns null for any key the caller did not set. The default tip of "1"
        // is then overwritten by null, which prints as "null" when concatenated into the message.
        Intent intent = getIntent();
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

        // nextInt(100000000) gives 0 to 99,999,999 without leading zeros, so the room id has one
        // to eight digits. It is drawn once per screen and reused by every button press here.
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
        Log.d(TAG, "randomRoomID: " + randomRoomID);

        // The six listeners differ only in the code stored in smsMessage112. Each sets onAddress
        // to "1" before the hand-off, so the call activity never receives the initial single
        // space.
        call101.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1011";
                getLastLocation();
            }
        });
        call102.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1021";
                getLastLocation();
            }
        });
        call103.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1031";
                getLastLocation();
            }
        });
        call104.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1041";
                getLastLocation();
            }
        });
        call105.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1051";
                getLastLocation();
            }
        });
        call112.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1121";
                getLastLocation();
            }
        });
    }

    /**
     * Sends the Up arrow enabled in onCreate down the same path as the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * No location is requested; the coordinates are the strings copied from the Intent in
     * onCreate.
     */
    private void getLastLocation() {
        // Example: latitude "55.75", longitude "37.61", code "1011", tip "1", room "4821" and
        // region "77" give "1011\n55.75\n37.61\n1\n1121482177". The room id and region follow
        // "1121" with no separator.
        String lat_lon = "\n" + latitude + "\n" + longitude + "\n";
        Log.d(TAG, lat_lon);
        smsMessage = smsMessage112 + lat_lon;
        // With a null region the tap does nothing, and nothing is logged or shown.
        if (region != null && smsMessage != null) {
            smsMessage += tip + "\n" + "1121" + randomRoomID + region;
            Log.d(TAG, "smsMessage: " + smsMessage);

            // Some keys differ from the ones read in onCreate; for example, "urlClient" arrives
            // and leaves as "APPRTC_URL".
            Intent dialIntent = new Intent(this, CallActivityP1P.class);
            dialIntent.putExtra("region", region);
            dialIntent.putExtra("smsMessage", smsMessage);
            dialIntent.putExtra("tip", tip);
            dialIntent.putExtra("randomRoomID", randomRoomID);
            dialIntent.putExtra("latitude", latitude);
            dialIntent.putExtra("longitude", longitude);

            dialIntent.putExtra("smsMessage112", smsMessage112);
            dialIntent.putExtra("address", address);
            dialIntent.putExtra("onAddress", onAddress);

            dialIntent.putExtra("APPRTC_URL", APPRTC_URL);
            dialIntent.putExtra("HTTP_URL", HTTP_URL);
            dialIntent.putExtra("ServerUploadPath", ServerUploadPath);
            startActivity(dialIntent);
            // Called after startActivity, it finishes only this screen (finishAndRemoveTask would
            // remove the whole task, the call screen just started with it).
            finish();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
    }
}

/*
 * Shows a single button that hands a call to CallActivityP1P102New. onCreate applies the same font
 * and density override as the other call screens. It then copies region, coordinates, address, tip
 * and server URLs from the launching Intent and draws one random room number. The button stores a
 * code and calls getLastLocation. That method starts the call activity with those values plus the
 * dds flag, the smsMessageDds text and a fixed "message" extra, then closes this screen.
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

import org.bradarex.apprtc.call.CallActivityP1P102New;

import ru.lormera.sos112ru.wrtc.R;

public class P1PRTCActivityPolice extends AppCompatActivity {

    private static final String TAG = "P1PRTCActivityPolice";
    private static final int RQS_PHONE = 200;

    protected Location mLastLocation;
    private Button call102;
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
     * Static, so it is shared by all instances and replaced on every onCreate.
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
        Configuration conf = getResources().getConfiguration();
        conf.fontScale = (float) 1.15;
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Log.d(TAG, "DisplayMetrics: " + displayMetrics.xdpi);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scaled density is 1.15 times the display density, so 2.0 gives 2.3. Applying it before
        // setContentView is what changes the inflated layout.
        metrics.scaledDensity = conf.fontScale * metrics.density;
        conf.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        getBaseContext().getResources().updateConfiguration(conf, metrics);

        setContentView(R.layout.layout_relative_122);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The button is looked up under the id button3 in layout_relative_122.
        call102 = (Button) findViewById(R.id.button3);
        call102.setTypeface(Typeface.SERIF);

        Intent intent = getIntent();
        region = intent.getStringExtra("region");
                Log.d(TAG, "region: " + region);

        latitude = intent.getStringExtra("latitude");
                Log.d(TAG, "latitude: " + latitude);
        longitude = intent.getStringExtra("longitude");
                Log.d(TAG, "longitude: " + longitude);
        address = intent.getStringExtra("address");
                Log.d(TAG, "address: " + address);
        // If the caller sets no "tip", this null replaces the default "1".
        tip = intent.getStringExtra("tip");
                Log.d(TAG, "tip: " + tip);
        APPRTC_URL = intent.getStringExtra("urlClient");
                Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);
        HTTP_URL = intent.getStringExtra("urlHttp");
                Log.d(TAG, "HTTP_URL: " + HTTP_URL);
        ServerUploadPath = intent.getStringExtra("clientPhotoUrl");
                Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);

        // The room id is a number from 0 to 99,999,999 without padding, drawn once and reused by
        // every tap on this screen.
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
                Log.d(TAG, "randomRoomID: " + randomRoomID);

        call102.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets onAddress to "1" before the hand-off, so the call activity receives "1"
                // rather than the initial single space.
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1021";
                getLastLocation();
            }
        });
    }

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
     * No location lookup happens here. The message starts with the fixed smsMessageDds text
     * instead of a per-button code.
     */
    private void getLastLocation() {
        String lat_lon = "\n" + latitude + "\n" + longitude + "\n";
                Log.d(TAG, lat_lon);
        smsMessage = smsMessageDds + lat_lon;
        // With a null region the tap does nothing.
        if (region != null && smsMessage != null) {
            smsMessage += tip + "\n" + "1121" + randomRoomID + region;

            // Unlike the six-button screens, this hand-off sends dds, smsMessageDds and a fixed
            // "message" value, and it leaves out tip, smsMessage and smsMessage112.
            Intent dialIntent = new Intent(this, CallActivityP1P102New.class);
            dialIntent.putExtra("region", region);
            dialIntent.putExtra("message", "**7777777777");
            dialIntent.putExtra("randomRoomID", randomRoomID);
            dialIntent.putExtra("latitude", latitude);
            dialIntent.putExtra("longitude", longitude);
            dialIntent.putExtra("dds", dds);
            dialIntent.putExtra("onAddress", onAddress);
            dialIntent.putExtra("address", address);
            dialIntent.putExtra("smsMessageDds", smsMessageDds);

            dialIntent.putExtra("APPRTC_URL", APPRTC_URL);
            dialIntent.putExtra("HTTP_URL", HTTP_URL);
            dialIntent.putExtra("ServerUploadPath", ServerUploadPath);
            startActivity(dialIntent);

            // Runs after the launch and finishes only this screen.
            finish();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
    }
}

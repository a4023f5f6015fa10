/*
 * Shows six service buttons and hands the chosen call to CallActivityP2P with a text message built
 * from data this screen received. onCreate enlarges fonts and overrides density before inflating
 * the same layout as the P1P screen. It copies region, coordinates, address, tip and server URLs
 * from the launching Intent and draws one random room number. Each listener stores a code ending
 * in 2 and calls getLastLocation. That method appends tip, the fixed "1122" marker, the room id
 * and the region, starts the call activity and closes this screen.
 */
package ru.lormera.sos112ru.wrtc.call_112;

import android.annotation.SuppressLint;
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

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.security.SecureRandom;

import org.bradarex.apprtc.call.CallActivityP2P;

import ru.lormera.sos112ru.wrtc.R;

public class P2PRTCActivity extends AppCompatActivity {

    private static final String TAG = "P2PRTCActivity";
    private static final int RQS_PHONE = 200;

    protected Location mLastLocation;
    ProgressDialog pdDialog;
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

    /**
     * The default "2" is overwritten in onCreate by the Intent's "tip" value, which is null if the
     * caller did not set it.
     */
    private String tip = "2";
    /**
     * Static, so the three URL fields are shared across instances and replaced on each onCreate.
     */
    private static String APPRTC_URL;
    private static String HTTP_URL;
    private static String ServerUploadPath;
    private String phone;
    private String password;
    private String dds = "1";
    ArrayList phoneRegNames = new ArrayList();
    private String onAddress = " ";
    private boolean isContinue = false;
    private boolean isGPS = false;

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Configuration is mutated in place and applied before setContentView, so the layout
        // inflates with the new text scale and density.
        Configuration conf = getResources().getConfiguration();
        conf.fontScale = (float) 1.15;
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Log.d(TAG, "DisplayMetrics: " + displayMetrics.xdpi);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scaled density is 1.15 × density; a density of 3.0 gives 3.45.
        metrics.scaledDensity = conf.fontScale * metrics.density;
        // xdpi is cut down to an int, so 440.9 becomes 440.
        conf.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        getBaseContext().getResources().updateConfiguration(conf, metrics);

        setContentView(R.layout.layout_relative_dds);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Every id must exist in layout_relative_dds; otherwise findViewById returns null and
        // setTypeface throws.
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

        Intent intent = getIntent();
        region = intent.getStringExtra("region");
                Log.d(TAG, "region: " + region);

        latitude = intent.getStringExtra("latitude");
                Log.d(TAG, "latitude: " + latitude);
        longitude = intent.getStringExtra("longitude");
                Log.d(TAG, "longitude: " + longitude);
        address = intent.getStringExtra("address");
                Log.d(TAG, "address: " + address);
        // Each missing extra yields null. A null later appears as the text "null" in the message,
        // and a null region stops the hand-off.
        tip = intent.getStringExtra("tip");
                Log.d(TAG, "tip: " + tip);
        APPRTC_URL = intent.getStringExtra("urlClient");
                Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);
        HTTP_URL = intent.getStringExtra("urlHttp");
                Log.d(TAG, "HTTP_URL: " + HTTP_URL);
        ServerUploadPath = intent.getStringExtra("clientPhotoUrl");
                Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);


        // The room id is 0 to 99,999,999 without leading zeros, so it has one to eight digits. It
        // is fixed for the life of this screen, so repeated taps reuse it.
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
                Log.d(TAG, "randomRoomID: " + randomRoomID);
        // The listeners differ only in the code put into smsMessage112; all set onAddress to "1"
        // before calling getLastLocation.
        call101.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1012";
                getLastLocation();
            }
        });
        call102.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1022";
                getLastLocation();
            }
        });
        call103.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1032";
                getLastLocation();
            }
        });
        call104.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1042";
                getLastLocation();
            }
        });
        call105.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1052";
                getLastLocation();
            }
        });
        call112.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinue = true;
                onAddress = "1";
                smsMessage112 = "1122";
                getLastLocation();
            }
        });
    }

    /**
     * Sends the Up arrow enabled in onCreate to the normal back handling.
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
     * Builds the message from fields set earlier; no location is fetched.
     */
    private void getLastLocation() {
        // Example: latitude "55.75", longitude "37.61", code "1012", tip "2", room "4821" and
        // region "77" give "1012\n55.75\n37.61\n2\n1122482177". The room id and region are joined
        // with no separator.
        String lat_lon = "\n" + latitude + "\n" + longitude + "\n";
                Log.d(TAG, lat_lon);
        smsMessage = smsMessage112 + lat_lon;
        // With a null region the tap has no effect and nothing is shown.
        if (region != null && smsMessage != null) {
            smsMessage += tip + "\n" + "1122" + randomRoomID + region;
                    Log.d(TAG, "smsMessage: " + smsMessage);

            // Keys differ from those read in onCreate, such as "urlClient" being passed on as
            // "APPRTC_URL", so the call activity reads these names.
            Intent dialIntent = new Intent(this, CallActivityP2P.class);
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

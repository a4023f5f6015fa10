/*
 * Shows a screen with enlarged text that loads connection settings, coordinates and identity
 * values from the "ah_firebase" preferences, then hands them to one of two call activities.
 * onCreate reads every value once and draws a room ID. onResume turns the stored coordinates into
 * an address line through Geocoder, so the address is refreshed each time the screen returns to
 * the foreground. Each click handler copies the fields into an Intent, starts its call screen and
 * closes this task. Nothing is written back to preferences.
 */
package ru.lormera.sos112ru.wrtc.ui.dds;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import org.bradarex.apprtc.call.CallActivityP3P612;
import org.bradarex.apprtc.call.CallActivityP4P612;

import ru.lormera.sos112ru.wrtc.R;

public class ContactServicesDds extends AppCompatActivity {
    private static final String TAG = ContactServicesDds.class.getSimpleName();
    /**
     * All of these except mLocationAddress are set in onCreate; mLocationAddress is set only by
     * getCity.
     */
    private String  region ="", mLocationAddress, address2, tip, longitude, latitude, code, smsMessage, randomRoomID, dds, token, onAddress, password;
    private String smsMessage112, smsMessageDds,  mLastUpdateTime;
    public TextView contacts;
    private double Latitude, Longitude;
    /**
     * Static, so the values read by the latest onCreate are shared by every instance of this class
     * in the process.
     */
    private static String APPRTC_URL, HTTP_URL, ServerUploadPath, add_file_service = "";

    /**
     * Public and static, so other classes see the URL loaded here; it stays empty until the first
     * onCreate runs.
     */
    public static String URL_FETCH_SERVICES = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Configuration is changed in place and then applied through updateConfiguration
        // below; a fontScale of 1.15 makes sp text 15 percent larger.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float)1.15;

        //0.85 small size, 1 normal size, 1,15 big etc

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // sp sizes are drawn with scaledDensity, so it is recomputed from the new font scale: with
        // density 2.0 it becomes 1.15 × 2.0 = 2.3.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // densityDpi takes the horizontal pixel density truncated to an int, so an xdpi of 401.7
        // gives 401.
        configuration.densityDpi = (int)getResources().getDisplayMetrics().xdpi;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        // Must come after updateConfiguration so the layout is inflated with the enlarged text
        // metrics.
        setContentView(R.layout.layout_relative_ss);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

         // Each lookup falls back to an empty string when its key is missing, so these fields hold
         // "" rather than null.
         region = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("region", "");
        Log.d(TAG, "region: " + region);

         APPRTC_URL = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("apprtc", "");
        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);

        HTTP_URL = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("http", "");
        Log.d(TAG, "HTTP_URL: " + HTTP_URL);

        ServerUploadPath = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("ServerUploadPath", "");
        Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);

        URL_FETCH_SERVICES = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("ClientUrlFetchDds", "");
        Log.d(TAG, "ClientUrlFetchDds: " + URL_FETCH_SERVICES);

        latitude = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("latitude", "");
        Log.d(TAG, "latitude: " + latitude);

        longitude = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("longitude", "");
        Log.d(TAG, "longitude: " + longitude);

        password = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("SmsResult", "");

        dds= "1";

        code = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("phoneSS", "");
        Log.d(TAG, "code: " + code);

        token = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("tokenSS", "");

        add_file_service = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("add_file_service", "");
        Log.d(TAG, "add_file_service: " + add_file_service);

        smsMessageDds = "\u0412\u0438\u0434\u0435\u043e \u0432 \u0421\u043b\u0443\u0436\u0431\u0443";
        onAddress = " ";
        tip = "";

        // nextInt(100000000) yields 0 to 99999999 with no leading zeros, so the ID has one to
        // eight digits; it is drawn once per onCreate and shared by both handlers.
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The returned string is not used here because getCity also stores it in mLocationAddress,
        // which the handlers read.
        getCity();
    }

    /**
     * Asks for at most one match and keeps its first address line, or "Error" when there is no
     * match or an IOException. An empty or malformed stored coordinate also gives "Error".
     */
    private String getCity() {
        try {
            Latitude = Double.valueOf(latitude);
            Longitude = Double.valueOf(longitude);
        } catch (NumberFormatException e) {
            mLocationAddress = "Error";
            return mLocationAddress;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                mLocationAddress = returnedAddress.getAddressLine(0);
                Log.d(TAG, "address: " + mLocationAddress);
            }else{
                mLocationAddress = "Error";
            }
        } catch (IOException e) {
            e.printStackTrace();
            mLocationAddress = "Error";
        }
        return mLocationAddress;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The Up arrow behaves exactly like the Back button.
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * onAddress changes from the " " set in onCreate to "1" before it is sent. finishAndRemoveTask
     * after startActivity closes this screen and its task, so Back from the call does not return
     * here.
     */
    public void onClickVideoCall(View view) {
        onAddress = "1";
        Intent chatIntent = new Intent(this, CallActivityP3P612.class);

                chatIntent.putExtra("region", region);
                chatIntent.putExtra("code", code);
                chatIntent.putExtra("token", token);
                chatIntent.putExtra("randomRoomID", randomRoomID);
                chatIntent.putExtra("dds", dds );
                chatIntent.putExtra("address", mLocationAddress );
                chatIntent.putExtra("latitude", latitude);
                chatIntent.putExtra("longitude", longitude);
                chatIntent.putExtra("onAddress", onAddress);
                chatIntent.putExtra("vid", smsMessageDds);
                chatIntent.putExtra("APPRTC_URL", APPRTC_URL);
                chatIntent.putExtra("HTTP_URL", HTTP_URL);
                chatIntent.putExtra("ServerUploadPath", ServerUploadPath);
        startActivity(chatIntent);
        finishAndRemoveTask();
    }

    /**
     * Sends the same extras as onClickVideoCall plus add_file_service, with a different fixed
     * "vid" text and target activity.
     */
    public void onClickChatCall(View view) {
        onAddress = "1";
        Intent chatIntent = new Intent(this, CallActivityP4P612.class);

        chatIntent.putExtra("region", region);
        chatIntent.putExtra("code", code);
        chatIntent.putExtra("token", token);
        chatIntent.putExtra("randomRoomID", randomRoomID);
        chatIntent.putExtra("dds", dds );
        chatIntent.putExtra("address", mLocationAddress );
        chatIntent.putExtra("latitude", latitude);
        chatIntent.putExtra("longitude", longitude);
        chatIntent.putExtra("onAddress", onAddress);
        chatIntent.putExtra("vid", "\u0427\u0430\u0442 \u0432 \u0421\u043b\u0443\u0436\u0431\u0443");
        chatIntent.putExtra("APPRTC_URL", APPRTC_URL);
        chatIntent.putExtra("HTTP_URL", HTTP_URL);
        chatIntent.putExtra("ServerUploadPath", ServerUploadPath);
        chatIntent.putExtra("add_file_service", add_file_service);
        startActivity(chatIntent);
        finishAndRemoveTask();
    }
}

/*
 * Runs the same screen flow as the other contact activity, but reads the SS-suffixed server
 * settings and always sends region "99" instead of the stored region. Besides video and chat, it
 * offers a phone path and an SMS path. Those two handlers overwrite the code field, save a fixed
 * number and code to the "ah_firebase" preferences, and build a multi-line smsMessage from the
 * coordinates and room ID. They then start their activity without closing this one. Because code
 * is overwritten in place, a video or chat tap that follows a call or SMS tap on the same instance
 * sends the fixed code instead of the stored phoneSS value.
 */
package ru.lormera.sos112ru.wrtc.ui.dds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.bradarex.apprtc.call.CallActivityPhone;
import org.bradarex.apprtc.call.CallActivitySms;

import ru.lormera.sos112ru.wrtc.R;

public class ContactServicesSS extends AppCompatActivity {
    private static final String TAG = ContactServicesSS.class.getSimpleName();
    /**
     * These fields are filled in onCreate, except address, which getCity sets, and the SMS fields,
     * which the call and SMS handlers build.
     */
    private String  region ="",  address = "", address2 = "", tip, longitude, latitude, code = "", smsMessage = "", randomRoomID = "", dds, token = "", onAddress, password;
    private String smsMessage112 = "", smsMessageDds,  mLastUpdateTime;
    public TextView contacts;
    private double Latitude, Longitude;
    /**
     * Static, so the values read by the latest onCreate are shared by every instance of this
     * class.
     */
    private static String Turn_SS, APPRTC_URL_SS, HTTP_URL_SS, ServerUploadPath_SS, add_file_service_ss = "";

    public static String URL_FETCH_SERVICES = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        // The Configuration is changed in place and applied by updateConfiguration below; a
        // fontScale of 1.15 enlarges sp text by 15 percent.
        configuration.fontScale = (float)1.15;

        //0.85 small size, 1 normal size, 1,15 big etc

        DisplayMetrics metrics = new DisplayMetrics();
        // Read only to log the horizontal density, which is later truncated into densityDpi.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.d(TAG, "DisplayMetrics: " + dm.xdpi);

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // With density 3.0, scaledDensity becomes 1.15 × 3.0 = 3.45, so sp text grows while dp
        // sizes do not.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int)getResources().getDisplayMetrics().xdpi;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        // Must follow updateConfiguration so the layout inflates with the enlarged text.
        setContentView(R.layout.layout_relative_dss);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

         // Missing keys yield "", so these fields are never null after onCreate.
         region = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("region", "");
        Log.d(TAG, "region: " + region);

        APPRTC_URL_SS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("apprtcSS", "");
        Log.d(TAG, "APPRTC_URL_SS: " + APPRTC_URL_SS);

        HTTP_URL_SS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("httpSS", "");
        Log.d(TAG, "HTTP_URL_SS: " + HTTP_URL_SS);

        ServerUploadPath_SS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("ServerUploadPathSS", "");
        Log.d(TAG, "ServerUploadPathSS: " + ServerUploadPath_SS);

        URL_FETCH_SERVICES = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("ClientUrlFetchDds", "");
        Log.d(TAG, "ClientUrlFetchDds: " + URL_FETCH_SERVICES);

        Turn_SS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("turnSS", "");
        Log.d(TAG, "turnSS: " + Turn_SS);

        latitude = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("latitude", "");
        Log.d(TAG, "latitude: " + latitude);

        longitude = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("longitude", "");
        Log.d(TAG, "longitude: " + longitude);

        password = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("SmsResult", "");

        dds = "1";

        code = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("phoneSS", "");
        Log.d(TAG, "code: " + code);

        token = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("tokenSS", "");

        add_file_service_ss = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("add_file_service_ss", "");
        Log.d(TAG, "add_file_service_ss: " + add_file_service_ss);

        smsMessageDds = "\u0412\u0438\u0434\u0435\u043e \u0432 \u0421\u043b\u0443\u0436\u0431\u0443";
        onAddress = " ";
        tip = "";

        // Yields one to eight digits (0 to 99999999, no leading zeros). It is drawn once per
        // onCreate, so every handler on this instance uses the same room ID.
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Refreshes address on each return to the foreground; the result is read from the field,
        // not from the return value.
        getCity();
    }

    /**
     * Keeps the first address line of at most one match, or "Error" on no match or IOException.
     * Unparseable coordinates, including the empty default, also give "Error".
     */
    private String getCity() {
        try {
            Latitude = Double.valueOf(latitude);
            Longitude = Double.valueOf(longitude);
        } catch (NumberFormatException e) {
            address = "Error";
            return address;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                address = returnedAddress.getAddressLine(0);
                Log.d(TAG, "address: " + address);
            }else{
                address = "Error";
            }
        } catch (IOException e) {
            e.printStackTrace();
            address = "Error";
        }
        return address;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * smsMessage is smsMessage112, then latitude, longitude and tip on their own lines, then
     * smsMessage112, the room ID and "99" joined. With latitude "55.7", longitude "37.6" and room
     * ID 4821, it is "1124\n55.7\n37.6\n4\n1124482199".
     */
    public void onClickCall(View view) {
        onAddress = "1";
        smsMessage112 = "1124";
        tip = "4";
        String numPhoneEmergency = "88000000000";
        code = "+78000000001";
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads of these keys see the new values.
        storeNumPhoneEmergency(numPhoneEmergency);
        // The code field also keeps this value, so later video or chat taps on this instance
        // forward it. The next onCreate reloads code from "phoneSS", not from the "code" key
        // written here.
        storeCode(code);
        String latlong = "\n" + latitude + "\n" + longitude + "\n";
        Log.d(TAG, latlong);
        smsMessage = smsMessage112 + latlong;
        smsMessage += tip + "\n" + smsMessage112 + randomRoomID + "99";
        Log.d(TAG, "smsMessage: " + smsMessage);
        Intent intent = new Intent(this, CallActivityPhone.class);
        intent.putExtra("region", "99");
        intent.putExtra("smsMessage", smsMessage);
        intent.putExtra("tip", tip);
        intent.putExtra("randomRoomID", randomRoomID);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("smsMessage112", smsMessage112);
        intent.putExtra("address", address);
        intent.putExtra("onAddress", onAddress);
        intent.putExtra("APPRTC_URL", APPRTC_URL_SS);
        intent.putExtra("HTTP_URL", HTTP_URL_SS);
        // Unlike the video and chat handlers, this one leaves the screen open, so Back from the
        // call returns here.
        startActivity(intent);
    }

    /**
     * Follows the same steps as onClickCall with "1125", tip "5" and a different number, then
     * opens the SMS activity. The same inputs give "1125\n55.7\n37.6\n5\n1125482199".
     */
    public void onClickSms(View view) {
        onAddress = "1";
        smsMessage112 = "1125";
        tip = "5";
        String numPhoneEmergency = "89000000002";
        code = "+78000000001";
        storeNumPhoneEmergency(numPhoneEmergency);
        storeCode(code);
        String latlong = "\n" + latitude + "\n" + longitude + "\n";
        Log.d(TAG, latlong);
        smsMessage = smsMessage112 + latlong;
        smsMessage += tip + "\n" + smsMessage112 + randomRoomID + "99";
        Log.d(TAG, "smsMessage: " + smsMessage);
        Intent intent = new Intent(this, CallActivitySms.class);
        intent.putExtra("region", "99");
        intent.putExtra("smsMessage", smsMessage);
        intent.putExtra("tip", tip);
        intent.putExtra("randomRoomID", randomRoomID);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("smsMessage112", smsMessage112);
        intent.putExtra("address", address);
        intent.putExtra("onAddress", onAddress);
        intent.putExtra("APPRTC_URL", APPRTC_URL_SS);
        intent.putExtra("HTTP_URL", HTTP_URL_SS);
        startActivity(intent);
    }

    /**
     * Sends region "99" and the SS URLs. code is the phoneSS value unless a call or SMS tap has
     * already replaced it. The task is closed after launch.
     */
    public void onClickVideoCall(View view) {
        onAddress = "1";
        Intent chatIntent = new Intent(this, CallActivityP3P612.class);

                chatIntent.putExtra("region", "99");
                chatIntent.putExtra("code", code);
                chatIntent.putExtra("token", token);
                chatIntent.putExtra("randomRoomID", randomRoomID);
                chatIntent.putExtra("dds", dds );
                chatIntent.putExtra("address", address );
                chatIntent.putExtra("latitude", latitude);
                chatIntent.putExtra("longitude", longitude);
                chatIntent.putExtra("onAddress", onAddress);
                chatIntent.putExtra("vid", smsMessageDds);
                chatIntent.putExtra("APPRTC_URL", APPRTC_URL_SS);
                chatIntent.putExtra("HTTP_URL", HTTP_URL_SS);
                chatIntent.putExtra("ServerUploadPath", ServerUploadPath_SS);
        startActivity(chatIntent);
        finishAndRemoveTask();
    }

    /**
     * Sends the SS file-service value under the same extra key, "add_file_service", that the
     * other contact screen uses, and includes the upload path as well.
     */
    public void onClickChatCall(View view) {
        onAddress = "1";
        Intent chatIntent = new Intent(this, CallActivityP4P612.class);

        chatIntent.putExtra("region", "99");
        chatIntent.putExtra("code", code);
        chatIntent.putExtra("token", token);
        chatIntent.putExtra("randomRoomID", randomRoomID);
        chatIntent.putExtra("dds", dds );
        chatIntent.putExtra("address", address );
        chatIntent.putExtra("latitude", latitude);
        chatIntent.putExtra("longitude", longitude);
        chatIntent.putExtra("onAddress", onAddress);
        chatIntent.putExtra("vid", "\u0427\u0430\u0442 \u0432 \u0421\u043b\u0443\u0436\u0431\u0443");
        chatIntent.putExtra("APPRTC_URL", APPRTC_URL_SS);
        chatIntent.putExtra("HTTP_URL", HTTP_URL_SS);
        chatIntent.putExtra("ServerUploadPath", ServerUploadPath_SS);
        chatIntent.putExtra("add_file_service", add_file_service_ss);
        startActivity(chatIntent);
        finishAndRemoveTask();
    }

    /**
     * Stores the number under "numPhoneEmergency" in the same "ah_firebase" file that onCreate
     * reads from.
     */
    private void storeNumPhoneEmergency(String numPhoneEmergency) {
            SharedPreferences mnumPhoneEmergency = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mnumPhoneEmergency.edit();
            editor.putString("numPhoneEmergency", numPhoneEmergency);
            Log.e(TAG, "numPhoneEmergency: " + numPhoneEmergency);
            editor.apply();
    }

    /**
     * Stores the code under "code", a different key from the "phoneSS" key that onCreate reads it
     * from.
     */
    private void storeCode(String code) {
            SharedPreferences mCode = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mCode.edit();
            editor.putString("code", code);
            Log.e(TAG, "code: " + code);
            editor.apply();
    }
}

/*
 * Shows the user's GPS coordinates and, on a button press, opens an SMS composer addressed to 112.
 * The message is prefilled with the user's name, the coordinates, a random room number and a
 * stored region. onCreateView enlarges the font scale, inflates the layout and reads name and
 * region from the ah_firebase preferences. onResume creates the GPSTracker and fills latitude and
 * longitude, and the click handler depends on both. When no location is available, the stored
 * region is cleared and the tracker's settings alert is shown.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Random;

import ru.lormera.sos112ru.wrtc.GPSTracker;
import ru.lormera.sos112ru.wrtc.R;

public class SmsFragment extends Fragment{
    private static final String TAG = SmsFragment.class.getSimpleName();

    private View objectFragmentView;

    private LocationManager locationManager;
    GPSTracker gps;

    /**
     * Regenerated on every sendSms call, so each composed message carries a fresh value.
     */
    private String randomRoomID = "";

    private TextView textView;

    private Button button;

    /**
     * Stay empty until onResume gets a location; the button handler treats an empty latitude as
     * having no location.
     */
    private String latitude = "";
    private String longitude = "";
    private ImageView imageView;

    private boolean inter;
    private boolean connectionStatus;
    private String name = "";
    private String smsMessage;
    private String region = "";
    /**
     * Raw doubles from GPSTracker; latitude and longitude hold their string forms, e.g. 55.75
     * becomes "55.75".
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The font scale is changed and applied to the activity's base resources before inflating,
        // so the layout's text is drawn 1.15 times larger; scaledDensity is derived to match, e.g.
        // density 2.0 gives 2.3.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 bigger etc

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int)(getResources().getDisplayMetrics().xdpi);
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        objectFragmentView = inflater.inflate(R.layout.fragment_sms, container, false);

        locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);

        //Кнопка

        button = objectFragmentView.findViewById(R.id.button);

        imageView = objectFragmentView.findViewById(R.id.imageView);

        // Name and region both come from the ah_firebase preferences file; a missing key yields an
        // empty string, which then appears as a blank in the SMS text.
        SharedPreferences pref_region = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = pref_region.getString("region", "");
        Log.d(TAG,"region: " + region);

        SharedPreferences pref_name = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        name = pref_name.getString("name", "");
        Log.d(TAG, "Моё имя: " + name );

        textView = objectFragmentView.findViewById(R.id.text_address);


        // gps is only assigned in onResume, which runs before the view can be tapped. Without a
        // latitude the composer is not opened; the stored region is reset and the user is pointed
        // to location settings instead.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (!latitude.isEmpty()) {
                    sendSms();
                } else {
                    storeRegion("");
                    gps.showSettingsAlert();
                }
            }
        });
        return objectFragmentView;

    }
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // A new tracker is created on every resume, so the coordinates are re-read each time the
        // fragment returns to the foreground.
        gps = new GPSTracker(requireActivity());
        // When location is unavailable, latitude keeps any value an earlier resume set, so the
        // button can still send those earlier coordinates.
        if(gps.canGetLocation()){

            wayLatitude = gps.getLatitude();
            wayLongitude = gps.getLongitude();
            latitude = ""+wayLatitude;
            Log.d(TAG,"Ответ от GPSTracker SMS: " + latitude);
            longitude = ""+wayLongitude;
            Log.d(TAG,"Ответ от GPSTracker SMS: " + longitude);
            textView.setText("Ваши координаты: " + latitude  + ", " + longitude);
            textView.setTypeface(Typeface.SERIF);
        }else{

            storeRegion("");

            gps.showSettingsAlert();

        }
    }

    /**
     * ACTION_SENDTO with an smsto: URI opens the user's messaging app with the number and sms_body
     * filled in; nothing is sent until the user confirms it there.
     */
    public void sendSms() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // nextInt(100000000) yields 0 to 99999999, e.g. "4821937", with no zero padding.
                randomRoomID = Integer.toString(new Random().nextInt(100000000));

                String latLongString = "\n" + latitude + "\n" + longitude + "\n";

                Log.d(TAG,latLongString);

                smsMessage = "Я " + name + ", нужна помощь Службы 112, мои координаты: \n" + latLongString;
                String smsNumber = "smsto:112";
                smsMessage = smsMessage + "5\n" + randomRoomID + "\n" + region + "\n";
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse(smsNumber));
                smsIntent.putExtra("sms_body", smsMessage);
                startActivity(smsIntent);
            }
        });
    }

    /**
     * Changes only the preferences; the region field read in onCreateView keeps its value for this
     * fragment instance. apply() updates the in-memory preferences at once and writes them to disk
     * in the background.
     */
    private void storeRegion(String region) {

        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("region", region);
        Log.e(TAG, "region: " + region);
        editor.apply();
    }

}

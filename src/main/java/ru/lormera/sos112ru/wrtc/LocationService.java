/*
 * Collects the device position in the background and hands it to the rest of the app. When a
 * network is connected, start spawns a worker thread with its own Looper. That thread reads the
 * fused provider's last known fix, requests one-second high-accuracy updates and schedules a
 * GPSTracker fallback on the main thread. Accepted fixes are saved as strings in the "ah_firebase"
 * preferences and reverse-geocoded by getCity, which stores the address and broadcasts it locally.
 * The last-known fix and the fallback also start ServicePoint. Coordinate fields are shared
 * between the main and worker threads, and the worker runs until quitWorker is posted.
 */
package ru.lormera.sos112ru.wrtc;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationService extends IntentService {

    /**
     * Most recent fix judged mock; while it is set, later fixes within 1000 m of it are rejected.
     */
    private Location lastMockLocation;
    private LocationCallback mLocationCallback;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    protected Location mLastLocation;
    GPSTracker gps;
    private Thread mThread;
    private Handler mHandler;
    /**
     * Set under the service lock in onDestroy and read under the same lock when the worker creates
     * mHandler, so whichever side runs second posts quitWorker and the loop is ended once.
     */
    private boolean mDestroyed;
    private static final String TAG = "LocationService";
    private String phone = "";
    /**
     * Coordinates as decimal strings, written by each accepted fix and parsed back with
     * Double.valueOf in getCity.
     */
    private String latitude = "";
    private String longitude = "";
    private String start_app = "";
    private double Latitude;
    private double Longitude;

    /**
     * Holds the result of isLocationPlausible, so true means the latest fix passed the filter; the
     * fallback in initLocation runs when it is false.
     */
    private boolean isMock;
    /**
     * Count of consecutive non-mock readings, reset to 0 by each mock one.
     */
    private int numGoodReadings;
    private boolean mockLocationsEnabled;
    private Toast logToast;

    private double wayLatitude = 0.0;
    private double wayLongitude = 0.0;
    private String address = "";

    public LocationService() {
        super("LocationService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                mLastLocation = locationResult.getLastLocation();
            }
        };
        // Both values come from the "ah_firebase" preferences, default to an empty string when
        // absent, and are passed unchanged to ServicePoint.
        start_app = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("start_app", "");
        Log.d(TAG, "start_app: "+start_app);
        phone = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Мой номер телефона: "+phone);
        // Must run before any startLocationUpdates call, which hands locationRequest to the fused
        // client.
        getLocationRequest();
        createLocationCallback();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind attempt throws; the service works through started intents handled in
        // onHandleIntent.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            mDestroyed = true;
            if (mHandler != null) {
                quitWorker();
            }
        }
        super.onDestroy();
    }

    /**
     * Queued behind initLocation on the worker's Looper, so the first fixes are still asked for
     * before the updates are removed and the loop ends.
     */
    private void quitWorker() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stopLocationUpdates();
                // Quitting this Looper makes Looper.loop in start return, ending the worker
                // thread.
                Looper.myLooper().quit();
            }
        });
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without a CONNECTED network nothing is started, and the IntentService stops once this
        // returns.
        if (isConnectingToInternet()){
            start();
        }
    }

    public void start(){
        // A new worker is created only if none exists or the previous one has finished, so
        // repeated intents don't stack threads.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread needs its own Looper because startLocationUpdates passes
                    // Looper.myLooper(). Updates are then delivered on this thread, which keeps
                    // looping until the service is destroyed.
                    Looper.prepare();
                    synchronized (LocationService.this) {
                        mHandler = new Handler();
                        // An IntentService is destroyed as soon as onHandleIntent returns, which
                        // may be before this point.
                        if (mDestroyed) {
                            quitWorker();
                        }
                    }
                    // Runs on the worker before the loop starts, so location requests are made
                    // from this thread and a quitWorker post queued earlier is handled after them.
                    initLocation();
                    Looper.loop();
                }
            });
            mThread.start();
        }
    }

    private LocationRequest getLocationRequest() {
        locationRequest = new LocationRequest();
        // Задаем интервал времени для получения обновлений местоположения
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000); // Минимальный интервал времени
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    private void startLocationUpdates() {
        // Returns silently when neither fine nor coarse location permission is granted, so no
        // updates are registered.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Looper.myLooper() is the worker's Looper here, so mLocationCallback runs on the worker
        // thread.
        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
    }

    private void stopLocationUpdates() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Останавливаем получение обновлений местоположения
        if (mFusedLocationClient != null) {
            // Removal uses the same callback object that was registered, under the same permission
            // check as startLocationUpdates.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            Log.d(TAG, "Остановка координат ");
        }
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Runs on the worker thread for each batch; only the batch's last location is
                // used, and a null one is ignored.
                super.onLocationResult(locationResult);
                mLastLocation = locationResult.getLastLocation();
                if (mLastLocation == null) {
                    return;
                } else {
                    // A fix inside the 1000 m zone around a recent mock fix returns here, leaving
                    // the stored coordinates untouched.
                    isMock = isLocationPlausible(mLastLocation);
                    Log.d(TAG, "isMock Update: " + isMock);
                    if (!isMock) {
                        return;
                    } else {
                        synchronized (LocationService.this) {
                            wayLatitude = mLastLocation.getLatitude();
                            wayLongitude = mLastLocation.getLongitude();
                            latitude = "" + wayLatitude;
                            Log.d(TAG, "Ответ от Google Update: " + latitude);
                            longitude = "" + wayLongitude;
                            Log.d(TAG, "Ответ от Google Update: " + longitude);
                        }
                        // Called outside the lock because the Geocoder lookup is synchronous; the
                        // strings are then saved under the lock. This path does not start
                        // ServicePoint.
                        getCity();
                        synchronized (LocationService.this) {
                            storeLatitude(latitude);
                            storeLongitude(longitude);
                        }
                    }
                }
            }
        };
    }

    private void initLocation() {

        // GPSTracker is created on the worker thread and read one second later from the main
        // thread in the fallback below.
        gps = new GPSTracker(getApplicationContext());
        getLastLocation();
        startLocationUpdates();
        // Posted to the main Looper, so the fallback runs even if the worker has quit; after 1000
        // ms it checks whether the fused provider produced an accepted fix.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: if no fused fix arrived within the second (mLastLocation null) or the
                // latest one was rejected (isMock false), GPSTracker's coordinates are used
                // instead.
                if (!isMock || mLastLocation == null) {
                    Log.d(TAG, "getGpsLocation " + isMock + "  " + mLastLocation);
                    if (gps.canGetLocation()) {
                        // Copies taken inside the lock keep the intent's latitude and longitude
                        // from one reading even if the worker callback writes in between.
                        final String lat;
                        final String lon;
                        synchronized (LocationService.this) {
                            wayLatitude = gps.getLatitude();
                            wayLongitude = gps.getLongitude();
                            latitude = "" + wayLatitude;
                            Log.d(TAG, "Ответ от GPSTracker: " + latitude);
                            longitude = "" + wayLongitude;
                            Log.d(TAG, "Ответ от GPSTracker: " + longitude);
                            storeLatitude(latitude);
                            storeLongitude(longitude);
                            lat = latitude;
                            lon = longitude;
                        }
                        // Runs on the main thread here, so the lookup blocks it until the Geocoder
                        // returns.
                        getCity();
                        Log.d(TAG, "Отправление координат");
                        Context context = getApplicationContext();
                        Intent serviceIntent = new Intent(context, ServicePoint.class);
                        serviceIntent.putExtra("phone", phone);
                        serviceIntent.putExtra("latitude", lat);
                        serviceIntent.putExtra("longitude", lon);
                        serviceIntent.putExtra("start_app", start_app);
                        context.startService(serviceIntent);
                    } else {
                        // Shown when canGetLocation is false.
                        logAndToast("Интернет не доступен. Ваш регион не определился.\nПроверьте в настройках подключение к Интернет");
                    }
                }
            }
        }, 1000);
    }

    private void getLastLocation() {
        // With no executor given, the success listener runs on the main thread.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // A null result means no cached fix, which is only logged.
                if (location != null) {
                    mLastLocation = location;
                    try {
                        isMock = isLocationPlausible(mLastLocation);
                        Log.d(TAG, "isMock: " + isMock);
                        if (!isMock) {
                            return;
                        } else {
                            wayLatitude = mLastLocation.getLatitude();
                            wayLongitude = mLastLocation.getLongitude();
                            latitude = "" + wayLatitude;
                            Log.d(TAG, "Ответ от Google: " + latitude);
                            longitude = "" + wayLongitude;
                            Log.d(TAG, "Ответ от Google: " + longitude);
                            storeLatitude(latitude);
                            storeLongitude(longitude);
                            // Geocoding is moved off the main thread; ServicePoint is started
                            // right away without waiting for the address.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getCity();
                                }
                            }).start();
                            Log.d(TAG, "Отправление координат");
                            Context context = getApplicationContext();
                            Intent serviceIntent = new Intent(context, ServicePoint.class);
                            serviceIntent.putExtra("phone", phone);
                            serviceIntent.putExtra("latitude", latitude);
                            serviceIntent.putExtra("longitude", longitude);
                            serviceIntent.putExtra("start_app", start_app);
                            context.startService(serviceIntent);
                        }
                    } catch (Exception e) {
                        // Any exception from processing is logged and the remaining steps are
                        // skipped.
                        Log.e(TAG, "Ошибка обработки последнего местоположения", e);
                    }
                } else {
                    Log.w(TAG, "getLastLocation:exception");
                }
            }
        });
    }


    private String getCity() {
        // Parses the coordinate strings last written by a fix, so it must run after latitude and
        // longitude are set.
        Latitude = Double.valueOf(latitude);
        Longitude = Double.valueOf(longitude);

        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses = null;
            // Asks for at most one result; its first address line becomes the stored and broadcast
            // address.
            addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
            if (null != addresses && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                address = returnedAddress.getAddressLine(0);
                storeAddress(address);

                Intent intent = new Intent("locationNotification");
                intent.putExtra("location_address", address);
                intent.putExtra("location_latitude", latitude);
                intent.putExtra("location_longitude", longitude);
                // Receivers of the "locationNotification" action get the address together with the
                // same coordinate strings used for the lookup.
                LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);

            } else {
                // The fallback text is returned but neither stored nor broadcast.
                address = "Адрес не определился";
            }
        } catch (IOException e) {
            e.printStackTrace();
            address = "Адрес не определился";
        }
        return address;
    }

    /**
     * Returns true when a fix may be used. Example: a mock fix at point A sets lastMockLocation
     * and zeroes the counter; a real fix 500 m from A then returns false, one 1500 m away returns
     * true, and after 20 consecutive real fixes A is cleared so non-mock fixes return true until
     * the next mock one.
     */
    private boolean isLocationPlausible(Location location) {
        if (location == null) return false;
        // mockLocationsEnabled set to true makes every fix count as mock.
        boolean isMock = mockLocationsEnabled || location.isFromMockProvider();
        if (isMock) {
            lastMockLocation = location;
            numGoodReadings = 0;
        } else {
            numGoodReadings = Math.min(numGoodReadings + 1, 1000000); // Prevent overflow
        }

        // Clear the mock location if we've had at least 20 good readings in a row
        if (numGoodReadings >= 20) {
            lastMockLocation = null;
        }

        // If there's no mock location set, then don't filter anything
        if (lastMockLocation == null) return true;

        // Distance in metres; a mock fix measured against itself gives 0 and is rejected.
        float d = location.distanceTo(lastMockLocation);
        return d > 1000;
    }

    private void logAndToast(String message) {
        Log.d(TAG, message);
        // Cancels the previous toast so only the latest message stays on screen.
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        logToast.setGravity(Gravity.BOTTOM, 0, 0);
        logToast.show();
    }



    public boolean isConnectingToInternet() {
        // Returns true when any reported network is CONNECTED; a missing ConnectivityManager or
        // network list gives false.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void storeAddress(String address_location) {
        // Each store method reopens the same "ah_firebase" file; apply writes to disk
        // asynchronously, while later reads in the process see the new value at once.
        SharedPreferences CityAddress = getApplicationContext().getSharedPreferences("ah_firebase",MODE_PRIVATE);
        SharedPreferences.Editor editor = CityAddress.edit();
        editor.putString("address_location", address_location);
        Log.e(TAG, "address_location: "+address_location);
        editor.apply();
    }
    private void storeLatitude(String latitude) {
        SharedPreferences mLatitude = getApplicationContext().getSharedPreferences("ah_firebase",MODE_PRIVATE);
        SharedPreferences.Editor editor = mLatitude.edit();
        editor.putString("latitude", latitude);
        Log.e(TAG, "latitude: "+latitude);
        editor.apply();
    }
    private void storeLongitude(String longitude) {
        SharedPreferences mLongitude = getApplicationContext().getSharedPreferences("ah_firebase",MODE_PRIVATE);
        SharedPreferences.Editor editor = mLongitude.edit();
        editor.putString("longitude", longitude);
        Log.e(TAG, "longitude: "+longitude);
        editor.apply();
    }
}

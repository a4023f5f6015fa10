/*
 * Sets up the app's main screen and decides where it should open. On creation it enlarges the font
 * scale and inflates a layout whose drawer and bottom navigation share one NavController. It also
 * starts a fused-location lookup, followed one second later by a GPSTracker fallback, and records
 * the device ABIs in the "ah_firebase" shared preferences. It then loads a set of string flags
 * from those same preferences. When every launch flag is empty and a network is up, it runs an
 * update check that matches the ABI pair. In onResume, when start_app is empty, the first
 * non-empty flag picks a bottom-navigation tab by simulating a click on it.
 */
package ru.lormera.sos112ru.wrtc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import ru.lormera.sos112ru.wrtc.pdf.InfoPdfActivity;
import ru.lormera.sos112ru.wrtc.pdf.MedicalPdfActivity;
import ru.lormera.sos112ru.wrtc.update.UpdateChecker32;
import ru.lormera.sos112ru.wrtc.update.UpdateChecker64;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private AppBarConfiguration mAppBarConfiguration;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private BottomNavigationView navView;
    private NavController navController;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Written by the success listener in getLastLocation and by mLocationCallback. The delayed
     * runnable in initLocation reads it to decide whether to fall back to GPSTracker.
     */
    protected Location mLastLocation;
    private LocationCallback mLocationCallback;
    // ГЕОПОЗИЦИИ
    GPSTracker gps;
    /**
     * Each of these flags is loaded in onCreate with a default of "", so an empty string means the
     * key is absent. The isEmpty checks in onCreate and onResume rely on that.
     */
    private String new_event = "";
    private String new_tasks = "";
    private String new_event_update = "";
    private String new_tasks_update = "";
    private String new_sys112_update = "";
    private String new_sys112 = "";
    private String new_chat = "";
    private String new_group_chat = "";
    private String new_chat_dds = "";
    private String dds_update_chat = "";
    private String new_assignment = "";
    private String new_assignment_update = "";
    private String start_app = "";
    private String update_app = "";
    /**
     * arm32 and arm64 are read back after the storeSUPPORTED loops. They hold the last ABI of each
     * list, because every loop pass overwrites the same preference key.
     */
    private String arm32 = "";
    private String arm64 = "";
    private String phone = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * Filled either from the fused reading or from GPSTracker. latitude and longitude are the
     * string forms built from these two doubles.
     */
    private double wayLatitude = 0.0;
    private double wayLongitude = 0.0;

    private double mLatitude = 56.129057;
    private double mLongitude = 40.406635;

    private String event;
    private String sys112;
    private String chat;

    /**
     * Holds the result of isLocationPlausible, so true means the fused reading was accepted. When
     * it is false, the delayed runnable takes the GPSTracker path.
     */
    private boolean isMock;
    /**
     * Counts consecutive non-mock readings since the last mock reading. It is capped at 1,000,000
     * so repeated increments cannot overflow an int.
     */
    private int numGoodReadings;
    /**
     * The most recent mock reading. It is cleared once 20 good readings have followed it, after
     * which all readings count as plausible again.
     */
    private Location lastMockLocation;
    /**
     * When true, isLocationPlausible treats every reading as mock, whatever the location's own
     * flag says.
     */
    private boolean mockLocationsEnabled;
    /**
     * Kept so that a new message can cancel the toast still on screen instead of queueing behind
     * it.
     */
    private Toast logToast;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        // Overrides the user's system font scale for this activity.
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc
        DisplayMetrics metrics = new DisplayMetrics();
        Log.d(TAG, "DisplayMetrics: " + metrics.xdpi);

        // The metrics must be filled from the display before scaledDensity is derived. For
        // example, density 2.0 gives a scaledDensity of 1.15 × 2.0 = 2.3, so sp-sized text grows
        // by 15%.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        // Applied before setContentView so that the inflated layout already uses the enlarged
        // text.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        setContentView(R.layout.activity_main);
        // Order matters: the layout must exist before views are looked up. The toolbar must also
        // be the support action bar before setupActionBarWithNavController runs in initNavigation.
        initToolbar();
        initNavigation();

        // Construct a FusedLocationProviderClient.

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // Stores the newest fix from location updates in the field shared with the delayed
        // fallback check.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                mLastLocation = locationResult.getLastLocation();
            }
        };

        // Called after mFusedLocationClient is built, because getLastLocation uses it.
        initLocation();

        // Определить тип используемого процессора
        for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
            Log.d(TAG, "Тип поддерживаемого процессора: " + abi);
            storeSUPPORTED_32_BIT_ABIS(abi);
        }
        for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
            Log.d(TAG, "Тип поддерживаемого процессора: " + abi);
            storeSUPPORTED_64_BIT_ABIS(abi);
        }

        // Every getString below uses the default "", so a missing key becomes an empty string
        // rather than null.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        Log.d(TAG, "Мой номер телефона: " + phone);

        start_app = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("start_app", "");
        Log.d(TAG, "start_app: " + start_app);

        update_app = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("update_app", "");
        Log.d(TAG, "update_app: " + update_app);

        new_event = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_event", "");
        Log.d(TAG, "new_event: " + new_event);

        new_event_update = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_event_update", "");
        Log.d(TAG, "new_event_update: " + new_event_update);

        new_tasks = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_tasks", "");
        Log.d(TAG, "new_tasks: " + new_tasks);

        new_tasks_update = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_tasks_update", "");
        Log.d(TAG, "new_tasks_update: " + new_tasks_update);

        new_assignment = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_assignment", "");
        Log.d(TAG, "new_assignment: " + new_assignment);

        new_assignment_update = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_assignment_update", "");
        Log.d(TAG, "new_assignment_update: " + new_assignment_update);

        new_sys112 = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_sys112", "");
        Log.d(TAG, "new_sys112: " + new_sys112);

        new_chat = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_chat", "");
        Log.d(TAG, "new_chat: " + new_chat);

        new_chat_dds = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_chat_dds", "");
        Log.d(TAG, "new_chat_dds: " + new_chat_dds);

        dds_update_chat = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("dds_update_chat", "");
        Log.d(TAG, "dds_update_chat: " + dds_update_chat);

        new_group_chat = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_group_chat", "");
        Log.d(TAG, "new_group_chat: " + new_group_chat);

        new_sys112_update = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("new_sys112_update", "");
        Log.d(TAG, "new_sys112_update: " + new_sys112_update);

        sys112 = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("sys112", "");
        Log.d(TAG, "sys112: " + sys112);

        event = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("event", "");
        Log.d(TAG, "event: " + event);

        chat = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("chat", "");
        Log.d(TAG, "chat: " + chat);

        // The update check runs only on a plain launch, with none of these launch or notification
        // flags set. The event, sys112 and chat keys are not part of this test.
        if (start_app.isEmpty() && new_event.isEmpty() && new_tasks.isEmpty() &&
                new_sys112.isEmpty() && new_chat.isEmpty() && new_chat_dds.isEmpty()
                && new_group_chat.isEmpty() && new_assignment.isEmpty() && new_event_update.isEmpty()
                && new_tasks_update.isEmpty() && new_sys112_update.isEmpty() && new_assignment_update.isEmpty()) {

            Log.d(TAG, "Проверка обновлений приложения: " + start_app);

            arm32 = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("abi32", "");
            Log.d(TAG, "arm32: " + arm32);

            arm64 = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("abi64", "");
            Log.d(TAG, "arm64: " + arm64);

            // A dialog is shown for only two ABI pairs. "armeabi" with "arm64-v8a" goes to
            // UpdateChecker32; an empty 32-bit value with "arm64-v8a" goes to UpdateChecker64. Any
            // other pair, such as "armeabi-v7a" with "arm64-v8a", gets no check.
            if (NetworkManager.isNetworkAvailable(getApplicationContext())) {
                if (arm32.equals("armeabi") && arm64.equals("arm64-v8a")) {
                    UpdateChecker32.checkForDialog(this);
                } else if (arm32.isEmpty() && arm64.equals("arm64-v8a")) {
                    UpdateChecker64.checkForDialog(this);
                }
            }

        }
    }

    /**
     * Makes the layout's toolbar the support action bar, so NavigationUI can set its title and up
     * or drawer icon.
     */
    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    private void initNavigation() {
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navView = findViewById(R.id.navigation);

        // Passing each menu ID as a set of Ids because each menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_ar112, R.id.nav_ar99, R.id.nav_medical,R.id.nav_info,
                R.id.navigation_call, R.id.navigation_chat, R.id.navigation_sys112,R.id.navigation_events,R.id.navigation_emergency)
                .setOpenableLayout(drawer)
                .build();

        // Both the drawer NavigationView and the bottom BottomNavigationView are bound to this
        // single controller, so selecting in either one moves the same back stack.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        NavigationUI.setupWithNavController(navView, navController);
    }

    /**
     * Does nothing when offline: no lookup is made and no toast is shown. When online, it starts
     * the fused lookup, then checks its outcome one second later on the main looper.
     */
    private void initLocation()  {

        gps = new GPSTracker(getApplicationContext());

        if (NetworkManager.isNetworkAvailable(getApplicationContext())) {

            getLastLocation();

            //  Т.к. была задержка асинхронной определения геолокации сделаем отложеный запуск
            //  для опроеления что в результате первого запроса получили геопозицию

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                public void run() {

                    // Falls back when the fused reading was judged implausible or had not arrived
                    // within the second. A reading that arrives later does not cancel this
                    // fallback.
                    if (!isMock || mLastLocation == null) {
                        Log.d(TAG, "getGpsLocation " + isMock + "  " + mLastLocation);

                        // If GPSTracker cannot supply a location either, the user sees the
                        // connectivity toast and the coordinate fields keep their previous values.
                        if (gps.canGetLocation()) {
                            wayLatitude = gps.getLatitude();
                            wayLongitude = gps.getLongitude();
                            // String concatenation gives Double.toString form; for example, 55.75
                            // becomes "55.75".
                            latitude = "" + wayLatitude;
                            Log.d(TAG, "Ответ от GPSTracker: " + latitude);
                            longitude = "" + wayLongitude;
                            Log.d(TAG, "Ответ от GPSTracker: " + longitude);

                            // An Intent carrying the phone, both coordinates and start_app for
                            // ServicePoint is sent only when start_app is non-empty.
                            if (!start_app.isEmpty()) {
                            // Для Гео и сайта

                            Log.d(TAG, "Отправление координат");
                            Context context = getApplicationContext();
                            Intent intent = new Intent(context, ServicePoint.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("start_app", start_app);
                            context.startService(intent);

                            }

                        } else {
                            logAndToast("Интернет не доступен. Ваш регион не определился.\nПроверьте в настройках подключение к Интернет");
                        }
                    }

                }
            }, 1000);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.main into the toolbar; its items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // nav_info and nav_medical open the PDF activities directly. nav_tools opens the system
        // notification settings for this package. Any other id falls through to the default
        // handling.
        switch (id) {
            case R.id.nav_info:
                Intent infoIntent = new Intent(this, InfoPdfActivity.class);
                startActivity(infoIntent);
                return true;

            case R.id.nav_medical:
                Intent messageIntent = new Intent(this, MedicalPdfActivity.class);
                startActivity(messageIntent);
                return true;

            case R.id.nav_tools:
                // FLAG_ACTIVITY_NEW_TASK and EXTRA_APP_PACKAGE point the settings screen at this
                // app's own package.
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Looks up the controller again from the host fragment. NavigationUI handles up or drawer
        // opening first; super runs only when navigateUp returns false.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration) || super.onSupportNavigateUp();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();


        // Проверка на Новое сообщение
        if (start_app.isEmpty()) {

            View view;

            Log.d(TAG, "Проверка на Новое сообщение: ");

            // Priority order: event, task and assignment flags go to the events tab, then sys112
            // flags, then chat flags, and last the plain event, sys112 and chat keys. For example,
            // with both new_sys112 and new_chat set, the sys112 tab wins.
            if (!new_event.isEmpty()) { // Новое событие
                view = navView.findViewById(R.id.navigation_events);
                // Clicking the bottom-navigation item view makes the bound NavController navigate
                // to that destination, as if the user had tapped it.
                view.performClick();
            } else if (!new_event_update.isEmpty()) { // Обновление события
                view = navView.findViewById(R.id.navigation_events);
                view.performClick();
            } else if (!new_tasks.isEmpty()) { // Новая задача
                view = navView.findViewById(R.id.navigation_events);
                view.performClick();
            } else if (!new_tasks_update.isEmpty()) { // Обновление задачи
                view = navView.findViewById(R.id.navigation_events);
                view.performClick();
            } else if (!new_assignment.isEmpty()) { // Напоминание
                view = navView.findViewById(R.id.navigation_events);
                view.performClick();
            } else if (!new_assignment_update.isEmpty()) { // Обновление Напоминания
                view = navView.findViewById(R.id.navigation_events);
                view.performClick();
            } else if (!new_sys112.isEmpty()) { // Новое важное
                view = navView.findViewById(R.id.navigation_sys112);
                view.performClick();
            } else if (!new_sys112_update.isEmpty()) { // Обновление Важного
                view = navView.findViewById(R.id.navigation_sys112);
                view.performClick();
            } else if (!new_chat.isEmpty()) { // Новое сообщение из чата
                view = navView.findViewById(R.id.navigation_chat);
                view.performClick();
            } else if (!new_group_chat.isEmpty()) { // Новое групповое сообщение из чата
                view = navView.findViewById(R.id.navigation_chat);
                view.performClick();
            } else if (!new_chat_dds.isEmpty()) { // Новое сообщение из чата спасателей
                view = navView.findViewById(R.id.navigation_chat);
                view.performClick();
            } else if (!event.isEmpty()) { // Переход на событие
                view = navView.findViewById(R.id.navigation_events);
                view.performClick();
                Log.d(TAG, "Переход на событие: ");
            } else if (!sys112.isEmpty()) { // Переход на Важное
                view = navView.findViewById(R.id.navigation_sys112);
                view.performClick();
                Log.d(TAG, "Переход на важное: ");
            } else if (!chat.isEmpty()) { // Переход на чаты
                view = navView.findViewById(R.id.navigation_chat);
                view.performClick();
                Log.d(TAG, "Переход на чаты: ");
            }

            // The flags select a tab once; later resumes keep the user's current tab.
            new_event = new_event_update = new_tasks = new_tasks_update = "";
            new_assignment = new_assignment_update = new_sys112 = new_sys112_update = "";
            new_chat = new_group_chat = new_chat_dds = event = sys112 = chat = "";

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The remaining lifecycle callbacks only call super and log.
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Asks the fused client for its cached last location. The success listener runs later on the
     * main thread, so the one-second delay in initLocation is what lets its result be seen.
     */
    private void getLastLocation() {

        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // Logic to handle location object
                            mLastLocation = location;

                            try {
                                // The plausibility result is what decides whether the fused
                                // coordinates are used. When it is false, the coordinates are left
                                // for the GPSTracker fallback.
                                isMock = isLocationPlausible(location);
                                Log.d(TAG, "isMock: " + isMock);

                                if (isMock) {
                                    wayLatitude = mLastLocation.getLatitude();
                                    wayLongitude = mLastLocation.getLongitude();
                                    latitude = "" + wayLatitude;
                                    Log.d(TAG, "Ответ от Google: " + latitude);
                                    longitude = "" + wayLongitude;
                                    Log.d(TAG, "Ответ от Google: " + longitude);

                                    if (!start_app.isEmpty()) {
                                        // Для Гео и сайта
                                        Log.d(TAG, "Отправление координат");
                                        Context context = getApplicationContext();
                                        Intent intent = new Intent(context, ServicePoint.class);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("latitude", latitude);
                                        intent.putExtra("longitude", longitude);
                                        intent.putExtra("start_app", start_app);
                                        context.startService(intent);
                                    }

                                }

                            } catch (Exception e) {
                                // Any exception thrown while judging or copying the reading shows
                                // the same connectivity toast as the GPSTracker failure.
                                logAndToast("Интернет не доступен. Ваш регион не определился.\nПроверьте в настройках подключение к Интернет");
                            }

                        } else {
                            Log.w(TAG, "getLastLocation:exception");
                        }
                    }
                });

    }

    /**
     * The state persists across calls on this activity instance. For example, a mock reading at A
     * sets lastMockLocation to A and the count to 0, and returns false because its distance to
     * itself is 0. A later real reading 500 m from A returns false, one 1500 m away returns true,
     * and after 20 real readings in a row every reading returns true.
     */
    private boolean isLocationPlausible(Location location) {
        if (location == null) return false;
        // A null location returns false before any state changes.
        boolean isMock = mockLocationsEnabled || location.isFromMockProvider();
        if (isMock) {
            // Reset the number of good readings
            lastMockLocation = location;
            numGoodReadings = 0;
        } else {
            numGoodReadings = Math.min(numGoodReadings + 1, 1000000); // Prevent overflow
        }
        if (numGoodReadings >= 20) lastMockLocation = null;

        // Plausible if there is no recent mock location or the reading is more than 1000m away from it
        return lastMockLocation == null || location.distanceTo(lastMockLocation) > 1000;
    }

    /**
     * Cancelling the previous toast first means only the newest message stays visible. It is
     * called from the delayed runnable and the success listener, both of which run on the main
     * thread.
     */
    private void logAndToast(String msg) {
        Log.d(TAG, msg);
        if(logToast !=null) {
           logToast.cancel();
       }
        logToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        logToast.setGravity(Gravity.BOTTOM, 0, 0);
        logToast.show();
    }

    // Проверка доступности сети
    public static class NetworkManager {

        /**
         * Returns true whenever the active network reports itself as connected. The Wi-Fi, mobile
         * and mobile-state lookups below only write log lines and never change the result.
         */
        public static boolean isNetworkAvailable(Context context) {

            // Uses the outer class's CONNECTIVITY_SERVICE and TAG constants, which a static nested
            // class can reach.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // if no network is available networkInfo will be null
            // otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnected()) {

                Log.d(TAG, "ONLINE");

                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

                switch (netInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        Log.d(TAG, "Wi-Fi");
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        Log.d(TAG, "Мобильная связь");
                        break;
                }

                // Mobile info is looked up even while Wi-Fi is active. When the device has no
                // mobile network, it is null and nothing is logged.
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Мобильный интернет
                if (mobile != null) {
                    NetworkInfo.State state = mobile.getState();
                    Log.d(TAG, "Мобильная связь " + state.name());

                    NetworkInfo.DetailedState dState = mobile.getDetailedState();
                    Log.d(TAG, "Мобильная связь " + dState.name());
                }

                return true;

            } else {
                Log.d(TAG, "OFFLINE");
                return false;
            }

        }
    }

    /**
     * Writes one ABI under "abi32". apply updates the in-memory preferences at once and saves to
     * disk in the background, so onCreate can read the value back right after the loop.
     */
    private void storeSUPPORTED_32_BIT_ABIS(String myVersion) {

        Context context = getApplicationContext();
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String abi32 = myVersion;
        editor.putString("abi32", abi32);
        Log.e(TAG, "abi32: " + abi32);
        editor.apply();

    }

    /**
     * Same as the 32-bit writer, but stores the value under "abi64".
     */
    private void storeSUPPORTED_64_BIT_ABIS(String myVersion) {

        Context context = getApplicationContext();
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String abi64 = myVersion;
        editor.putString("abi64", abi64);
        Log.e(TAG, "abi64: " + abi64);
        editor.apply();
    }

}

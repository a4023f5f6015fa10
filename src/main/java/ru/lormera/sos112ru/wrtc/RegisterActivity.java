/*
 * Acts as the launch gate for registration: on creation it reads the device ANDROID_ID, wipes the
 * saved phone and SMS code when any of the five runtime permissions is missing, saves the current
 * app version, and then opens exactly one next screen. Every saved value goes to the private
 * "ah_firebase" preferences file under the keys "phone", "sms" and "versionName", and the routing
 * step reads "phone" and "sms" back from that same file. Because the wipe runs before routing, a
 * user who lacks a permission is sent to CreateUserActivity.
 */
package ru.lormera.sos112ru.wrtc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;

import ru.lormera.sos112ru.wrtc.update.AppUtils;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = "RegisterActivity";

    public static String password = "";

    final Context context = this;

    private String[] PERMISSIONS;

    private String phone = "";
    private String sms = "";
    private String versionName = "";
    /**
     * Holds the Settings.Secure ANDROID_ID read in onCreate; in this class it is only logged.
     */
    private String token = "";

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_register);

        token = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.d(TAG, "Мой ANDROID_ID телефона: " + token);

        PERMISSIONS = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // If every permission is granted, the saved phone and code stay as they are; otherwise
        // both are overwritten with empty strings, which makes clientRegId below take its first
        // branch.
        if (hasPermissions(this, PERMISSIONS)) {
            Log.i(TAG, "Все разрешения даны ");
        } else {
            // Сохраняем телефон
            storePhone("");
            // Сохраняем код смс
            storeCodeSms("");
        }
        // Сохраняем версию приложения
        versionName = AppUtils.getVersionName(context);
        // Written on every creation, so after this screen runs the stored version matches what
        // AppUtils reports for the installed build.
        storeVersionName(versionName);

        // Must come after the stores above: apply() updates the in-memory preferences at once, so
        // the values read in clientRegId already include the wipe.
        clientRegId();
    }

    /**
     * Returns false at the first permission not granted and true otherwise, including when the
     * context or the array is null or the array is empty; e.g. with CAMERA denied, the loop stops
     * at the third entry and returns false.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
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

    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                s.equals("lib");
            }
        }
    }

    /**
     * Deletes depth-first, removing each child before its parent; the first child that fails to
     * delete makes the call return false without trying the remaining children or the directory
     * itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    // Проверка доступности сети
    public static class NetworkManager {

        /**
         * True only when there is an active network and it reports connected; with no active
         * network the info is null and the result is false.
         */
        public static boolean isNetworkAvailable(final Context context) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }

    }

    /**
     * Phone defaults to null and code to an empty string when unset, so a missing phone and a
     * blank phone take the same branch below.
     */
    private void clientRegId() {
            phone = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", null);
            sms = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("sms", "");

        // Called from onCreate on the main thread, where runOnUiThread runs the block immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks run in order: no phone opens CreateUserActivity, a phone without a code
                // opens CreateCodeSmsActivity, and both present open PermissionUtil; each branch
                // calls finishAffinity so Back does not return here.
                if (phone == null || phone.isEmpty()) {
                    Log.e(TAG, "phone: " + phone);
                    Intent intent = new Intent(RegisterActivity.this, CreateUserActivity.class);
                    startActivity(intent);
                    finishAffinity();
                } else {
                    if ("".equals(sms)) { // Если код пустой
                        Log.e(TAG, "sms: " + sms);
                        Intent intent = new Intent(RegisterActivity.this, CreateCodeSmsActivity.class);
                        startActivity(intent);
                        finishAffinity();
                    } else { // Если код введен
                        Intent intent = new Intent(RegisterActivity.this, PermissionUtil.class);
                        startActivity(intent);
                        finishAffinity();
                    }
                }
            }
        });
    }

    /**
     * Uses apply(), which changes memory at once and writes the file in the background; the key
     * must match the one clientRegId reads.
     */
    private void storePhone(String phone) {
        // Получение доступа к файлу настроек
        SharedPreferences phoneClient = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Получение доступа к настройкам
        SharedPreferences.Editor editor = phoneClient.edit();
        editor.putString("phone", phone);
        Log.e(TAG, "phone: " + phone);
        editor.apply();
    }

    private void storeCodeSms(String sms) {
        // Получение доступа к файлу настроек
        SharedPreferences codeSms = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Получение доступа к настройкам
        SharedPreferences.Editor editor = codeSms.edit();
        editor.putString("sms", sms);
        Log.e(TAG, "sms: " + sms);
        editor.apply();
    }

    private void storeVersionName(String versionName) {
        // Получение доступа к файлу настроек
        SharedPreferences versionNameClient = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Получение доступа к настройкам
        SharedPreferences.Editor editor = versionNameClient.edit();
        editor.putString("versionName", versionName);
        Log.e(TAG, "versionName: " + versionName);
        editor.apply();
    }
}

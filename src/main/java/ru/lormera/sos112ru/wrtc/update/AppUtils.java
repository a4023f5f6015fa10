package ru.lormera.sos112ru.wrtc.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version, as the package manager reports it: versionCode is compared with
 * the update server's, versionName is sent with the registration.
 */
public class AppUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

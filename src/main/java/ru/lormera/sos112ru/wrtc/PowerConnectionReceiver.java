/*
 * Logs the battery charge percentage computed from a broadcast's "level" and "scale" extras.
 */
package ru.lormera.sos112ru.wrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "PowerConnectionReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        int rawlevel = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        // Example: level 45 and scale 50 give 45 / 50 * 100 = 90.0; a missing scale defaults to 0,
        // and float division then yields NaN or Infinity instead of throwing.
        float level = (float) rawlevel / scale * 100.0F;
        Log.e(TAG, "Процент заряда батареи: " + level);
    }
}

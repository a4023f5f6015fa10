package ru.lormera.sos112ru.wrtc.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker32 {

    // Проверка обновления для устройств armeabi + arm64-v8a (файл update32.json), ответ показывается диалогом
    public static void checkForDialog(Context context) {
        if (context != null) {
            new CheckUpdateTask32(context, Constants.TYPE_DIALOG, true).execute();
        } else {
            Log.e(Constants.TAG, "The arg context is null");
        }
    }
}

package ru.lormera.sos112ru.wrtc.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker64 {

    // Проверка обновления для устройств arm64-v8a без 32-битных ABI (файл update64.json), ответ показывается диалогом
    public static void checkForDialog(Context context) {
        if (context != null) {
            new CheckUpdateTask64(context, Constants.TYPE_DIALOG, true).execute();
        } else {
            Log.e(Constants.TAG, "The arg context is null");
        }
    }
}

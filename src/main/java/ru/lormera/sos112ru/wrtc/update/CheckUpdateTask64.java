/*
 * Fetches the JSON file at update64.json, compares the version code in it with the installed one,
 * and offers a newer build by notification or dialog. The optional progress dialog is created in
 * onPreExecute, the download runs in doInBackground through HttpUtils.get, and onPostExecute
 * dismisses the dialog before parsing. parseJson writes the installed version name, and in the
 * dialog case a start flag, into the "ah_firebase" shared preferences.
 */
package ru.lormera.sos112ru.wrtc.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;

class CheckUpdateTask64 extends AsyncTask<Void, Void, String> {
    private static final String TAG = "CheckUpdateTask64";
    private Context mContext;
    private boolean mShowProgressDialog;
    private int mType;


    private ProgressDialog dialog;

    private String arm32 = "";
    private String arm64 = "";
    private String apkUrl = "";
    private static final String url = "https://updates.example/developer/update64.json"; //Адрес json файла с информацией об обновлении

    /**
     * type picks notification or dialog delivery using the Constants values, and
     * isShowProgressDialog controls the checking dialog.
     */
    CheckUpdateTask64(Context context, int type, boolean isShowProgressDialog) {
        this.mContext = context;
        this.mType = type;
        this.mShowProgressDialog = isShowProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgressDialog) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.android_auto_update_dialog_checking));
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // dialog is only created when the progress flag is set, hence the null check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A failed or empty download returns here without touching preferences.
        if (!TextUtils.isEmpty(s)) {
            // Cleared first, so a JSON error below leaves versionName empty rather than holding a
            // stale value.
            storeVersionName("");

            parseJson(s);
        }

    }

    private void parseJson(String s) {
        try {
            // Missing keys or a non-integer versionCode raise JSONException, which is caught and
            // logged with no update shown.
            JSONObject obj = new JSONObject(s);

            String updateMessage = obj.getString(Constants.APK_UPDATE_CONTENT);
            Log.e(TAG,"updateMessage: "+updateMessage);
            String apkUrl = obj.getString(Constants.APK_DOWNLOAD_URL);
            Log.e(TAG,"url: "+apkUrl);
            int apkCode = obj.getInt(Constants.APK_VERSION_CODE);
            Log.e(TAG,"apkCode: "+apkCode);

            int versionCode = AppUtils.getVersionCode(mContext);
            Log.e(TAG,"versionCode: "+versionCode);

            String versionName = AppUtils.getVersionName(mContext);
            Log.e(TAG,"versionName: "+versionName);
            storeVersionName(versionName);

            // For example, a remote code of 7 against an installed 6 counts as newer, while an
            // equal code of 6 does not.
            if (apkCode > versionCode) {

                // Types other than the two constants fall through both branches and show nothing.
                if (mType == Constants.TYPE_NOTIFICATION) {

                    NotificationHelper helper = new NotificationHelper(mContext);
                    helper.showNotification(updateMessage, apkUrl);

                } else if (mType == Constants.TYPE_DIALOG) {

                    storeVersionName(versionName);
                    storeStartApp("1");
                    showDialog(mContext, updateMessage, apkUrl);

                }

            } else {

                if (mShowProgressDialog) {
                    Log.e(TAG,"Установлена последняя версия");
                }
            }
        } catch (JSONException e) {
            Log.e("UpdateChecker", "parse json error");
        }

    }

    private void showDialog(Context context, String updateMessage, String apkUrl) {
        UpdateDialog.show(context, updateMessage, apkUrl);
    }

    private void storeVersionName(String versionName) {
        // Uses the same "ah_firebase" file as storeStartApp, and apply() saves the value without
        // blocking the caller.
        SharedPreferences mVersionName = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mVersionName.edit();
        editor.putString("versionName", versionName);
        Log.e(TAG,"versionName: "+versionName);
        editor.apply();
    }

    private void storeStartApp(String start_app) {
        SharedPreferences mStartApp = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartApp.edit();
        editor.putString("start_app", start_app);
        Log.e(TAG,"start_app: "+start_app);
        editor.apply();
    }


    @Override
    protected String doInBackground(Void... voids) {
        // Executes on a background thread, and the returned string is delivered to onPostExecute.
        return HttpUtils.get(url);
    }

}

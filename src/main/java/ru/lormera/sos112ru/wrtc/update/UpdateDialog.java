/*
 * Offers and performs an app update. show displays a download or cancel dialog. Download starts
 * DownloadTask, which shows a progress dialog the user cannot dismiss and streams the APK into the
 * cache on a background thread. It then closes the dialog and hands the file to the package
 * installer through a content URI from UpdateApkFileProvider, or shows a toast if the download
 * failed. The progress text always comes from the same formatted string resource, filled with a
 * percentage from 0 to 100.
 */
package ru.lormera.sos112ru.wrtc.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.lormera.sos112ru.wrtc.R;

class UpdateDialog {

    static void show(final Context context, String content, final String downloadUrl) {
        // A dialog cannot be attached to a finishing activity, so nothing is shown; a context that
        // is not an activity passes this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(R.string.android_auto_update_dialog_btn_download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new DownloadTask(context, downloadUrl).execute();
                    }
                })
                .setNegativeButton(R.string.android_auto_update_dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    // Загрузка APK в cache/update (см. res/xml/update_apk_paths.xml) и передача установщику
    private static class DownloadTask extends AsyncTask<Void, Integer, File> {
        private final Context mContext;
        private final String mUrl;
        private ProgressDialog dialog;

        DownloadTask(Context context, String url) {
            this.mContext = context;
            this.mUrl = url;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.android_auto_update_download_progress, 0));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected File doInBackground(Void... voids) {
            // The fixed file name means each download overwrites the previous APK instead of
            // piling up copies in the cache.
            File dir = new File(mContext.getCacheDir(), "update");
            File apk = new File(dir, "update.apk");
            HttpURLConnection conn = null;
            try {
                dir.mkdirs();
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(Constants.TAG, "download http code: " + conn.getResponseCode());
                    return null;
                }
                // The length is -1 when the server sends none; then no progress is published and
                // the dialog stays at 0 until the download ends.
                long total = conn.getContentLengthLong();
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // The product is computed as a long before dividing; for example
                            // 500000 of 2000000 bytes gives 50000000 / 2000000 = 25 percent.
                            publishProgress((int) (done * 100 / total));
                        }
                    }
                }
                return apk;
            } catch (IOException e) {
                Log.e(Constants.TAG, "download error: " + e);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setMessage(mContext.getString(R.string.android_auto_update_download_progress, values[0]));
        }

        @Override
        protected void onPostExecute(File apk) {
            // The dialog is closed first so it is never left open, whether the download failed or
            // worked.
            dialog.dismiss();
            if (apk == null) {
                Toast.makeText(mContext, "Не удалось загрузить обновление", Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri = UpdateApkFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".updateFileProvider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, and NEW_TASK is needed when
            // mContext is not an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}

/*
 * Blocking HTTP GET helper for the update package. get opens a connection with 10-second connect
 * and read timeouts and reads the whole body into memory, decoding it as UTF-8. Any I/O error is
 * logged and yields null, the same as a non-200 status, so callers cannot tell the two apart. The
 * connection is disconnected in every case, and the call must run off the main thread because
 * Android rejects network I/O there.
 */
package ru.lormera.sos112ru.wrtc.update;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

class HttpUtils {

    // GET запрос; тело ответа или null, если сервер недоступен или ответ не 200
    static String get(String urlStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(Constants.TAG, "http code: " + conn.getResponseCode());
                return null;
            }
            // try-with-resources closes the stream before finally disconnects the connection.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Log.e(Constants.TAG, "http get error: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/*
 * Chat with the DDS service chosen in ContactServicesDds ("add_file_service") or
 * ContactServicesSS ("add_file_service_ss"); kept under the service code's digits.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivityP4P612 extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        readService(intent);
        add_file_service = extra(intent, "add_file_service", "add_file_service_ss");
        caption = "Чат со службой " + code;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_single_chat;
    }

    @Override
    protected String chatKey() {
        return digits(code);
    }

    /** A service of ContactServicesSS comes with the SS room server and takes its lines there too. */
    @Override
    protected String insertUrl() {
        return pref(APPRTC_URL.equals(pref("apprtcSS")) ? "insert_messages_ss" : "insert_messages");
    }
}

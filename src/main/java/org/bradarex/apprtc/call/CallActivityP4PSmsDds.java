/*
 * Chat with the DDS operator opened from ChatDdsService's notification "Общение с оператором".
 * It gets no extras and reads what CallActivityP4PDds's caller (ChatFragmentDds) and ObjectChatDds
 * read from the preferences.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivityP4PSmsDds extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        region = pref("region");
        code = pref("phone_friend");
        latitude = pref("latitude");
        longitude = pref("longitude");
        address = pref("address");
        APPRTC_URL = pref("apprtc");
        HTTP_URL = pref("http");
        ServerUploadPath = pref("ServerUploadPath");
        dds = "1";
        caption = "Чат с оператором " + code;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_single_chat;
    }

    @Override
    protected String chatKey() {
        return digits(code);
    }

    @Override
    protected String insertUrl() {
        return pref("insert_messages");
    }
}

/*
 * Chat with a DDS operator from the DDS chat list (ChatFragmentDds): user_friend, name and
 * token_friend name the other side; kept under user_friend's digits as ChatDdsService names it.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivityP4PDds extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        region = extra(intent, "region");
        code = extra(intent, "user_friend");
        token = extra(intent, "token_friend");
        randomRoomID = extra(intent, "randomRoomID");
        latitude = extra(intent, "latitude");
        longitude = extra(intent, "longitude");
        address = extra(intent, "address");
        dds = extra(intent, "dds");
        onAddress = extra(intent, "onAddress");
        APPRTC_URL = extra(intent, "APPRTC_URL");
        HTTP_URL = extra(intent, "HTTP_URL");
        String name = extra(intent, "name");
        caption = "Чат: " + (name.isEmpty() ? code : name);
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

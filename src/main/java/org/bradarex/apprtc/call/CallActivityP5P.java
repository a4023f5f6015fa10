/*
 * Chat with the 112 operator (tip 3) from call_112/P3PRTCActivity or the "Чаты" tab
 * (ChatCallFragment112); "msg_chat" is the first message. Kept under the room id.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivityP5P extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        read112(intent);
        add_file_service = extra(intent, "add_file_service");
        firstMessage = extra(intent, "msg_chat");
        caption = "Чат: служба " + code;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_single_chat;
    }

    @Override
    protected String chatKey() {
        return randomRoomID;
    }
}

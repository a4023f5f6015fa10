/*
 * Chat with the 112 operator about an event (MainTextObjectAlarm menu "emergence_dds"): the event
 * text "message_event" is the first message. Kept under the room id.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivityP5PAlarm extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        read112(intent);
        add_file_service = extra(intent, "add_file_service");
        firstMessage = extra(intent, "message_event");
        caption = "Вызов ДДС по событию";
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

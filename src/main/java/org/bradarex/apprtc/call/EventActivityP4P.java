/*
 * Chat of the event open in MainTextObjectAlarm (tap on its text). It gets no extras and reads
 * the preferences MainTextObjectAlarm reads; the event id "id_call" is the room and the chat
 * table, so the messages land in ChatWith<id_call> that AssignmentArchiveActivityP4P shows.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

import ru.lormera.sos112ru.wrtc.R;

public class EventActivityP4P extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        code = pref("id_call");
        region = pref("region");
        randomRoomID = code;
        address = pref("address");
        latitude = pref("latitude");
        longitude = pref("longitude");
        APPRTC_URL = pref("apprtc");
        HTTP_URL = pref("http");
        ServerUploadPath = pref("ServerUploadPath");
        add_file_service = pref("add_file_service");
        caption = "Чат события " + code;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_single_chat;
    }

    @Override
    protected String chatKey() {
        return code;
    }
}

/*
 * Chat with a contact (ContactsChat "ЧАТ", ContactsFragment); the chat is kept under the
 * contact's phone digits.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivityP4P extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        readContact(intent);
        caption = "Чат: " + code;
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

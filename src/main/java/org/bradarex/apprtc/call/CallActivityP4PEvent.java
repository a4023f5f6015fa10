/*
 * Chat with a contact about an event (Contacts, ContactsAssignmentEvent): the event text
 * (MESSAGE_EVENT) is the first message sent.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivityP4PEvent extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        readContact(intent);
        tip = extra(intent, EXTRA_TYPE);
        firstMessage = extra(intent, EXTRA_MESSAGE_EVENT);
        caption = "Событие: " + code;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_single_chat;
    }

    @Override
    protected String chatKey() {
        return digits(code);
    }
}

/*
 * Video call with a contact (ContactsChat "ВИДЕОЗВОНОК"): the contact's phone and token come in
 * the "ru.lormera.sos112.*" keys.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

public class CallActivityP3P extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        readContact(intent);
        caption = "Видеозвонок: " + code;
    }
}

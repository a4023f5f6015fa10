/*
 * Audio call with a contact (ContactsChat "АУДИОЗВОНОК"): as CallActivityP3P without camera and
 * video.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

public class CallActivityP3PCall extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        readContact(intent);
        caption = "Аудиозвонок: " + code;
    }

    @Override
    protected boolean video() {
        return false;
    }
}

/*
 * Video call with the DDS service chosen in ContactServicesDds/ContactServicesSS (code, token and
 * the operator text "vid").
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

public class CallActivityP3P612 extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        readService(intent);
        caption = "Видеозвонок в службу " + code;
    }
}

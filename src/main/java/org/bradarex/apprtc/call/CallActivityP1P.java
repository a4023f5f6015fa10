/*
 * Video stream to the 112 operator (tip 1), started by call_112/P1PRTCActivity with the service
 * chosen there. Everything else is CallActivityBase.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

public class CallActivityP1P extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        read112(intent);
        caption = "Видеотрансляция: служба " + code;
    }
}

/*
 * Video call with the 112 operator (tip 2), started by call_112/P2PRTCActivity with the service
 * chosen there.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

public class CallActivityP2P extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        read112(intent);
        caption = "Видеозвонок: служба " + code;
    }
}

/*
 * Police video call (CallFragment button6 through call_112/P1PRTCActivityPolice): the callee id
 * comes as "message", the operator text as "smsMessageDds" and no tip is given.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;

public class CallActivityP1P102New extends CallActivityBase {
    @Override
    protected void readExtras(Intent intent) {
        region = extra(intent, "region");
        code = extra(intent, "message");
        randomRoomID = extra(intent, "randomRoomID");
        latitude = extra(intent, "latitude");
        longitude = extra(intent, "longitude");
        dds = extra(intent, "dds");
        onAddress = extra(intent, "onAddress");
        address = extra(intent, "address");
        APPRTC_URL = extra(intent, "APPRTC_URL");
        HTTP_URL = extra(intent, "HTTP_URL");
        ServerUploadPath = extra(intent, "ServerUploadPath");
        // Same text as P1PRTCActivityPolice composes (stream, tip 1) and does not send.
        tip = "1";
        smsMessage = extra(intent, "smsMessageDds") + "\n" + latitude + "\n" + longitude + "\n"
                + tip + "\n" + "1121" + randomRoomID + region;
        caption = "Видеовызов полиции (102)";
    }
}

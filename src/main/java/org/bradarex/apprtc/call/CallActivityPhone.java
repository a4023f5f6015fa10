/*
 * Phone call (tip 4) from call_112/CallPhoneActivity or ContactServicesSS: the number travels in
 * the preference numPhoneEmergency that the caller wrote just before. The operator gets the
 * location message through HTTP_URL and the phone dials the number; no room is joined.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;
import android.net.Uri;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivityPhone extends CallActivityBase {
    private String numPhoneEmergency;

    @Override
    protected void readExtras(Intent intent) {
        read112(intent);
        numPhoneEmergency = prefs.getString("numPhoneEmergency", "112");
        caption = "Звонок: " + numPhoneEmergency;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_call;
    }

    @Override
    protected boolean video() {
        return false;
    }

    @Override
    protected void start() {
        findViewById(R.id.call_audio).setOnClickListener(v -> dial());
        status("Набор номера " + numPhoneEmergency);
        notifyOperator();
        dial();
    }

    private void dial() {
        openApp(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(numPhoneEmergency))));
    }
}

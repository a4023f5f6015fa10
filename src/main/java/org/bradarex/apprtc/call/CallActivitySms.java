/*
 * SMS (tip 5) from call_112/CallSmsActivity or ContactServicesSS: smsMessage goes by SMS to the
 * number in the preference numPhoneEmergency (the SMS app opens with it, as SmsFragment does);
 * the operator gets it through HTTP_URL too. No room is joined.
 */
package org.bradarex.apprtc.call;

import android.content.Intent;
import android.net.Uri;

import ru.lormera.sos112ru.wrtc.R;

public class CallActivitySms extends CallActivityBase {
    private String numPhoneEmergency;

    @Override
    protected void readExtras(Intent intent) {
        read112(intent);
        numPhoneEmergency = prefs.getString("numPhoneEmergency", "112");
        caption = "SMS: " + numPhoneEmergency;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_single_chat_sms;
    }

    @Override
    protected boolean video() {
        return false;
    }

    @Override
    protected void start() {
        textSend.setText(smsMessage);
        status("SMS на номер " + numPhoneEmergency);
        notifyOperator();
        onSend(smsMessage);
    }

    @Override
    protected void onSend(String text) {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(numPhoneEmergency)));
        sms.putExtra("sms_body", text);
        openApp(sms);
    }
}

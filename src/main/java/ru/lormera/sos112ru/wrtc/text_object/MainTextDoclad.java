/*
 * Shows one operational report, taken from the Intent extra "message_event", as MainTextObjectArchive
 * shows its text. Opened from Sys112FragmentOperational with the report's anons and type "operational".
 */
package ru.lormera.sos112ru.wrtc.text_object;

import ru.lormera.sos112ru.wrtc.R;

public class MainTextDoclad extends MainTextObjectArchive {

    @Override
    protected int layout() {
        return R.layout.activity_main_doclad;
    }
}

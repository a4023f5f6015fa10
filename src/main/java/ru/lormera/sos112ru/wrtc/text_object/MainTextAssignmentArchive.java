/*
 * Shows the text of one assignment (extra ObjectsFragmentArchiveAssignment.EXTRA_MESSAGE_EVENT,
 * opened from AssignmentFragment and ObjectsFragmentArchiveAssignment) as MainTextObjectArchive shows
 * its text. A tap on the text opens the assignment's chat, AssignmentArchiveActivityP4P, which reads
 * the call id the list stored in preference "id_call".
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.content.Intent;

import org.bradarex.apprtc.call.AssignmentArchiveActivityP4P;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextModel;
import ru.lormera.sos112ru.wrtc.ui.objects.ObjectsFragmentArchiveAssignment;

public class MainTextAssignmentArchive extends MainTextObjectArchive {

    @Override
    protected int layout() {
        return R.layout.activity_assignment;
    }

    @Override
    protected String message() {
        return getIntent().getStringExtra(ObjectsFragmentArchiveAssignment.EXTRA_MESSAGE_EVENT);
    }

    /** Переход в чат поручения */
    @Override
    protected void onText(DocladTextModel docladTextModel) {
        startActivity(new Intent(this, AssignmentArchiveActivityP4P.class));
    }
}

/*
 * Hosts an archive list under an action bar. The list fragments read the extras "search" and
 * "id_call" from this activity's intent and set its title. MainTextObjectAlarm and MainTextObject
 * open it without "type" (archive of events); MainTextTasks passes type "tasks" and
 * AssignmentFragment type "assignment".
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.lormera.sos112ru.wrtc.ui.objects.ObjectsFragmentArchiveAssignment;
import ru.lormera.sos112ru.wrtc.ui.objects.ObjectsFragmentArchiveEvent;
import ru.lormera.sos112ru.wrtc.ui.objects.ObjectsFragmentArchiveTasks;

public class MainObjectsArchiveEvent extends AppCompatActivity {
    private static final String TAG = MainObjectsArchiveEvent.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String type = getIntent().getStringExtra("type");
        Log.d(TAG, "type: " + type);
        if (savedInstanceState == null) {
            Fragment fragment;
            if ("tasks".equals(type)) {
                fragment = new ObjectsFragmentArchiveTasks();
            } else if ("assignment".equals(type)) {
                fragment = new ObjectsFragmentArchiveAssignment();
            } else {
                fragment = new ObjectsFragmentArchiveEvent();
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

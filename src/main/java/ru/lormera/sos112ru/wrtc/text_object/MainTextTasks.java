/*
 * Shows the text of one task (extra "message_event", opened from TasksFragment) as
 * MainTextObjectArchive shows its text. Its menu opens the archive of tasks for the task's call id.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import ru.lormera.sos112ru.wrtc.R;

public class MainTextTasks extends MainTextObjectArchive {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tasks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            /** Переход к архиву заданий */
            Intent intent = new Intent(this, MainObjectsArchiveEvent.class);
            intent.putExtra("search", "archive");
            intent.putExtra("id_call", getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("id_call", ""));
            intent.putExtra("type", "tasks");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the text of one support event (extra "message_event", opened from EventsFragment) as
 * MainTextObjectArchive shows its text. Its menu opens the object's phone list or the archive of the
 * event, the same way MainTextObjectAlarm does.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import ru.lormera.sos112ru.wrtc.R;

public class MainTextObject extends MainTextObjectArchive {

    @Override
    protected int layout() {
        return R.layout.activity_main_object;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.object, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.call_friend) {
            /** Переход к списку телефонов объекта */
            startActivity(new Intent(this, MainTextObjectPhone.class));
            return true;
        } else if (id == R.id.search) {
            /** Переход к архиву события */
            Intent intent = new Intent(this, MainObjectsArchiveEvent.class);
            intent.putExtra("search", "archive");
            intent.putExtra("id_call", getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("id_call", ""));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the text of one support event (extra "message_event", opened from EventsFragment) under an
 * action bar. Its menu opens the object's phone list or the archive of the event, the same way
 * MainTextObjectAlarm does.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextAdapter;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextModel;

public class MainTextObject extends AppCompatActivity {
    private static final String TAG = MainTextObject.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_object);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String message_event = getIntent().getStringExtra("message_event");
        Log.d(TAG, "message_event: " + message_event);

        ArrayList<DocladTextModel> docladTextModels = new ArrayList<>();
        docladTextModels.add(new DocladTextModel(message_event));

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Нажатие на текст события ничего не делает.
        recyclerView.setAdapter(new DocladTextAdapter(this, docladTextModels, (docladTextModel, position) -> { }));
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
            intent.putExtra("id_call", getSharedPreferences("ah_firebase", 0).getString("id_call", ""));
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one operational report, taken from the Intent extra "message_event", as a single row in a
 * RecyclerView under an action bar whose up arrow acts as back. Opened from
 * Sys112FragmentOperational with the report's anons and type "operational".
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextAdapter;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextModel;

public class MainTextDoclad extends AppCompatActivity {
    private static final String TAG = MainTextDoclad.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_doclad);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String type = getIntent().getStringExtra("type");
        Log.d(TAG, "type: " + type);
        String message_event = getIntent().getStringExtra("message_event");
        Log.d(TAG, "message_event: " + message_event);

        ArrayList<DocladTextModel> docladTextModels = new ArrayList<>();
        docladTextModels.add(new DocladTextModel(message_event));

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // A tap on the report does nothing.
        recyclerView.setAdapter(new DocladTextAdapter(this, docladTextModels, (docladTextModel, position) -> { }));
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

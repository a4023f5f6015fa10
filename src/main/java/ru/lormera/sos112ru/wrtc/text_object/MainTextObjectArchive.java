/*
 * Shows the text of one archived event or task (extra "message_event", opened from
 * ObjectsFragmentArchiveEvent and ObjectsFragmentArchiveTasks) as a single row under an action bar
 * whose up arrow acts as back. The other text screens (MainTextObject, MainTextTasks, MainTextDoclad,
 * MainTextAssignmentArchive) are this screen with their own layout, menu or row tap.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextAdapter;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextModel;

public class MainTextObjectArchive extends AppCompatActivity {
    private static final String TAG = MainTextObjectArchive.class.getSimpleName();

    protected int layout() {
        return R.layout.activity_main_object_archive;
    }

    protected String message() {
        return getIntent().getStringExtra("message_event");
    }

    /** A tap on the text does nothing here. */
    protected void onText(DocladTextModel docladTextModel) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String message_event = message();
        Log.d(TAG, "message_event: " + message_event);

        ArrayList<DocladTextModel> docladTextModels = new ArrayList<>();
        docladTextModels.add(new DocladTextModel(message_event));

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new DocladTextAdapter(this, docladTextModels,
                (docladTextModel, position) -> onText(docladTextModel)));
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

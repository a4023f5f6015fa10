/*
 * Shows the text of one assignment (extra ObjectsFragmentArchiveAssignment.EXTRA_MESSAGE_EVENT,
 * opened from AssignmentFragment and ObjectsFragmentArchiveAssignment) under an action bar. A tap
 * on the text opens the assignment's chat, AssignmentArchiveActivityP4P, which reads the call id
 * the list stored in preference "id_call".
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.bradarex.apprtc.call.AssignmentArchiveActivityP4P;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextAdapter;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextModel;
import ru.lormera.sos112ru.wrtc.ui.objects.ObjectsFragmentArchiveAssignment;

public class MainTextAssignmentArchive extends AppCompatActivity {
    private static final String TAG = MainTextAssignmentArchive.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String message_event = getIntent().getStringExtra(ObjectsFragmentArchiveAssignment.EXTRA_MESSAGE_EVENT);
        Log.d(TAG, "message_event: " + message_event);

        ArrayList<DocladTextModel> docladTextModels = new ArrayList<>();
        docladTextModels.add(new DocladTextModel(message_event));

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Переход в чат поручения
        recyclerView.setAdapter(new DocladTextAdapter(this, docladTextModels, (docladTextModel, position) ->
                startActivity(new Intent(this, AssignmentArchiveActivityP4P.class))));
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

package ru.lormera.sos112ru.wrtc;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video of a chat message at extra "url" (extra "type" is "video"). The player is the
 * platform VideoView, a plain stand-in for the device's video renderer.
 */
public class ExoPlayerActivity extends AppCompatActivity {

    private static final String TAG = "ExoPlayerActivity";
    private VideoView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_player_2);

        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "Video из базы: " + url);

        playerView = findViewById(R.id.playerView);
        playerView.setMediaController(new MediaController(this));
        playerView.setVideoURI(Uri.parse(url));
        playerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.pause();
    }
}

package ru.lormera.sos112ru.wrtc;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows the picture of a chat message full screen: extra "url" is the file on the server, extra
 * "type" the message type ("images", or "video" on Android Q and older, where Glide shows the
 * video's frame).
 */
public class ImageViewerActivityEvent extends AppCompatActivity {

    private static final String TAG = "ImageViewerActivityEvent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        String url = getIntent().getStringExtra("url");
        String type = getIntent().getStringExtra("type");
        Log.d(TAG, "Фото из базы: " + url + " type: " + type);

        ImageView iv_photo = findViewById(R.id.iv_photo);
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.spinner_ring)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_photo);
    }
}

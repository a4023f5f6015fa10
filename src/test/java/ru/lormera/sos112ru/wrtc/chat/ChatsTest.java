package ru.lormera.sos112ru.wrtc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.bradarex.apprtc.call.CallActivityP4PDds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import backend.Backend;
import backend.BackendChats;
import backend.Phone;
import backend.PhoneBook;
import ru.lormera.sos112ru.wrtc.ExoPlayerActivity;
import ru.lormera.sos112ru.wrtc.ImageViewerActivityEvent;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.ui.chat.ChatFragmentDds;
import ru.lormera.sos112ru.wrtc.ui.chat.ObjectChatDds;

/** The chat lists and messages against the backend stub. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatsTest {
    private static final String ME = "+79005550001", FRIEND = "+79005550002";
    private Backend b;
    private Context app;

    @Before
    public void setUp() {
        b = Backend.start();
        app = RuntimeEnvironment.getApplication();
        PhoneBook.install();
        app.getSharedPreferences("ah_firebase", 0).edit().putString("phone", ME)
                .putString("regId", "0123456789abcdef").putString("phone_friend", FRIEND)
                .putString("get_chat", b.url("/get_chat")).putString("get_messages", b.url("/get_messages")).commit();
    }

    @Test
    public void dispatcherChatIsListedAndOpensItsChatScreen() {
        BackendChats.message(b, "**600110", ME, "Ожидайте бригаду", "text", "", "ЕДДС города", "1");
        new ObjectChatDds(app).getChatDds();
        Phone.idle();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatFragmentDds fragment = new ChatFragmentDds();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("ЕДДС города", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(CallActivityP4PDds.class.getName(), chat.getComponent().getClassName());
        assertEquals("**600110", chat.getStringExtra("user_friend"));
    }

    /** Taps the picture of an incoming message of the given type and returns what it starts. */
    private Intent tapMedia(String type, int view) {
        ChatModelEvent media = new ChatModelEvent();
        media.setMessageType(CustomChatMessageEventAdapter.MESSAGE_TYPE_IN);
        media.setType(type);
        media.setMessage("");
        media.setImageUrl(b.url("/files/" + type));
        ArrayList<ChatModelEvent> list = new ArrayList<>();
        list.add(media);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomChatMessageEventAdapter adapter = new CustomChatMessageEventAdapter(host, list);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 1);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(view).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(b.url("/files/" + type), open.getStringExtra("url"));
        return open;
    }

    @Test
    public void imageAndVideoMessagesOpenTheirViewers() {
        Intent image = tapMedia("images", R.id.images);
        assertEquals(ImageViewerActivityEvent.class.getName(), image.getComponent().getClassName());
        ImageViewerActivityEvent viewer = Robolectric.buildActivity(ImageViewerActivityEvent.class, image).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.iv_photo)).getDrawable());

        Intent video = tapMedia("video", R.id.go_video_message);
        assertEquals(ExoPlayerActivity.class.getName(), video.getComponent().getClassName());
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, video).setup().get();
        assertEquals(b.url("/files/video"), shadowOf((VideoView) player.findViewById(R.id.playerView)).getVideoURIString());
    }
}

/*
 * Robolectric tests of the chat screens against a Backend instance started in setUp. setUp also
 * writes the user's phone, the friend's phone and this backend's get_chat and get_messages URLs
 * into the "ah_firebase" preferences that the screens read. Each test seeds rows through the
 * BackendChats or BackendEvents helpers and hosts a fragment or activity. It then taps a row or
 * one of its inner views, takes the Intent the tap started from the activity's shadow, and builds
 * the target activity from that same Intent to check what it shows. pushListeners counts
 * LocalBroadcastManager registrations by reflection, so a test can see receivers being added or
 * dropped.
 */
package ru.lormera.sos112ru.wrtc.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.bradarex.apprtc.call.AssignmentArchiveActivityP4P;
import org.bradarex.apprtc.call.CallActivityP4PDds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.BackendChats;
import backend.BackendEvents;
import backend.Phone;
import backend.PhoneBook;
import ru.lormera.sos112ru.wrtc.ExoPlayerActivity;
import ru.lormera.sos112ru.wrtc.ImageViewerActivityEvent;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.contact.ContactsTest;
import ru.lormera.sos112ru.wrtc.ui.chat.ChatFragmentDds;
import ru.lormera.sos112ru.wrtc.ui.chat.ObjectChatDds;

/** The chat lists and messages against the backend stub. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatsTest {
    /**
     * ME is the number the dispatcher message is sent to and the assignment is made for; FRIEND is
     * only stored under "phone_friend".
     */
    private static final String ME = "+79005550001", FRIEND = "+79005550002";
    private Backend b;
    private Context app;

    @Before
    public void setUp() {
        b = Backend.start();
        app = RuntimeEnvironment.getApplication();
        PhoneBook.install();
        // Every URL comes from b.url, so each screen under test calls this test's backend.
        app.getSharedPreferences("ah_firebase", 0).edit().putString("phone", ME)
                .putString("regId", "0123456789abcdef").putString("phone_friend", FRIEND)
                .putString("get_chat", b.url("/get_chat")).putString("get_messages", b.url("/get_messages")).commit();
    }

    @Test
    public void dispatcherChatIsListedAndOpensItsChatScreen() {
        // The service name is what the list row must show, and the text is what the opened chat
        // must show.
        BackendChats.message(b, "**600110", ME, "Ожидайте бригаду", "text", "", "ЕДДС города", "1");
        // The list is fetched and idled before the fragment exists, so the fragment has the
        // dispatcher chat when it is first laid out.
        new ObjectChatDds(app).getChatDds();
        Phone.idle();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatFragmentDds fragment = new ChatFragmentDds();
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.list);
        // Plain ints act as MeasureSpecs with mode UNSPECIFIED and sizes 1080 and 1920; measure
        // and layout create the child rows, so getChildAt(0) is not null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("ЕДДС города", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
        // getNextStartedActivity returns and removes the Intent the click recorded, or null if the
        // click started nothing.
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(CallActivityP4PDds.class.getName(), chat.getComponent().getClassName());

        // the chat screen shows the service's line from its stored conversation
        CallActivityP4PDds screen = Robolectric.buildActivity(CallActivityP4PDds.class, chat).setup().get();
        // The stored conversation is loaded after setup, so idle runs before the first row is
        // read.
        Phone.idle();
        View line = ContactsTest.row(screen.findViewById(R.id.recycler_view), 0);
        assertEquals("Ожидайте бригаду", ((TextView) line.findViewById(R.id.message_text)).getText().toString());
    }

    /** How many registrations wait for the dispatcher chat's pushes. */
    @SuppressWarnings("unchecked")
    private static int pushListeners() throws ReflectiveOperationException {
        // mActions is LocalBroadcastManager's private map from each action string to the receivers
        // registered for it.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> listeners = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())))
                .get("pushNotificationChatDds");
        // An action with no receivers has no key in the map, so null counts as zero.
        return listeners == null ? 0 : listeners.size();
    }

    /**
     * The baseline is taken with the fragment attached. A pull followed by idle must leave the
     * count unchanged, so a reload adds no registration. After a pull followed at once by removal,
     * the count must fall by exactly one: the fragment's own registration goes, and the pending
     * reload must not register again once the screen is gone.
     */
    @Test
    public void pulledDispatcherListReloadsOnceAndNotAfterItIsLeft() throws ReflectiveOperationException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatFragmentDds fragment = new ChatFragmentDds();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        int listening = pushListeners();
        Phone.refresh(fragment.requireView());
        Phone.idle(1.5);
        assertEquals(listening, pushListeners());
        // pulled again and left within a second
        Phone.refresh(fragment.requireView());
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        Phone.idle(1.5);
        assertEquals(listening - 1, pushListeners());
    }

    /** Taps the view of the chat's row n and returns what the tap started. */
    private static Intent tapLine(AssignmentArchiveActivityP4P chat, int n, int view) {
        // The click goes to the child with id view inside row n, not to the row, which is how the
        // photo and video buttons are reached.
        ContactsTest.row(chat.findViewById(R.id.recycler_view), n).findViewById(view).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void photoAndVideoLinesOfAnAssignmentChatOpenTheirViewers() {
        // The assignment's id_call links both chat lines to it, and it is stored below so the
        // archive screen opens this call.
        String call = (String) BackendEvents.assignment(b, ME, "Служба 112", "Пожар", "Пожар на складе", "Выезжайте.").get("id_call");
        Map<String, Object> photo = BackendEvents.chat(b, "assignment", call, "112", "Служба 112", "Фото с места");
        // The returned line maps are edited afterwards to make one a photo line and one a video
        // line; photo is added first, so it is row 0 and video is row 1.
        photo.put("type", "images");
        photo.put("image", b.url("/files/photo.png"));
        Map<String, Object> video = BackendEvents.chat(b, "assignment", call, "112", "Служба 112", "Видео с места");
        video.put("type", "video");
        video.put("image", b.url("/files/video.mp4"));
        // Stored before the activity is built, so it has the call id and the additional-info URL
        // when it starts.
        app.getSharedPreferences("ah_firebase", 0).edit().putString("id_call", call)
                .putString("support_additinfo", b.url("/support_additinfo")).commit();
        AssignmentArchiveActivityP4P chat = Robolectric.buildActivity(AssignmentArchiveActivityP4P.class).setup().get();
        Phone.idle();

        Intent image = tapLine(chat, 0, R.id.images);
        assertEquals(ImageViewerActivityEvent.class.getName(), image.getComponent().getClassName());
        ImageViewerActivityEvent viewer = Robolectric.buildActivity(ImageViewerActivityEvent.class, image).setup().get();
        Phone.idle();
        // the served 160x120 picture, not the spinner placeholder
        Drawable shown = ((ImageView) viewer.findViewById(R.id.iv_photo)).getDrawable();
        // For a 160x120 picture, 4*120 = 480 = 3*160, so the check holds at any uniform scaling of
        // that picture and fails for a drawable of another shape.
        assertEquals(4 * shown.getIntrinsicHeight(), 3 * shown.getIntrinsicWidth());

        Intent player = tapLine(chat, 1, R.id.go_video_message);
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        ExoPlayerActivity exo = Robolectric.buildActivity(ExoPlayerActivity.class, player).setup().get();
        // The player's VideoView must get the served video URL exactly as the chat line carried
        // it.
        assertEquals(b.url("/files/video.mp4"), shadowOf((VideoView) exo.findViewById(R.id.playerView)).getVideoURIString());
    }
}

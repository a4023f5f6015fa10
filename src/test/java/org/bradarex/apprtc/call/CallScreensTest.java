/*
 * Drives each call screen of this package under Robolectric, launching it from an intent shaped
 * like the one the chooser sends, then checking what the screen shows and what reached the
 * backend's tables. setUp starts the backend, picks a fresh room number and stores the user's
 * phone, name and emergency number in the ah_firebase preferences before any screen is built.
 * Helpers build the intent (call112), create and idle a screen (launch), read text views and
 * filter backend rows down to this test's room. Backend rows are read right after launch, so the
 * tests depend on launch idling before it returns.
 */
package org.bradarex.apprtc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.BackendChats;
import backend.Phone;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.contact.ContactsTest;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessages;

/** Each call kind through its screen, with the room server and operator of the backend stub. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallScreensTest {
    /**
     * Backend handle from Backend.start(); the tests read its tables and swap its request handlers
     * through it.
     */
    private Backend b;
    private String room;

    @Before
    public void setUp() {
        b = Backend.start();
        // Eight-digit room id: 10000000 plus a value below 90000000 gives 10000000 to 99999999,
        // and clients() filters on it so rows of other runs are left out, though a repeated number
        // is not excluded.
        room = Integer.toString(10000000 + new Random().nextInt(90000000));
        // commit() writes synchronously, so screens built later in the test read these values;
        // this phone is also the recipient of the message seeded in the contact chat test.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("phone", "+79990001122").putString("name", "Иван")
                .putString("numPhoneEmergency", "112").commit();
    }

    /**
     * smsMessage is code, both coordinates, tip, then 112 + tip + room + region, so code 1022, tip
     * 2 and room 12345678 give 1022\n55.75\n37.61\n2\n11221234567877, the layout CallTabTest
     * expects from the chooser.
     */
    private Intent call112(Class<?> screen, String code, String tip) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("region", "77").putExtra("tip", tip).putExtra("randomRoomID", room)
                .putExtra("latitude", "55.75").putExtra("longitude", "37.61").putExtra("smsMessage112", code)
                .putExtra("smsMessage", code + "\n55.75\n37.61\n" + tip + "\n112" + tip + room + "77")
                .putExtra("address", "Москва, Тверская 1").putExtra("onAddress", "1")
                .putExtra("APPRTC_URL", b.url("/apprtc")).putExtra("HTTP_URL", b.url("/http"));
    }

    private <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, and the idle comes before the activity is
        // returned, so every assertion after launch sees the state after that idle.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Phone.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        // Searches the whole window through the decor view, so views outside the content layout
        // are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // The id must name a TextView present under v: a missing id gives a NullPointerException
        // and any other view type a ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The clients of this test's room on the room server. */
    private List<Map<String, Object>> clients() {
        // Matching rows are copied while the table list's lock is held, so callers can count and
        // read them after the lock is released.
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> all = b.table("room_clients");
        synchronized (all) {
            for (Map<String, Object> row : all) if (room.equals(row.get("room"))) list.add(row);
        }
        return list;
    }

    private Map<String, Object> lastCall() {
        List<Map<String, Object>> calls = b.table("calls");
        // Takes the newest row; with no calls recorded, get(-1) throws IndexOutOfBoundsException
        // and fails the test.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void callJoinsRoomTellsOperatorTogglesAndHangsUp() {
        // Code 1022 and tip 2 match what the chooser sends for service 102 in CallTabTest, the
        // service the title names.
        CallActivityP2P a = launch(CallActivityP2P.class, call112(CallActivityP2P.class, "1022", "2"));

        assertEquals("Видеозвонок: служба 102", text(a, R.id.contact_name_call));
        assertEquals("Комната: " + room, text(a, R.id.roomRtc));
        assertEquals("Москва, Тверская 1", text(a, R.id.text_address));
        // One client in this room means the screen joined during launch; the last calls row shows
        // the operator was told of the same room.
        assertEquals(1, clients().size());
        assertEquals(room, lastCall().get("room"));

        a.findViewById(R.id.button_call_toggle_mic).performClick();
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // The mic toggle acts on the system AudioManager, so the mute state is read there rather
        // than from the button.
        assertTrue(audio.isMicrophoneMute());

        a.findViewById(R.id.button_call_disconnect).performClick();
        // Idle after the hang-up so the leave completes before the room is counted again.
        Phone.idle();
        assertTrue(a.isFinishing());
        assertEquals(0, clients().size());

        // hung up before the room answers: the room is left all the same
        CountDownLatch hungUp = new CountDownLatch(1);
        Backend.Handler join = b.handler("/apprtc/join");
        // The replacement join handler blocks until the latch opens or 5 seconds pass; once
        // released it defers to the saved handler, on timeout it answers with an empty string.
        b.handle("/apprtc/join", req -> hungUp.await(5, TimeUnit.SECONDS) ? join.answer(req) : "");
        try {
            // Built directly instead of through launch, so no idle runs between creating the
            // screen and the hang-up, and the join is still pending when disconnect is clicked.
            a = Robolectric.buildActivity(CallActivityP2P.class, call112(CallActivityP2P.class, "1022", "2")).setup().get();
            a.findViewById(R.id.button_call_disconnect).performClick();
            // The latch opens only after the click, so the room's answer arrives after the
            // hang-up, which is the case under test.
            hungUp.countDown();
            Phone.idle();
        } finally {
            // Restored in finally so later requests get normal join answers even if this part
            // fails.
            b.handle("/apprtc/join", join);
        }
        assertEquals(0, clients().size());

        // an audio call has no camera to switch
        Intent audioCall = new Intent(RuntimeEnvironment.getApplication(), CallActivityP3PCall.class)
                .putExtra(CallActivityBase.EXTRA_MESSAGE, "+79995554433").putExtra(CallActivityBase.EXTRA_ROOMID, room)
                .putExtra(CallActivityBase.EXTRA_APPRTC_URL, b.url("/apprtc"));
        // Only phone, room and room server are given; the audio call screen must hide the camera
        // switch.
        assertEquals(View.GONE, launch(CallActivityP3PCall.class, audioCall)
                .findViewById(R.id.button_call_switch_camera).getVisibility());
    }

    @Test
    public void contactChatShowsTheStoredConversationAndSendsThroughInsertMessages() {
        // Points the chat endpoints at the backend before the screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("get_messages", b.url("/get_messages")).putString("insert_messages", b.url("/insert_messages"))
                .putString("get_chat", b.url("/get_chat")).commit();
        // Friend number derived from the room: room 12345678 gives +79992345678, so each run talks
        // to a different contact.
        String friend = "+7999" + room.substring(1);
        // Seeds one text message from the friend to the user stored in setUp, which the screen
        // must show as row 0.
        BackendChats.message(b, friend, "+79990001122", "Вы где?", "text", "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivityP4P.class)
                .putExtra(CallActivityBase.EXTRA_MESSAGE, friend).putExtra(CallActivityBase.EXTRA_ROOMID, room)
                .putExtra(CallActivityBase.EXTRA_APPRTC_URL, b.url("/apprtc"));
        CallActivityP4P a = launch(CallActivityP4P.class, intent);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals("Вы где?", text(ContactsTest.row(list, 0), R.id.message_text));

        ((EditText) a.findViewById(R.id.text_send)).setText("Дома");
        a.findViewById(R.id.btnSend).performClick();
        // Idle so the insert reaches the backend before the messages table is read.
        Phone.idle();

        List<Map<String, Object>> messages = b.table("messages");
        Map<String, Object> sent = messages.get(messages.size() - 1);
        assertEquals("Дома", sent.get("message"));
        assertEquals(friend, sent.get("user_friend"));
        // After sending, the input is cleared and the sent text is appended locally as row 1 after
        // the seeded one.
        assertEquals("", ((EditText) a.findViewById(R.id.text_send)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Дома", text(ContactsTest.row(list, 1), R.id.message_text));
    }

    @Test
    public void chat112SendsItsFirstLineIntoTheRoomAndRefusesAnEmptyOne() {
        // msg_chat carries the first line of the chat, which must reach the room on launch without
        // a tap.
        Intent intent = call112(CallActivityP5P.class, "1123", "3").putExtra("msg_chat", "Пожар в подъезде");
        CallActivityP5P a = launch(CallActivityP5P.class, intent);
        assertEquals("Пожар в подъезде", lastRoomMessage().get("message"));
        // The same line is also stored in the local message database under this room id.
        assertEquals(1, new DatabaseAdapterMessages(a).getAllMessages(room).size());

        int before = b.table("room_messages").size();
        // The input is empty here, so the click must add no room message and only show the prompt
        // toast.
        a.findViewById(R.id.btnSend).performClick();
        Phone.idle();
        assertEquals(before, b.table("room_messages").size());
        assertEquals("Введите сообщение", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRoomServerShowsItAndSendsNothing() {
        // Replaces the room server URL from call112 with an empty one.
        Intent intent = call112(CallActivityP1P.class, "1011", "1").putExtra("APPRTC_URL", "");
        CallActivityP1P a = launch(CallActivityP1P.class, intent);
        assertEquals("Сервер связи не определен", text(a, R.id.status));
        assertEquals(0, clients().size());
    }

    @Test
    public void phoneDialsStoredNumberAndSmsSendsToIt() {
        // Overrides the emergency number from setUp, so dial and SMS targets can only come from
        // this stored value.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("numPhoneEmergency", "88000000000").commit();
        CallActivityPhone phone = launch(CallActivityPhone.class, call112(CallActivityPhone.class, "1124", "4"));
        Intent dial = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:88000000000", dial.getDataString());
        // The phone screen stays open after handing the number to the dialer.
        assertFalse(phone.isFinishing());

        CallActivitySms sms = launch(CallActivitySms.class, call112(CallActivitySms.class, "1125", "5"));
        Intent send = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:88000000000", send.getDataString());
    }

    private Map<String, Object> lastRoomMessage() {
        // Same pattern as lastCall; an empty room_messages table makes get(-1) throw.
        List<Map<String, Object>> messages = b.table("room_messages");
        return messages.get(messages.size() - 1);
    }
}

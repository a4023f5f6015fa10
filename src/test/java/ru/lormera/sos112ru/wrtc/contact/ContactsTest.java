/*
 * Robolectric tests of the contact screens against a Backend instance. setUp leaves exactly one
 * registered device row for ANNA, fills the phone book with Анна and Борис written in two other
 * number formats, and stores the user and the backend endpoint URLs through prefs. The screens
 * must match those entries to ANNA and BORIS, treat Анна as registered and Борис as not, and route
 * taps to a chat, an SMS invite, a group or location sharing. Results are checked through started
 * Intents, dialogs, toasts and the rows the backend's tables gained. row is public and ChatsTest
 * reuses it.
 */
package ru.lormera.sos112ru.wrtc.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.bradarex.apprtc.call.CallActivityP4P;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Phone;
import backend.PhoneBook;
import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.ui.group.GroupContact;

/** The contact screens against the backend stub, with Анна registered and Борис not. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContactsTest {
    /**
     * ANNA and BORIS are the normalised forms of "+7 900 111-22-33" and "8 900 222-33-44" added in
     * setUp; the invite is expected to go to BORIS, so the leading 8 must become +7.
     */
    static final String ME = "+79005556677", ANNA = "+79001112233", BORIS = "+79002223344";
    private Backend b;

    @Before
    public void setUp() {
        b = Backend.start();
        // Removing before adding keeps a single ANNA row even if one is already in the table, so
        // she is matched with the token "a1b2c3d4e5f60718".
        b.table("devices").removeIf(row -> ANNA.equals(row.get("phone")));
        b.add("devices", "phone", ANNA, "token", "a1b2c3d4e5f60718", "platform", "android", "sms", "1");
        PhoneBook.install();
        // clear after install leaves only the two contacts added next; the tests expect Анна at
        // position 0 and Борис at position 1.
        PhoneBook.clear();
        PhoneBook.add("Анна", "+7 900 111-22-33");
        PhoneBook.add("Борис", "8 900 222-33-44");
        prefs(ME);
    }

    @After
    public void tearDown() {
        // Drops the device row and contacts added in setUp, so the next test starts without them.
        b.table("devices").removeIf(row -> ANNA.equals(row.get("phone")));
        PhoneBook.clear();
    }

    static void prefs(String phone) {
        // Gets the backend itself, so it can be called without a test instance; the URLs point the
        // screens' device, group, chat and gps calls at that backend.
        Backend b = Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).edit()
                .putString("phone", phone).putString("name", "Иван").putString("SmsResult", "pw")
                .putString("regId", "0123456789abcdef").putString("service", "1")
                .putString("getRegisteredDevices", b.url("/GetRegisteredDevices"))
                .putString("group_chat_new", b.url("/groupchat_new"))
                .putString("group_chat_users", b.url("/groupchat_users"))
                .putString("tab_group_chat", b.url("/tab_groupchat"))
                .putString("get_chat", b.url("/get_chat")).putString("get_messages", b.url("/get_messages"))
                .putString("gps", b.url("/gps")).commit();
    }

    /** Lays the list out and returns the text views of row n. */
    public static View row(RecyclerView list, int n) {
        // EXACTLY specs fix the list at 1080x1920, so layout binds the first rows;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // call then fails with a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    static String text(View row, int id) {
        // Throws ClassCastException if id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types a query into the screen's search menu item. */
    private static void search(AppCompatActivity activity, ContactsFragment fragment, String query) {
        MenuBuilder menu = new MenuBuilder(activity);
        // The search item comes from the fragment's menu when a fragment is given, and from the
        // activity's own options menu when it is null.
        if (fragment != null) {
            fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        } else {
            activity.onCreateOptionsMenu(menu);
        }
        ((SearchView) menu.findItem(R.id.actionSearch).getActionView()).setQuery(query, false);
    }

    private ContactsFragment fragment() {
        // Hosts ContactsFragment in a bare AppCompatActivity and idles, so the contact lookups
        // finish before it is returned.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ContactsFragment fragment = new ContactsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Phone.idle();
        return fragment;
    }

    @Test
    public void drawerReachesTheContactScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The map entry starts ContactsMap as an activity, while the contacts entry only moves the
        // navigation graph, so that check reads the NavController destination after idling.
        drawer.performIdentifierAction(R.id.nav_contacts_map, 0);
        assertEquals(ContactsMap.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_contacts, 0);
        Phone.idle();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment_content_main);
        assertEquals(R.id.nav_contacts, nav.getCurrentDestination().getId());
    }

    @Test
    public void contactsChatListsRegisteredContactAndOpensItsChat() {
        ContactsChat activity = Robolectric.buildActivity(ContactsChat.class).setup().get();
        Phone.idle();
        // The count is 1 because only Анна has a device row; the title has two spaces before it.
        assertEquals("Контакты  1", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.list);
        row(list, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // ЧАТ
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivityP4P.class.getName(), chat.getComponent().getClassName());
        // The chat receives Анна's normalised number and the token seeded for her in setUp.
        assertEquals(ANNA, chat.getStringExtra(ContactsChat.EXTRA_MESSAGE));
        assertEquals("a1b2c3d4e5f60718", chat.getStringExtra(ContactsChat.EXTRA_TOKEN));
    }

    @Test
    public void contactsFragmentOpensChatOfRegisteredAndInvitesUnregistered() {
        ContactsFragment fragment = fragment();
        RecyclerView list = fragment.requireView().findViewById(R.id.contacts_view);
        // Both phone book entries are listed here, registered or not, while ContactsChat counts
        // only Анна.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).performClick(); // Анна
        Phone.idle();
        Intent chat = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(CallActivityP4P.class.getName(), chat.getComponent().getClassName());

        row(list, 1).performClick(); // Борис
        Phone.idle();
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        // The looper is idled after the positive button, so anything the button posted runs before
        // the intent is read.
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Борис's "8 900 222-33-44" must arrive as BORIS in the smsto URI.
        assertEquals("smsto:" + BORIS, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Экстренный вызов 112"));

        // a contact tapped just before the screen is left: the late lookup opens nothing
        row(list, 0).performClick();
        AppCompatActivity host = (AppCompatActivity) fragment.requireActivity();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        Phone.idle();
        // The tap and the removal both come before any idle, so the lookup finishes after the
        // fragment is gone and must start nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void searchFiltersByNameAndToastsWhenNothingMatches() {
        ContactsFragment fragment = fragment();
        RecyclerView list = fragment.requireView().findViewById(R.id.contacts_view);
        AppCompatActivity host = (AppCompatActivity) fragment.requireActivity();
        // The lower-case "бор" finds "Борис", so the filter ignores case.
        search(host, fragment, "бор");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Борис", text(row(list, 0), R.id.contactName));
        search(host, fragment, "Яна");
        // A query matching no name shows this Russian toast; ContactsChat's menu shows an English
        // one in the next test.
        assertEquals("Данные не найдены..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noContactsLeavesTheListEmpty() {
        PhoneBook.clear();
        ContactsChat activity = Robolectric.buildActivity(ContactsChat.class).setup().get();
        Phone.idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // With no contacts the screen may set no adapter at all, so both a null adapter and an
        // empty one pass.
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
        search(activity, null, "а");
        assertEquals("No Data Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsGroupPostsGroupThatMembersListAndOpen() {
        ContactsGroup activity = Robolectric.buildActivity(ContactsGroup.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The tap adds Анна to the new group, shown as one row in rv_allGroups.
        row(list, 0).performClick(); // Анна joins the group
        Phone.idle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_allGroups)).getAdapter().getItemCount());
        activity.findViewById(R.id.fab_createGroup).performClick();
        // getLatestAlertDialog returns the framework AlertDialog, unlike the androidx dialogs cast
        // elsewhere in this class.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_nameGroup)).setText("Дача");
        dialog.findViewById(R.id.btn_join).performClick();
        Phone.idle();
        // Joining posts the group and closes the screen.
        assertTrue(activity.isFinishing());

        // The newest groups row is the one just posted; members lists the creator first and then
        // Анна.
        Map<String, Object> group = b.table("groups").get(b.table("groups").size() - 1);
        assertEquals("Дача", group.get("name_group"));
        assertEquals(ME, group.get("user_group"));
        assertEquals(List.of(ME, ANNA), group.get("members"));

        // The stored code_group opens that group's member list, which must show both members with
        // Анна second.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupContact.class)
                .putExtra("code_group", (String) group.get("code_group"));
        GroupContact members = Robolectric.buildActivity(GroupContact.class, open).setup().get();
        Phone.idle();
        RecyclerView rows = members.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Анна", text(row(rows, 1), R.id.contactName));
    }

    @Test
    public void contactsMapStartsAndStopsSharingWithTheTappedContact() {
        // Choice 0 in the tapped contact's dialog must store gps "1" for ANNA, and choice 1 must
        // store gps "0"; each pass builds a fresh activity and reads the newest gps row.
        for (int choice = 0; choice < 2; choice++) {
            ContactsMap activity = Robolectric.buildActivity(ContactsMap.class).setup().get();
            Phone.idle();
            row(activity.findViewById(R.id.list), 0).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            Phone.idle();
            Map<String, Object> kept = b.table("gps").get(b.table("gps").size() - 1);
            assertEquals(ANNA, kept.get("user_friend"));
            assertEquals(choice == 0 ? "1" : "0", kept.get("gps"));
        }
    }

    @Test
    public void contactsAssignmentEventAsksForTheTappedNumber() {
        ContactsGroup filler = Robolectric.buildActivity(ContactsGroup.class).setup().get(); // fills contactPhone
        filler.finish();
        ContactsAssignmentEvent activity = Robolectric.buildActivity(ContactsAssignmentEvent.class).setup().get();
        row(activity.findViewById(R.id.contacts_view), 1).performClick(); // Борис
        Phone.idle();
        // The newest backend request must carry Борис's number, so the tap looked him up before
        // offering the invite.
        assertTrue(b.requests().get(b.requests().size() - 1).contains(BORIS));
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(invite);
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the invite addresses the SMS to BORIS.
        assertEquals("smsto:" + BORIS, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

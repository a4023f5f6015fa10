/*
 * Robolectric tests of the ДДС tab and the two contact screens it opens, against a Backend
 * instance. setUp stores a phone, region 77, service flags, coordinates 55.75 and 37.61, and the
 * backend URLs for the video, chat and file calls of both screen variants, each variant under its
 * own keys. showTab loads the service list and the emergency list before hosting
 * FragmentActivityDds. page picks one of the tab's child pages, and list, find and tap lay a page
 * out and click the row showing a given text. press launches a contact screen with an empty
 * Intent, so everything it hands on comes from the preferences.
 */
package ru.lormera.sos112ru.wrtc.ui.dds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.bradarex.apprtc.call.CallActivityP3P612;
import org.bradarex.apprtc.call.CallActivityP4P612;
import org.bradarex.apprtc.call.CallActivityPhone;
import org.bradarex.apprtc.call.CallActivitySms;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import backend.Backend;
import backend.BackendLists;
import backend.Phone;
import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.ui.viewpage.FragmentActivityDds;

/** The ДДС tab over the backend stub: both service lists, search, the contact screens and their buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DdsTabTest {
    private Backend b;
    private Context app;
    private String tag;

    @Before
    public void setUp() {
        b = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // 1000 + nextInt(9000) gives 1000 to 9999, always four digits; nextInt 234 gives "1234",
        // the phone "+79995551234" and names such as "ЕДДС района 1234", so rows one test adds are
        // unlikely to match rows from other tests.
        tag = String.valueOf(1000 + new Random().nextInt(9000));
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("phone", "+7999555" + tag).putString("region", "77").putString("service", "1")
                .putString("dds_service", "1").putString("latitude", "55.75").putString("longitude", "37.61")
                .putString("tab_service", b.url("/tab_service")).putString("tab_service_spec", b.url("/tab_service_spec"))
                .putString("apprtc", b.url("/room")).putString("http", b.url("/http"))
                .putString("add_file_service", b.url("/add_file")).putString("apprtcSS", b.url("/roomSS"))
                .putString("httpSS", b.url("/httpSS")).putString("add_file_service_ss", b.url("/add_file_ss")).commit();
    }

    private String pref(String key) {
        // Returns "" for a key never stored.
        return app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Loads both lists as StartPointTask does, then shows the tab. */
    private AppCompatActivity showTab() {
        // Both lists are fetched and idled before the tab is created.
        new ObjectServiceDds(app).getEventObject();
        new ObjectServiceEmergencyDds(app).getEventObject();
        Phone.idle();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup creates its views; set later, it would not
        // restyle views already inflated.
        controller.get().setTheme(R.style.Theme_SOS112);
        controller.setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new FragmentActivityDds()).commitNow();
        Phone.idle();
        return controller.get();
    }

    private static <T extends Fragment> T page(AppCompatActivity activity, Class<T> kind) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Pages are the tab's child fragments; the first one of the wanted class is returned, and
        // if there is none the test fails naming the class.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no page " + kind);
    }

    private static RecyclerView list(Fragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(R.id.list);
        // The height is 4000, taller than the 1920 in ContactsTest.row, so more rows are laid out;
        // find only sees rows that exist as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The text view under this view that shows the text, or null. */
    private static TextView find(View view, String text) {
        // A TextView matches when its text contains the given text, not only when it is equal; the
        // tree is searched depth first and the first match wins.
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text) ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(RecyclerView list, String text) {
        TextView row = find(list, text);
        // A missing row fails the test naming the text; otherwise the matching TextView itself is
        // clicked and idle follows.
        if (row == null) throw new AssertionError("no row shows " + text);
        row.performClick();
        Phone.idle();
    }

    /** Launches the screen with the intent, taps the button and returns what the button started. */
    private static Intent press(Class<? extends Activity> screen, int button) {
        // The empty Intent carries no extras, so the screen reads everything it passes on from
        // preferences.
        Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        Phone.idle();
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsShowStubServicesAndOpenTheirContactScreens() {
        // The service with false is tapped in the DdsServiceFragment list and the one with true in
        // the DdsEmergencyFragment list.
        b.table("services").add(BackendLists.service("ЕДДС района " + tag, "**6001" + tag, false));
        b.table("services").add(BackendLists.service("Спасатели " + tag, "**60011201", true));
        AppCompatActivity activity = showTab();
        tap(list(page(activity, DdsServiceFragment.class)), "ЕДДС района " + tag);
        assertEquals(ContactServicesDds.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tapping a row stores its code as phoneSS for the contact screen it opens.
        assertEquals("**6001" + tag, pref("phoneSS"));
        tap(list(page(activity, DdsEmergencyFragment.class)), "Спасатели " + tag);
        assertEquals(ContactServicesSS.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The emergency row stores the token paired with code **60011201.
        assertEquals("token-60011201", pref("tokenSS"));

        DdsServiceFragment services = page(activity, DdsServiceFragment.class);
        MenuBuilder menu = new MenuBuilder(activity);
        services.onCreateOptionsMenu(menu, activity.getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.actionSearch).getActionView();
        // The lower-case query still finds "ЕДДС района" plus the tag, so the filter ignores case,
        // and the tag leaves that row as the only match.
        search.setQuery("еддс района " + tag, false);
        assertEquals(1, list(services).getAdapter().getItemCount());
        search.setQuery("нет такой " + tag, false);
        assertEquals("Данные не найдены..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pulledListsShowWhatTheServerAddedSince() {
        // The tab is shown before the new rows exist, so only the two pulls can bring them into
        // the lists.
        AppCompatActivity activity = showTab();
        b.table("services").add(BackendLists.service("Водоканал " + tag, "**6004" + tag, false));
        b.table("services").add(BackendLists.service("Горгаз " + tag, "**60041201", true));
        Phone.refresh(page(activity, DdsServiceFragment.class).requireView());
        Phone.refresh(page(activity, DdsEmergencyFragment.class).requireView());
        Phone.idle(1.5);
        assertNotNull(find(list(page(activity, DdsServiceFragment.class)), "Водоканал " + tag));
        assertNotNull(find(list(page(activity, DdsEmergencyFragment.class)), "Горгаз " + tag));
    }

    @Test
    public void tapNeedsRegionAndNetwork() {
        b.table("services").add(BackendLists.service("Газовая служба " + tag, "**6002" + tag, false));
        AppCompatActivity activity = showTab();
        // The region is emptied after the tab loaded, and a fresh DdsServiceFragment replaces the
        // tab, so the tap sees no region and sends the user to MainActivity with a toast.
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("region", "").commit();
        DdsServiceFragment services = new DdsServiceFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, services).commitNow();
        tap(list(services), "Газовая служба " + tag);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ваши координаты не определены", ShadowToast.getTextOfLatestToast());

        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("region", "77").commit();
        // With the region restored, a null active network makes the tap start nothing and show the
        // no-internet toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        services = new DdsServiceFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, services).commitNow();
        tap(list(services), "Газовая служба " + tag);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Интернет не доступен."));
    }

    @Test
    public void contactButtonsHandOverToTheCallScreens() {
        // Stores what a row tap would store, so press can open both screens without a list.
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("phoneSS", "**6003" + tag).putString("tokenSS", "token-" + tag).commit();
        Intent video = press(ContactServicesDds.class, R.id.call_video);
        assertEquals(CallActivityP3P612.class.getName(), video.getComponent().getClassName());
        assertEquals("**6003" + tag, video.getStringExtra("code"));
        assertEquals("token-" + tag, video.getStringExtra("token"));
        assertEquals("77", video.getStringExtra("region"));
        assertEquals(b.url("/room"), video.getStringExtra("APPRTC_URL"));
        assertEquals("55.75", video.getStringExtra("latitude"));
        // Latitude "55.75" and longitude "37.61" are handed on as "55.7500, 37.6100": each with
        // four decimals, joined by a comma and a space.
        assertEquals("55.7500, 37.6100", video.getStringExtra("address"));
        Intent chat = press(ContactServicesDds.class, R.id.call_chat);
        assertEquals(CallActivityP4P612.class.getName(), chat.getComponent().getClassName());
        // The Dds chat gets the Dds upload URL.
        assertEquals(b.url("/add_file"), chat.getStringExtra("add_file_service"));

        Intent call = press(ContactServicesSS.class, R.id.call1);
        assertEquals(CallActivityPhone.class.getName(), call.getComponent().getClassName());
        // The SMS text carries the stored latitude and longitude on their own lines.
        assertTrue(call.getStringExtra("smsMessage").startsWith("1124\n55.75\n37.61\n4\n1124"));
        // The SS screen uses the SS room URL, not the Dds one.
        assertEquals(b.url("/roomSS"), call.getStringExtra("APPRTC_URL"));
        Intent sms = press(ContactServicesSS.class, R.id.call2);
        assertEquals(CallActivitySms.class.getName(), sms.getComponent().getClassName());
        assertEquals("5", sms.getStringExtra("tip"));
        // the SS chat gets its upload URL under the key the chat screen reads
        Intent ssChat = press(ContactServicesSS.class, R.id.call_chat);
        assertEquals(CallActivityP4P612.class.getName(), ssChat.getComponent().getClassName());
        assertEquals(b.url("/add_file_ss"), ssChat.getStringExtra("add_file_service"));
        // The SS chat hands on region "99", not the stored "77".
        assertEquals("99", ssChat.getStringExtra("region"));

        // before the first position is stored, both screens open and hand over no address
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("latitude", "").putString("longitude", "").commit();
        // With both coordinates empty, each screen hands on "Error" as the address.
        assertEquals("Error", press(ContactServicesDds.class, R.id.call_video).getStringExtra("address"));
        assertEquals("Error", press(ContactServicesSS.class, R.id.call1).getStringExtra("address"));
    }
}

/*
 * Drives the tab that holds the three notice lists against the backend stub. Tests add notices to
 * the stub's "notices" table and host the tab, or a single page fragment, in a plain
 * AppCompatActivity. They then lay out the list, tap rows and launch the screens those rows start.
 * setUp stores a random four-digit tag, used in the phone and in every notice caption so rows can
 * be told apart, along with the list URLs and flags in "ah_firebase". Other tests cover search, a
 * non-list reply to the termo fetch, screens removed mid-load and offline hosting, which sends no
 * request.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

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
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.text_object.MainTextDoclad;
import ru.lormera.sos112ru.wrtc.text_object.MainTextObjectTermo;
import ru.lormera.sos112ru.wrtc.text_object.MainTextSys112;
import ru.lormera.sos112ru.wrtc.ui.viewpage.FragmentActivitySys112;

/** The "Важное" tab over the backend stub: its three lists, their text screens, search, offline. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Sys112TabTest {
    private Backend b;
    private Context app;
    /**
     * nextInt(9000) gives 0..8999, so the tag is 1000..9999 and always has four digits.
     */
    private String tag;

    @Before
    public void setUp() {
        b = Backend.start();
        app = RuntimeEnvironment.getApplication();
        tag = String.valueOf(1000 + new Random().nextInt(9000));
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("phone", "+7999123" + tag).putString("region", "77").putString("service", "1")
                .putString("emergency", "1").putString("start_termo", "1")
                .putString("tab_alert", b.url("/tab_alert")).putString("tab_oper", b.url("/tab_oper"))
                .putString("tab_termo", b.url("/tab_termo"))
                .putString("getLastPushNotifications", b.url("/getLastPushNotifications")).commit();
    }

    private void notice(String type, String anons, String message) {
        // Every notice goes to the one "notices" table under the same service name; its type
        // decides which of the three lists shows it.
        b.table("notices").add(BackendLists.notice(type, "Служба 112", anons, message));
    }

    /**
     * The theme is set before setup builds the views, and commitNow puts the fragment under
     * android.R.id.content at once.
     */
    private static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_SOS112);
        controller.setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitNow();
        Phone.idle();
        return controller.get();
    }

    /** Taps the row showing this text and returns the screen it starts, launched. */
    private static AppCompatActivity open(AppCompatActivity activity, RecyclerView list, String text) {
        // Only the row itself is clicked, and the list must already be laid out, as list() does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                Intent started = shadowOf(activity).getNextStartedActivity();
                // The target class comes from the started intent, so one helper serves every text
                // screen.
                AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                        classOf(started), started).setup().get();
                Phone.idle();
                return screen;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends AppCompatActivity> classOf(Intent intent) {
        try {
            // The cast is unchecked; a started class that is not an AppCompatActivity fails at the
            // cast in open.
            return (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static <T extends Fragment> T page(AppCompatActivity activity, Class<T> kind) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no page " + kind);
    }

    /** The fragment's list, laid out so its rows exist. */
    private static RecyclerView list(Fragment fragment) {
        // Laid out anew on each call, so rows bound after a search or reload exist before they are
        // read.
        RecyclerView list = fragment.requireView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void eachListShowsStubRowsAndOpensItsText() {
        notice("sys112", "Паводок " + tag, "Уровень воды в реке 7 м.");
        notice("operational", "ДТП " + tag, "Движение восстановлено.");
        notice("termo", "Горение травы " + tag, "Площадь 0,5 га.");
        // Only the operational list is preloaded before the tab is hosted.
        new ObjectOperational(app).getOperational(); // as StartPointTask does
        Phone.idle();
        AppCompatActivity activity = host(new FragmentActivitySys112());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tab has three pages: the general list, operational and termo.
        assertEquals(3, tabs.getTabCount());
        assertTrue(tabs.getTabAt(0).getText().toString().startsWith("Событий "));

        AppCompatActivity text = open(activity, list(page(activity, Sys112Fragment.class)), "Паводок " + tag);
        assertTrue(text instanceof MainTextSys112);
        assertTrue(shows(text.findViewById(R.id.list), "Уровень воды в реке 7 м."));
        // The stored size_sys112 must equal the general list's row count, as a string, e.g. 3 rows
        // gives "3".
        assertEquals(String.valueOf(list(page(activity, Sys112Fragment.class)).getAdapter().getItemCount()),
                app.getSharedPreferences("ah_firebase", 0).getString("size_sys112", ""));

        text = open(activity, list(page(activity, Sys112FragmentOperational.class)), "ДТП " + tag);
        assertTrue(text instanceof MainTextDoclad);
        assertTrue(shows(text.findViewById(R.id.list), "ДТП " + tag));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        Phone.idle();
        text = open(activity, list(page(activity, Sys112FragmentTermo.class)), "Горение травы " + tag);
        assertTrue(text instanceof MainTextObjectTermo);
        assertTrue(shows(text.findViewById(R.id.list), "Площадь 0,5 га."));
    }

    @Test
    public void searchNarrowsTheImportantList() {
        notice("sys112", "Гололёд " + tag, "Осторожно на дорогах.");
        notice("sys112", "Жара " + tag, "Пейте воду.");
        Sys112Fragment important = new Sys112Fragment();
        AppCompatActivity activity = host(important);
        // Row count before searching; an empty query must restore it.
        int all = list(important).getAdapter().getItemCount();
        MenuBuilder menu = new MenuBuilder(activity);
        important.onCreateOptionsMenu(menu, activity.getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.actionSearch).getActionView();

        // The query is lower case while the caption starts with Гололёд, so the match must ignore
        // case.
        search.setQuery("гололёд " + tag, false);
        assertEquals(1, list(important).getAdapter().getItemCount());
        // A query that matches nothing shows a toast and leaves the one narrowed row in place.
        search.setQuery("нет такого " + tag, false);
        assertEquals("Данные не найдены..", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(important).getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(all, list(important).getAdapter().getItemCount());
    }

    @Test
    public void termoKeepsStoredPointsAndLeftScreensStayQuiet() {
        notice("termo", "Пал травы " + tag, "Площадь 1 га.");
        Sys112FragmentTermo termo = new Sys112FragmentTermo();
        host(termo);
        assertTrue(shows(list(termo), "Пал травы " + tag));
        // a reply that is not the list, such as a proxy's page, leaves the stored points
        b.handle("/termo_page", req -> "<html>Сервис недоступен</html>");
        // start_termo is set to 1 again before the next termo page is hosted, this time against
        // the HTML reply.
        app.getSharedPreferences("ah_firebase", 0).edit().putString("tab_termo", b.url("/termo_page"))
                .putString("start_termo", "1").commit();
        termo = new Sys112FragmentTermo();
        host(termo);
        // The row from the first fetch still shows after the HTML reply.
        assertTrue(shows(list(termo), "Пал травы " + tag));

        // a pulled list, and a fetch, whose screen is left before they end
        Sys112FragmentOperational operational = new Sys112FragmentOperational();
        AppCompatActivity activity = host(operational);
        // The operational list is pulled and is still reloading when its screen gets a new
        // fragment.
        Phone.refresh(operational.requireView());
        app.getSharedPreferences("ah_firebase", 0).edit().putString("start_termo", "1").commit();
        Fragment left = new Sys112FragmentTermo();
        // The termo page is attached and removed at once, so its fetch outlives it. Idling then
        // runs what is pending, and the test passes only if nothing throws.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, left).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        Phone.idle(1.5);
    }

    @Test
    public void offlineListsOnlyWhatIsStored() {
        notice("sys112", "Ураган " + tag, "Не выходите из дома.");
        Sys112Fragment important = new Sys112Fragment();
        host(important);
        assertTrue(shows(list(important), "Ураган " + tag));

        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        notice("sys112", "Смерч " + tag, "Укройтесь.");
        // Request count before the offline host; it must not grow.
        int asked = b.requests().size();
        Sys112Fragment offline = new Sys112Fragment();
        host(offline);
        RecyclerView rows = list(offline);
        // Ураган was stored by the online load and still shows, while Смерч exists only in the
        // stub.
        assertTrue(shows(rows, "Ураган " + tag));
        assertFalse(shows(rows, "Смерч " + tag));
        assertEquals(asked, b.requests().size());
    }
}

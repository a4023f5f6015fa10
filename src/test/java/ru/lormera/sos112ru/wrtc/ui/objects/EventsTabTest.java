/*
 * Drives the events tab against a local backend stub. Each test seeds rows into the stub's tables,
 * loads the event, task and assignment lists, and hosts the tab fragment in a bare
 * AppCompatActivity. It then taps rows and menu items, and follows each started intent by
 * launching the target activity itself. setUp stores a random phone and every endpoint URL of the
 * stub in the "ah_firebase" preferences, which the app code reads. The helpers wrap the
 * Robolectric calls and call Phone.idle after each step; archive also checks that a reopened
 * archive repeats the very same request.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import org.bradarex.apprtc.call.AssignmentArchiveActivityP4P;
import org.bradarex.apprtc.call.CallActivityP5PAlarm;
import org.bradarex.apprtc.call.EventActivityP4P;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import backend.Backend;
import backend.BackendEvents;
import backend.Phone;
import ru.lormera.sos112ru.wrtc.CreateAssignmentActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.text_object.MainObjectsArchiveEvent;
import ru.lormera.sos112ru.wrtc.text_object.MainTextAssignmentArchive;
import ru.lormera.sos112ru.wrtc.text_object.MainTextObjectAlarm;
import ru.lormera.sos112ru.wrtc.text_object.MainTextObjectArchive;
import ru.lormera.sos112ru.wrtc.text_object.MainTextObjectPhone;
import ru.lormera.sos112ru.wrtc.text_object.MainTextTasks;
import ru.lormera.sos112ru.wrtc.ui.viewpage.FragmentActivityEvent;

/** The events tab over the backend stub: events, tasks, assignments, their screens and archives. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EventsTabTest {
    /**
     * Stub server, started anew in each setUp; its table, handle and requests calls seed rows,
     * swap replies and list the paths asked for.
     */
    private Backend b;
    /**
     * Random number under +7999 that the seeded rows are tied to; the last test also builds an
     * id_call from its tail.
     */
    private String phone;
    private Context app;

    @Before
    public void setUp() {
        b = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // nextInt(8999999) gives 0..8999998, so the suffix runs 1000000..9999998 and always has
        // seven digits, e.g. 1000000 + 234567 gives +79991234567.
        phone = "+7999" + (1000000 + new Random().nextInt(8999999));
        // Every list URL points at the stub; commit writes synchronously, so the values are in
        // place before any test body runs.
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("phone", phone).putString("name", "Иван").putString("regId", "token-1")
                .putString("service", "1").putString("tasks", "1").putString("SmsResult", "1234")
                .putString("tab_events", b.url("/tab_events")).putString("get_tasks", b.url("/get_tasks"))
                .putString("tab_assignment", b.url("/tab_assignment"))
                .putString("support_additinfo", b.url("/support_additinfo"))
                .putString("getLastPushNotifications", b.url("/getLastPushNotifications")).commit();
    }

    /**
     * Reads back a setting that a screen wrote, with "" when the key is absent.
     */
    private String pref(String key) {
        return app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Loads the lists as StartPointTask does, then shows the tab in an activity. */
    private AppCompatActivity showTab() {
        // The lists are loaded before the fragment exists, so its pages have rows to show when
        // first laid out.
        new ObjectEvent(app).getEvent();
        new ObjectTasks(app).getTasks();
        new ObjectAssignment(app).getAssignment();
        Phone.idle();
        return host(new FragmentActivityEvent());
    }

    /**
     * The app theme must be set before setup creates the views. commitNow attaches the fragment at
     * once under android.R.id.content, which is where page looks it up later.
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

    /**
     * setup runs create, start and resume, so views and any load the screen starts exist before
     * the caller asserts.
     */
    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Phone.idle();
        return activity;
    }

    /** Opens an archive, leaves it for a moment and comes back: both visits ask the server the same. */
    private MainObjectsArchiveEvent archive(Intent intent, String path) {
        ActivityController<MainObjectsArchiveEvent> screen = Robolectric.buildActivity(MainObjectsArchiveEvent.class, intent).setup();
        Phone.idle();
        // Pausing and resuming is the return visit that sends the second request.
        screen.pause().resume();
        Phone.idle();
        // Only requests whose path begins with the given list path are compared, so other traffic
        // in between does not matter.
        List<String> asked = b.requests().stream().filter(r -> r.startsWith(path)).collect(Collectors.toList());
        // The last two matching requests must be equal. With only one request, get(size - 2) is
        // get(-1) and throws, so a single visit fails too.
        assertEquals(asked.get(asked.size() - 2), asked.get(asked.size() - 1));
        return screen.get();
    }

    /** Taps the row of a list that shows this text. */
    private static void tapRow(RecyclerView list, String text) {
        // A RecyclerView binds rows only when laid out, so it is measured and laid out at
        // 1080x4000 px, tall enough for the few rows a test seeds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                View row = list.getChildAt(i);
                // performClick returns false when the view has no click listener, so the row's
                // first child is tried next; the cast assumes the row is a ViewGroup.
                if (!row.performClick()) ((ViewGroup) row).getChildAt(0).performClick();
                Phone.idle();
                return;
            }
        }
        // Fails when no bound row matches, e.g. text that was never loaded or a row below 4000 px.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search: a TextView matches by substring, a ViewGroup when any descendant
     * matches, and any other view never does.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static RecyclerView list(Fragment fragment) {
        // requireView throws if the fragment has no view yet.
        return fragment.requireView().findViewById(R.id.list);
    }

    /**
     * The tab fragment keeps its pages in its child fragment manager, and the first page of the
     * given class is returned. A ViewPager creates only the pages near its current item, so a far
     * page is found only after switching to it.
     */
    private static Fragment page(AppCompatActivity activity, Class<?> kind) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f;
        }
        throw new AssertionError("no page " + kind);
    }

    @Test
    public void alarmEventOpensPhonesDialsAndArchive() {
        // Live alarm with a contact named Охрана цеха at +74950000005, which the phone screen
        // below must dial.
        Map<String, Object> alarm = BackendEvents.event(b, phone, "alarm", "Сигнализация", "Датчик дыма, цех 5",
                "Сработал датчик дыма в цехе 5.", "Охрана цеха", "+74950000005");
        // num_event becomes 77 followed by num_doclad, e.g. 12 gives 7712, so it differs from
        // num_doclad and the pref check below tells the two apart.
        alarm.put("num_event", "77" + alarm.get("num_doclad"));
        Map<String, Object> old = BackendEvents.event(b, phone, "alarm", "Сигнализация", "Ложная сработка, цех 5",
                "Датчик проверен.");
        // Archived alarm on the same id_call as the live one, expected in this call's archive
        // only.
        old.put("archive", "1");
        old.put("id_call", alarm.get("id_call"));
        AppCompatActivity activity = showTab();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A posted notification that the row tap must clear, leaving the shadow with none.
        notifications.notify(7, new NotificationCompat.Builder(app, "events").setSmallIcon(R.mipmap.ic_logo).build());
        tapRow(list(page(activity, EventsFragment.class)), "Датчик дыма, цех 5");
        assertEquals(0, shadowOf(notifications).size());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTextObjectAlarm.class.getName(), opened.getComponent().getClassName());
        // num_doclad keeps the item's number, so the object's phones are found
        assertEquals(alarm.get("num_doclad"), pref("num_doclad"));
        // The tap also empties the item's new flag, seen through the row map that was seeded into
        // the stub.
        assertEquals("", alarm.get("new"));

        // Each menu check relaunches the screen from the same intent, so each check reads the
        // starts of a fresh activity.
        MainTextObjectAlarm screen = launch(MainTextObjectAlarm.class, opened);
        tapRow(screen.findViewById(R.id.list), "Сработал датчик дыма");
        assertEquals(EventActivityP4P.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = launch(MainTextObjectAlarm.class, opened);
        shadowOf(screen).clickMenuItem(R.id.emergence_dds);
        assertEquals(CallActivityP5PAlarm.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = launch(MainTextObjectAlarm.class, opened);
        shadowOf(screen).clickMenuItem(R.id.call_friend);
        MainTextObjectPhone phones = launch(MainTextObjectPhone.class, shadowOf(screen).getNextStartedActivity());
        // The fake dialer is registered for exactly this tel: intent, so it resolves in the
        // Robolectric package manager; the contact's number must match it.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+74950000005"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        tapRow(phones.findViewById(R.id.list), "Охрана цеха");
        Intent dialed = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialed.getAction());
        assertEquals("tel:+74950000005", dialed.getDataString());

        screen = launch(MainTextObjectAlarm.class, opened);
        shadowOf(screen).clickMenuItem(R.id.search);
        MainObjectsArchiveEvent archive = archive(shadowOf(screen).getNextStartedActivity(), "/tab_events");
        // Title of the events archive when it shows the single archived alarm.
        assertEquals("Архив событий 1", archive.getSupportActionBar().getTitle().toString());
        tapRow(archive.findViewById(R.id.list), "Ложная сработка, цех 5");
        // The archived row starts the archive text screen and passes the full message in the
        // message_event extra.
        Intent text = shadowOf(archive).getNextStartedActivity();
        assertEquals(MainTextObjectArchive.class.getName(), text.getComponent().getClassName());
        assertEquals("Датчик проверен.", text.getStringExtra("message_event"));
    }

    @Test
    public void searchNarrowsEventsAndKeepsListWhenNothingMatches() {
        BackendEvents.event(b, phone, "support", "Заявка", "Протечка крыши, корпус 9", "Течёт крыша.");
        AppCompatActivity activity = showTab();
        EventsFragment events = (EventsFragment) page(activity, EventsFragment.class);
        // Row count before searching; clearing the query must restore exactly this many.
        int all = list(events).getAdapter().getItemCount();
        // The fragment's menu is inflated by hand into a MenuBuilder so the SearchView can be
        // reached without a toolbar.
        MenuBuilder menu = new MenuBuilder(activity);
        events.onCreateOptionsMenu(menu, activity.getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.actionSearch).getActionView();

        // setQuery with submit false fires only the text-change listener, so the list is filtered
        // as it would be while typing.
        search.setQuery("корпус 9", false);
        assertEquals(1, list(events).getAdapter().getItemCount());
        // A query that matches nothing shows a toast and keeps the last narrowed list, so the
        // count stays 1 rather than dropping to 0.
        search.setQuery("нет такого", false);
        assertEquals("Данные не найдены..", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(events).getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(all, list(events).getAdapter().getItemCount());

        tapRow(list(events), "Протечка крыши, корпус 9");
        // A support event opens the generic text screen, not the alarm one; the class is compared
        // by its name.
        assertEquals("ru.lormera.sos112ru.wrtc.text_object.MainTextObject",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void taskOpensTextAndTaskArchive() {
        Map<String, Object> task = BackendEvents.task(b, phone, "Обход", "Обход территории склада", "Обойдите склад.");
        // Created as an event, then moved to the tasks table and marked archive under the task's
        // id_call, so it is listed only in that task's archive.
        Map<String, Object> done = BackendEvents.event(b, phone, "support", "Обход", "Обход выполнен вчера", "Выполнено.");
        b.table("events").remove(done);
        done.put("archive", "1");
        done.put("id_call", task.get("id_call"));
        b.table("tasks").add(done);
        // an archived alarm of the same call, without a caption, comes last
        Map<String, Object> alarm = BackendEvents.event(b, phone, "alarm", "Сигнализация", "", "Снята с охраны.");
        b.table("events").remove(alarm);
        alarm.put("archive", "1");
        alarm.put("id_call", task.get("id_call"));
        b.table("tasks").add(alarm);
        AppCompatActivity activity = showTab();

        tapRow(list(page(activity, TasksFragment.class)), "Обход территории склада");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTextTasks.class.getName(), opened.getComponent().getClassName());
        MainTextTasks screen = launch(MainTextTasks.class, opened);
        // The task's full message shows on its text screen.
        assertTrue(contains(screen.findViewById(R.id.list), "Обойдите склад."));

        shadowOf(screen).clickMenuItem(R.id.search);
        MainObjectsArchiveEvent archive = archive(shadowOf(screen).getNextStartedActivity(), "/get_tasks");
        // The expected title has two spaces before the 1, matched exactly.
        assertEquals("Архив заданий  1", archive.getSupportActionBar().getTitle().toString());
        tapRow(archive.findViewById(R.id.list), "Обход выполнен вчера");
        // The archived task row hands its message to the next screen in message_event.
        assertEquals("Выполнено.", shadowOf(archive).getNextStartedActivity().getStringExtra("message_event"));
    }

    @Test
    public void assignmentOpensChatOnceEvenWhenEmpty() {
        Map<String, Object> talk = BackendEvents.assignment(b, phone, "Служба 112", "Сбор", "Сбор отряда в 9:00", "Сбор у штаба.");
        // One chat line on the assignment's call, so the chat screen below must show exactly one
        // item.
        BackendEvents.chat(b, "assignment", (String) talk.get("id_call"), phone, "Иван", "Буду.");
        AppCompatActivity activity = showTab();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        Phone.idle();

        tapRow(list(page(activity, AssignmentFragment.class)), "Сбор отряда в 9:00");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTextAssignmentArchive.class.getName(), opened.getComponent().getClassName());
        MainTextAssignmentArchive screen = launch(MainTextAssignmentArchive.class, opened);
        tapRow(screen.findViewById(R.id.list), "Сбор у штаба.");
        Intent chatIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AssignmentArchiveActivityP4P.class.getName(), chatIntent.getComponent().getClassName());
        AssignmentArchiveActivityP4P chat = launch(AssignmentArchiveActivityP4P.class, chatIntent);
        // The chat title is Иван, the name in both the preferences and the chat line.
        assertEquals("Иван", chat.getSupportActionBar().getTitle().toString());
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // a call without chat lines: the screen asks the server once, not again and again
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("id_call", "999" + phone.substring(5)).commit();
        // Only requests after this mark are counted, so those of the first chat visit are left
        // out.
        int before = b.requests().size();
        launch(AssignmentArchiveActivityP4P.class, chatIntent);
        Phone.idle();
        long asked = b.requests().subList(before, b.requests().size()).stream()
                .filter(r -> r.startsWith("/support_additinfo")).count();
        // Both zero requests and more than one fail here.
        assertEquals(1, asked);
    }

    @Test
    public void screensLeftBeforeTheirReloadOrReplyStayQuiet() {
        BackendEvents.event(b, phone, "support", "Заявка", "Протечка крыши, корпус 3", "Течёт крыша.");
        BackendEvents.task(b, phone, "Обход", "Обход территории парка", "Обойдите парк.");
        AppCompatActivity activity = showTab();
        // the user pulls both lists down and leaves the tab within a second
        Phone.refresh(page(activity, EventsFragment.class).requireView());
        Phone.refresh(page(activity, TasksFragment.class).requireView());
        // Removing the tab fragment takes both pages with it while their reloads may still be
        // pending.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        // Pending work then runs after the pages are gone; this test has no assertions, so it
        // passes only if nothing throws.
        Phone.idle(1.5);
        // each archive is closed before the server answers
        for (String[] archive : new String[][]{{"events", "tab_events"}, {"tasks", "get_tasks"}, {"assignment", "tab_assignment"}}) {
            CountDownLatch left = new CountDownLatch(1);
            // The real list handler is kept so the delayed path can answer with the same body.
            Backend.Handler list = b.handler("/" + archive[1]);
            // The late handler blocks on the latch for up to 5 seconds; once released it answers
            // like the list, and on timeout it returns an empty body.
            b.handle("/late_" + archive[1], req -> left.await(5, TimeUnit.SECONDS) ? list.answer(req) : "");
            app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                    .putString(archive[1], b.url("/late_" + archive[1])).commit();
            // The archive runs through setup, pause, stop and destroy before the latch opens, so
            // its request is still blocked after the screen is gone.
            Robolectric.buildActivity(MainObjectsArchiveEvent.class, new Intent().putExtra("type", archive[0])
                    .putExtra("search", "archive").putExtra("id_call", "")).setup().pause().stop().destroy();
            // Releasing the latch lets the reply arrive after destroy, and idle then runs whatever
            // that reply triggers.
            left.countDown();
            Phone.idle();
        }
    }

    @Test
    public void newAssignmentChecksFieldsAndIsListed() {
        // Hosted alone, without the preloading done by showTab.
        AssignmentFragment list = new AssignmentFragment();
        AppCompatActivity tab = host(list);
        // nothing loaded yet: the placeholder text shows
        assertEquals(View.VISIBLE, list.requireView().findViewById(R.id.text).getVisibility());
        MenuBuilder menu = new MenuBuilder(tab);
        list.onCreateOptionsMenu(menu, tab.getMenuInflater());
        // On this page call_friend starts the create screen, which gets the stored phone as an
        // extra.
        list.onOptionsItemSelected(menu.findItem(R.id.call_friend));
        Intent create = shadowOf(tab).getNextStartedActivity();
        assertEquals(phone, create.getStringExtra("phone"));
        list.onOptionsItemSelected(menu.findItem(R.id.search));
        MainObjectsArchiveEvent archive = launch(MainObjectsArchiveEvent.class, shadowOf(tab).getNextStartedActivity());
        assertTrue(archive.getSupportActionBar().getTitle().toString().startsWith("Архив Поручений"));
        // This row is not seeded by the test, so it comes from the stub's own assignment archive
        // data.
        tapRow(archive.findViewById(R.id.list), "Инструктаж по ГО пройден");
        assertEquals("Инструктаж по гражданской обороне проведён 1 марта.", shadowOf(archive).getNextStartedActivity()
                .getStringExtra(ObjectsFragmentArchiveAssignment.EXTRA_MESSAGE_EVENT));

        // a phone whose push token is not stored yet still sends the assignment
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().remove("regId").commit();
        CreateAssignmentActivity screen = launch(CreateAssignmentActivity.class, create);
        // With every field empty, the click has raised three toasts by this point, and the last
        // one asks for a date.
        screen.findViewById(R.id.create_user_btn).performClick();
        assertEquals("Выберите дату поручения", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        ((EditText) screen.findViewById(R.id.etTheme)).setText("Дежурство");
        ((EditText) screen.findViewById(R.id.etAssignment)).setText("Дежурство в субботу");
        // Theme and text are filled in, but the date is still missing, so the same toast comes
        // back.
        screen.findViewById(R.id.create_user_btn).performClick();
        assertEquals("Выберите дату поручения", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.create_date_btn).performClick();
        Phone.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // updateDate takes a 0-based month, so 0 picks the first month.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // Once a date is chosen, the button no longer shows its Дата поручения label.
        assertFalse(((TextView) screen.findViewById(R.id.create_date_btn)).getText().toString().equals("Дата поручения"));
        screen.findViewById(R.id.create_user_btn).performClick();
        Phone.idle();
        assertEquals("Поручение отправлено", ShadowToast.getTextOfLatestToast());

        // The assignments are reloaded from the stub and read back from storage, to show the
        // server kept the one just sent.
        new ObjectAssignment(app).getAssignment();
        Phone.idle();
        boolean listed = false;
        for (ru.lormera.sos112ru.wrtc.text_object.ObjectModel row : new ObjectAssignment(app).getAssignmentBD()) {
            // With |=, listed stays true once any row has both the theme and the text.
            listed |= row.getTitle().equals("Дежурство") && row.getAnons().equals("Дежурство в субботу");
        }
        assertTrue(listed);
    }
}

/*
 * Stand-in for the phone: runs the app under Robolectric and plays the device's part. It launches
 * each activity the app starts (and returns to the one below when one finishes), runs each service
 * the app starts, grants permissions when the app asks, takes user steps and prints each screen
 * (activity, title, visible texts, toasts, dialogs, notifications) and saves a PNG of it where
 * Robolectric's graphics can draw one. Run by the README start command:
 *   mvn -B -q test -Dtest=Phone -Dsteps="type:etName=Иван;type:etPhone=+79990001122;ime:etPhone;code:etUID;ime:etUID"
 * Tests use the same steps through start(), step() and screen().
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * The app reads this as the device's ANDROID_ID unless -Ddevice gives another, so every run
     * shares one value, where each real device reports its own.
     */
    public static final String DEVICE = "5e1f0a9d2c4b7e31";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final Set<Object> answeredPermissions = new HashSet<>();
    private final Set<String> seenNotifications = new HashSet<>();
    private int toastsSeen;
    private int shot;
    private String lastScreen = "";
    private String lastCode = "";
    private final List<String> system = new ArrayList<>();

    /** The README start command: the launcher, then each step of -Dsteps (separated by ';'). */
    @Test
    public void run() throws Exception {
        Backend.start();
        String abis = System.getProperty("abis", "");
        if (!abis.isEmpty()) {
            String[] pair = abis.split(",", -1);
            ShadowBuild.setSupported32BitAbis(pair[0].isEmpty() ? new String[0] : new String[]{pair[0]});
            ShadowBuild.setSupported64BitAbis(pair.length > 1 ? new String[]{pair[1]} : new String[0]);
        }
        Phone phone = new Phone();
        phone.launcher();
        System.out.println(phone.lastScreen);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                phone.step(step.trim());
                System.out.println("> " + step.trim() + "\n" + phone.lastScreen);
            }
        }
    }

    /** A phone with a location fix, network and the app's launcher activity started. */
    public static Phone start() {
        Phone phone = new Phone();
        phone.launcher();
        return phone;
    }

    private void launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // a device has its ANDROID_ID, the app's MQTT topic and token
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("device", DEVICE));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("latitude", "55.7558")));
        location.setLongitude(Double.parseDouble(System.getProperty("longitude", "37.6173")));
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // the phone's dialer (text_object/MainTextObjectPhone asks resolveActivity before it dials)
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        // the phone book: -Dcontacts="Анна=+79990002233,Олег=+79990003344"
        PhoneBook.install();
        for (String contact : System.getProperty("contacts", "").split(",")) {
            if (contact.contains("=")) {
                PhoneBook.add(contact.substring(0, contact.indexOf('=')), contact.substring(contact.indexOf('=') + 1));
            }
        }
        // other subscribers with the app on their phones, registered as RegisterDevice registers a
        // device (a 16-character ANDROID_ID and the confirmed code): -Dsubscribers="Анна=+79990002233"
        for (String subscriber : System.getProperty("subscribers", "").split(",")) {
            if (subscriber.contains("=")) {
                String phone = subscriber.substring(subscriber.indexOf('=') + 1);
                String token = String.format("%16s", phone.replaceAll("\\D", "")).replace(' ', '0');
                BackendConfig.register(Backend.start(), phone, token, "android", "1", "", "");
            }
        }
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(main);
        settle(1.0);
    }

    /** Waits for background work and network replies while the main looper runs. */
    public static void idle(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            // Work posted to the main looper runs only inside these idleFor calls and never
            // between them, unlike a device, whose main looper runs messages as they arrive; the
            // sleep gives background threads wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    public static void idle() {
        idle(0.8);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * What the dispatcher's side adds on the backend for this subscriber: an event, alarm, task,
     * assignment, report, alert (important message), termo point, service, a chat message
     * ("chat=+79990002233:Привет", from that subscriber), a duty service's message ("dds=ЕДДС
     * города:Ожидайте", from that service of the ДДС list), or a photo or video line in the chat of
     * the newest assignment ("photo=Фото с места").
     */
    private void dispatch(String kind, String text) {
        Backend b = Backend.start();
        String me = RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).getString("phone", "");
        switch (kind) {
            case "event":
            case "alarm":
                BackendEvents.event(b, me, kind.equals("event") ? "support" : "alarm", text, text, text,
                        "Охрана объекта", "+74950000001");
                break;
            case "task":
                BackendEvents.task(b, me, text, text, text);
                break;
            case "assignment":
                BackendEvents.assignment(b, me, "Служба 112", text, text, text);
                break;
            case "report":
                BackendLists.report(b, text, text, text);
                break;
            case "alert":
            case "termo":
                b.table("notices").add(BackendLists.notice(kind.equals("alert") ? "sys112" : "termo", text, text, text));
                break;
            case "service":
                b.table("services").add(BackendLists.service(text, "**6001" + (1000 + b.table("services").size()), false));
                break;
            case "chat":
                BackendChats.message(b, text.substring(0, text.indexOf(':')), me, text.substring(text.indexOf(':') + 1),
                        "text", "", "", "");
                break;
            case "dds":
                String caption = text.substring(0, text.indexOf(':'));
                Map<String, Object> service = newest(b.table("services"), row -> caption.equals(row.get("caption")));
                BackendChats.message(b, (String) service.get("code"), me, text.substring(text.indexOf(':') + 1),
                        "text", "", caption, "1");
                break;
            case "photo":
            case "video":
                Map<String, Object> assignment = newest(b.table("assignments"),
                        row -> ("".equals(row.get("to")) || me.equals(row.get("to"))) && !"1".equals(row.get("archive")));
                Map<String, Object> line = BackendEvents.chat(b, "assignment", (String) assignment.get("id_call"),
                        "112", "Служба 112", text);
                line.put("type", kind.equals("photo") ? "images" : "video");
                line.put("image", b.url(kind.equals("photo") ? "/files/photo.png" : "/files/video.mp4"));
                break;
            default:
                throw new IllegalArgumentException("unknown dispatch " + kind);
        }
    }

    /** The last row of a backend table that matches. */
    private static Map<String, Object> newest(List<Map<String, Object>> table, Predicate<Map<String, Object>> match) {
        synchronized (table) {
            for (int i = table.size() - 1; i >= 0; i--) {
                if (match.test(table.get(i))) {
                    return table.get(i);
                }
            }
        }
        throw new IllegalArgumentException("nothing on the backend to dispatch to");
    }

    /** Lets the phone work until the screen shows this text (at most 15 s); a message can be slow. */
    public Phone until(String text) {
        StringBuilder seen = new StringBuilder(lastScreen);
        for (int i = 0; i < 30 && !seen.toString().contains(text); i++) {
            settle(0.5);
            seen.append(lastScreen);
        }
        lastScreen = seen.toString();
        return this;
    }

    /** What the last step left on the screen, as printed. */
    public String screen() {
        return lastScreen;
    }

    /** Implicit intents the app handed to the system (dialer, SMS, settings, installer), oldest first. */
    public List<String> system() {
        return system;
    }

    public Phone step(String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String target = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "tap":
                tap(view(target));
                break;
            // setText replaces the whole text in one call, with no key events or keyboard input,
            // so a TextWatcher sees one change instead of one change per character as typing on a
            // device gives.
            case "type":
                ((EditText) view(target)).setText(value);
                break;
            case "code":
                // as a phone offers the code of the last message: its trailing number
                for (int i = 0; i < 30 && lastCode.isEmpty(); i++) {
                    settle(0.5);
                }
                ((EditText) view(target)).setText(lastCode);
                break;
            // onEditorAction is called directly with IME_ACTION_DONE whatever imeOptions the field
            // declares, while a device keyboard sends the action the field asks for.
            case "ime":
                ((TextView) view(target)).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "menu":
                menu(id(target));
                break;
            case "row":
                row(view(target), Integer.parseInt(value));
                break;
            case "item":
                // an item of the showing list dialog
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(arg));
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    // cancel() closes the dialog even when the app made it not cancelable, whereas
                    // the back key on a device leaves such a dialog open.
                    dialog.cancel();
                } else {
                    top().onBackPressed();
                }
                break;
            case "dispatch":
                dispatch(target, value);
                break;
            case "swipe":
                // the user pulls the list of this refresh layout down
                refresh(view(target));
                break;
            case "tab":
                // tab N of the screen's tab bar
                com.google.android.material.tabs.TabLayout tabs = findView(top().getWindow().getDecorView(),
                        com.google.android.material.tabs.TabLayout.class);
                tabs.getTabAt(Integer.parseInt(arg)).select();
                break;
            case "relaunch":
                // the user closes the app and opens it again from the launcher
                for (int i = stack.size() - 1; i >= 0; i--) {
                    stack.get(i).pause().stop().destroy();
                }
                stack.clear();
                launch(RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
                break;
            case "wait":
                idle(Double.parseDouble(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle(0.8);
        return this;
    }

    private int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** The view with that id: in a showing dialog first, else on the top screen. */
    private View view(String name) {
        int id = id(name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // a dialog's buttons (button1, button2, button3) have android ids that an app id of that name hides
            for (int inDialog : new int[]{id, RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(name, "id", "android")}) {
                if (dialog.findViewById(inDialog) != null) {
                    return dialog.findViewById(inDialog);
                }
            }
        }
        View view = onScreen(top().getWindow().getDecorView(), id, null);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    /** The view with that id that is on screen (not a page of a pager beside it), else the first one. */
    private static View onScreen(View root, int id, View first) {
        if (root.getId() == id) {
            if (root.isShown() && root.getGlobalVisibleRect(new android.graphics.Rect())) {
                return root;
            }
            first = first == null ? root : first;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = onScreen(group.getChildAt(i), id, null);
                if (found != null && found.isShown() && found.getGlobalVisibleRect(new android.graphics.Rect())) {
                    return found;
                }
                first = first == null ? found : first;
            }
        }
        return first;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            return view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View inner = clickable(group.getChildAt(i));
            if (inner.hasOnClickListeners()) {
                return inner;
            }
        }
        return view;
    }

    private void tap(View view) {
        if (view instanceof TextInputLayout) {
            // a text field's end icon
            view = view.findViewById(com.google.android.material.R.id.text_input_end_icon);
        }
        // performClick runs the click listener without touch events and without checking
        // isEnabled(), so a disabled view still reacts here, though a user's touch on a device
        // would not reach it.
        view.performClick();
    }

    private void menu(int id) {
        Activity activity = top();
        BottomNavigationView bottom = findView(activity.getWindow().getDecorView(), BottomNavigationView.class);
        if (bottom != null && bottom.getMenu().findItem(id) != null) {
            bottom.findViewById(id).performClick();
            return;
        }
        NavigationView drawer = findView(activity.getWindow().getDecorView(), NavigationView.class);
        if (drawer != null && drawer.getMenu().findItem(id) != null) {
            drawer.getMenu().performIdentifierAction(id, 0);
            return;
        }
        shadowOf(activity).clickMenuItem(id);
    }

    private void row(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            // The list is laid out in a fixed 1080×1920 box rather than the size its parent would
            // give it on a device.
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1080, 1920);
            recycler.scrollToPosition(position);
            recycler.layout(0, 0, 1080, 1920);
            // the row, or the part of it that listens
            clickable(recycler.findViewHolderForAdapterPosition(position).itemView).performClick();
        } else {
            AdapterView<?> adapter = (AdapterView<?>) list;
            // The clicked view is a fresh one built by getView with no convertView, not the row
            // shown on screen that a device passes to the item-click listener.
            adapter.performItemClick(adapter.getAdapter().getView(position, null, adapter), position,
                    adapter.getItemIdAtPosition(position));
        }
    }

    /** Pulls down the first pull-to-refresh layout under this view: its refresh listener runs. */
    public static void refresh(View root) {
        try {
            // The listener is called directly, so isRefreshing() stays false while onRefresh runs;
            // a real pull gesture first shows the spinner and sets the refreshing state.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(findView(root, SwipeRefreshLayout.class))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app work, then does what the system does for what it asked, until nothing is left. */
    private void settle(double seconds) {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 20; round++) {
            idle(round == 0 ? seconds : 0.2);
            boolean acted = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                runService(service);
                acted = true;
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
                acted = true;
            }
            acted |= answerPermissions();
            acted |= dropFinished();
            if (!acted) {
                break;
            }
        }
        lastScreen = describe();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // answered by answerPermissions()
        }
        // Intents for other packages, or with no component, are only recorded and nothing opens; a
        // device would resolve them to the dialer, SMS app, settings or installer, or throw
        // ActivityNotFoundException when nothing matches.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(
                RuntimeEnvironment.getApplication().getPackageName())) {
            system.add(intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData())
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The previous top activity is paused and stopped before the new one is created,
            // whereas Android stops it only after the new one has resumed.
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            // Launch modes and intent flags such as CLEAR_TOP or SINGLE_TOP are not applied: each
            // started activity becomes a new instance on top of the stack.
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each start builds a new service instance with start id 1, where Android would call
            // onStartCommand again on a running instance with a rising start id; the kept
            // controllers are never destroyed.
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            if (IntentService.class.isAssignableFrom(type)) {
                // an IntentService does its work on its own thread and stops itself
                controller.startCommand(0, 1);
            } else {
                controller.startCommand(0, 1);
                services.add(controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean answerPermissions() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answeredPermissions.add(request)) {
            return false;
        }
        // Every requested permission is granted with no dialog and no chance of denial, and only
        // the latest request of the top activity is answered; a device asks the user and may
        // report a denial.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private boolean dropFinished() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                controller.pause().stop().destroy();
                // The activity below gets no onActivityResult here, so a result the finished one
                // set with setResult is not delivered, unlike Android after
                // startActivityForResult.
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                dropped = true;
            }
        }
        return dropped;
    }

    private String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        if (activity == null) {
            return "(no screen: the app closed)";
        }
        out.append("== ").append(activity.getClass().getSimpleName()).append(" \"").append(activity.getTitle())
                .append("\"\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = ShadowToast.shownToastCount();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (StatusBarNotification status : manager.getActiveNotifications()) {
            Notification n = status.getNotification();
            String line = n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            java.util.regex.Matcher code = java.util.regex.Pattern.compile("(\\d+)$").matcher(line);
            if (code.find()) {
                lastCode = code.group(1);
            }
            if (seenNotifications.add(status.getId() + line)) {
                out.append("notification: ").append(line).append('\n');
            }
        }
        for (String handed : system) {
            out.append("system: ").append(handed).append('\n');
        }
        system.clear();
        screenshot(activity.getWindow().getDecorView());
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // no id, or one made at run time
            }
            out.append("  [").append(id).append("] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private void screenshot(View root) {
        try {
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", shot++)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            // no native graphics here: the texts above stand for the screen
        }
    }
}

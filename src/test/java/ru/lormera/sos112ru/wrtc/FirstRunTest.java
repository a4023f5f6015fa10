/*
 * Walks a new user through registration under Robolectric with the Phone driver: name and phone,
 * the confirmation code, the permissions screen and finally MainActivity. Steps name views by
 * their ids, while top() and screen() expose the current activity and its text for assertions.
 * Each test starts the backend and gets its own device property, cleared afterwards; the
 * permission test drives PermissionUtil directly with shadowed grant results.
 */
package ru.lormera.sos112ru.wrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Backend;
import backend.Phone;

/** The first run of a new user, through the app's own screens against the backend stub. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() {
        Backend.start();
        // a new phone for each run: no connection of an earlier test shares its MQTT client id
        System.setProperty("device", Long.toHexString(System.nanoTime()));
    }

    @After
    public void tearDown() {
        // Cleared so this run's device id does not carry into other test classes in the same JVM.
        System.clearProperty("device");
    }

    /**
     * Shared start of registration: name, phone, then the phone field's IME step, after which the
     * tests expect the code screen.
     */
    private Phone userWithCode() {
        return Phone.start()
                .step("type:etName=Иван Петров")
                .step("type:etPhone=+79990001122")
                .step("ime:etPhone");
    }

    @Test
    public void newUserReachesTheMainScreenAndIsRememberedThere() {
        // Waits for the code screen's text before asserting its class.
        Phone phone = userWithCode().until("код подтверждения");
        assertEquals(CreateCodeSmsActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("код подтверждения"));
        // code:etUID fills the code field and the IME step submits it; PermissionUtil comes next.
        phone.step("code:etUID").step("ime:etUID");
        assertEquals(PermissionUtil.class, phone.top().getClass());
        phone.step("tap:askPermissions");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("События"));

        // A second Phone.start() lands directly on MainActivity, so the registration was kept.
        assertEquals(MainActivity.class, Phone.start().top().getClass());
    }

    @Test
    public void wrongCodeIsRefusedAndTheNextCodeIsAccepted() {
        // Code 0 is submitted and must be refused with a toast.
        Phone phone = userWithCode().until("код подтверждения").step("type:etUID=0").step("ime:etUID");
        assertTrue(phone.screen(), phone.screen().contains("toast: Введите правильный код"));
        // back through RegisterActivity, which starts over while the permissions are not all given
        assertEquals(CreateUserActivity.class, phone.top().getClass());
        // The same steps again, now filling the code with code:etUID, reach the permissions
        // screen.
        phone.step("type:etName=Иван Петров").step("type:etPhone=+79990001122").step("ime:etPhone")
                .until("код подтверждения").step("code:etUID").step("ime:etUID");
        assertEquals(PermissionUtil.class, phone.top().getClass());
        phone.step("tap:askPermissions");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void permissionScreenAsksAgainInOneDialogAndOpensTheMainScreenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionUtil screen = Robolectric.buildActivity(PermissionUtil.class).setup().get();
        screen.findViewById(R.id.askPermissions).performClick();
        // both location permissions are refused, and the system would explain why they are needed
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            boolean location = asked[i].contains("LOCATION");
            results[i] = location ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            // The rationale flag follows the denial, so only location permissions report one.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[i], location);
        }
        // Request code 1 is passed back as the screen's request; the refusals must yield exactly
        // one dialog, not one per permission.
        screen.onRequestPermissionsResult(1, asked, results);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // all given: the main screen opens once, though the screen's own request is answered after
        shadowOf(app).grantPermissions(asked);
        screen = Robolectric.buildActivity(PermissionUtil.class).setup().get();
        // With everything granted, creating the screen alone starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Cleared so the check below sees only starts caused by the late result.
        shadowOf(screen).clearNextStartedActivities();
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(1, asked, results);
        // The late all-granted result starts nothing more, so MainActivity opens once.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyNameOrPhoneIsRefused() {
        // A phone without a name is refused with the name toast.
        Phone phone = Phone.start().step("type:etPhone=+79990001122").step("ime:etPhone");
        assertTrue(phone.screen(), phone.screen().contains("toast: Введите ваше имя"));
        // Then a name with an empty phone, submitted by tapping inputPhone, is refused and the
        // user stays on CreateUserActivity.
        phone.step("type:etName=Иван").step("type:etPhone=").step("tap:inputPhone");
        assertTrue(phone.screen(), phone.screen().contains("toast: Введите номер телефона"));
        assertEquals(CreateUserActivity.class, phone.top().getClass());
    }
}

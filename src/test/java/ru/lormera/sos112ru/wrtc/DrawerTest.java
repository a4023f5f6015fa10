/*
 * Opens screens from MainActivity's navigation drawer under Robolectric and checks where each menu
 * item leads. open() fires a menu item, takes the activity intent it produced and builds that
 * activity itself, since Robolectric records started activities without creating them. The tests
 * then check the document screens' page titles and the name dialog, which refuses a blank name and
 * stores a new one before returning to MainActivity.
 */
package ru.lormera.sos112ru.wrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.Phone;

import ru.lormera.sos112ru.wrtc.pdf.InfoPdfActivity;
import ru.lormera.sos112ru.wrtc.pdf.MedicalPdfActivity;

/** The screens MainActivity's drawer opens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DrawerTest {

    /**
     * Returns the created activity; if no activity was started, started is null and this throws
     * NullPointerException, and a class that is not an Activity fails in asSubclass with
     * ClassCastException.
     */
    private static Activity open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Consumes the recorded intent, so a later open() on the same main screen sees only its
        // own.
        Intent started = shadowOf(main).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an AssertionError rather than a checked exception
            // the tests would have to declare.
            throw new AssertionError(e);
        }
    }

    @Test
    public void documentsOpenWithTheirPageCountAndTurnPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity info = open(main, R.id.nav_info);
        assertEquals(InfoPdfActivity.class, info.getClass());
        // The title is the document name, then current page over page count; next advances it to
        // 2/2.
        assertEquals("Информация 1/2", info.getTitle().toString());
        info.findViewById(R.id.next).performClick();
        assertEquals("Информация 2/2", info.getTitle().toString());
        Activity medical = open(main, R.id.nav_medical);
        assertEquals(MedicalPdfActivity.class, medical.getClass());
        assertEquals("Первая помощь 1/1", medical.getTitle().toString());
    }

    @Test
    public void nameIsChangedInItsDialogAndAnEmptyOneAskedAgain() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0);
        // Stored name, broker address at Backend.MQTT_PORT and a fixed ANDROID_ID are all in place
        // before the backend and MainActivity start.
        prefs.edit().putString("name", "Иван Петров").putString("mqtt", "tcp://127.0.0.1:" + Backend.MQTT_PORT).commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity dialogScreen = open(main, R.id.nav_name);
        assertEquals(CustomDialogFragment.class, dialogScreen.getClass());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.input_text2);
        assertEquals("Иван Петров", name.getText().toString());

        // A name of only a space counts as empty: the dialog is shown again, still holding the
        // stored name.
        name.setText(" ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Иван Петров", ((EditText) dialog.findViewById(R.id.input_text2)).getText().toString());

        ((EditText) dialog.findViewById(R.id.input_text2)).setText("Иван Сидоров");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // A real name is saved under name in ah_firebase and MainActivity is opened again.
        assertEquals("Иван Сидоров", prefs.getString("name", ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(dialogScreen).getNextStartedActivity().getComponent().getClassName());
    }
}

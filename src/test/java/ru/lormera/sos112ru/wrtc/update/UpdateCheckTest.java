/*
 * Launches MainActivity under Robolectric with chosen lists of 32-bit and 64-bit ABIs. It waits
 * until the update check has written "versionName" into the "ah_firebase" preferences, then
 * inspects the latest alert dialog. Tests add rows to the shared in-memory "update_files" table of
 * the backend, and setUp and tearDown keep that table the same for each test. One test follows the
 * positive button through to the installer intent and compares the cached APK with the served
 * bytes. The other two add update JSON to show that an equal version or a body that is not JSON
 * brings up no update dialog.
 */
package ru.lormera.sos112ru.wrtc.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Phone;
import ru.lormera.sos112ru.wrtc.MainActivity;

/** A plain launch of MainActivity checks https://updates.example/developer/update{32,64}.json (served by BackendUpdate). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpdateCheckTest {
    /**
     * This is the backend's live table list, so rows added here are what its HTTP server answers
     * with; kept is its row count before the test.
     */
    private List<Map<String, Object>> files;
    private int kept;

    @Before
    public void setUp() {
        files = Backend.start().table("update_files");
        kept = files.size();
    }

    /**
     * Backend.start() hands back one backend for the whole JVM, so rows left behind would reach
     * later tests; trimming from the end back to kept removes only the rows this test appended.
     */
    @After
    public void tearDown() {
        while (files.size() > kept) files.remove(files.size() - 1);
    }

    /**
     * A row carries the same fields the test reads back: path, content type and the body as UTF-8
     * bytes.
     */
    private void upload(String path, String body) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("path", path);
        row.put("type", "application/json");
        row.put("body", body.getBytes(StandardCharsets.UTF_8));
        files.add(row);
    }

    /**
     * This must be the same preferences file the update task writes, or the waits in launch never
     * see "versionName".
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
    }

    /**
     * The ABI lists are set before the activity is built because they decide which update JSON is
     * fetched, update32 or update64.
     */
    private AlertDialog launch(String[] abis32, String[] abis64) {
        ShadowBuild.setSupported32BitAbis(abis32);
        ShadowBuild.setSupported64BitAbis(abis64);
        Robolectric.buildActivity(MainActivity.class).setup();
        // the task writes "versionName" once the server's reply is in, whatever it says
        for (int i = 0; i < 40 && !prefs().contains("versionName"); i++) Phone.idle(0.25);
        // After at most 40 rounds of Phone.idle(0.25), the latest dialog is returned even if
        // "versionName" never appeared; it may be the closed progress dialog rather than an update
        // dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionShowsDialogAndDownloadHandsApkToInstaller() throws Exception {
        AlertDialog dialog = launch(new String[]{"armeabi"}, new String[]{"arm64-v8a"});
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.59"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent install = null;
        // The download finishes only after idling, so this polls for up to 40 rounds; if no
        // activity is started, install stays null and the next assertion throws a
        // NullPointerException.
        for (int i = 0; i < 40 && install == null; i++) {
            Phone.idle(0.25);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("ru.lormera.sos112ru.wrtc.updateFileProvider", install.getData().getAuthority());
        File apk = new File(app.getCacheDir(), "update/update.apk");
        byte[] served = null;
        // The last row with the APK path wins; if there is none, served stays null and the byte
        // comparison fails.
        for (Map<String, Object> row : files) {
            if (row.get("path").equals("/developer/sos112.apk")) served = (byte[]) row.get("body");
        }
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionShowsNothing() {
        // versionCode 58, named 1.58, stands for the installed version, so the comparison finds
        // nothing newer.
        upload("/developer/update64.json",
                "{\"updateMessage\":\"1.58\",\"url\":\"https://updates.example/developer/sos112.apk\",\"versionCode\":58}");
        assertFalse(launch(new String[0], new String[]{"arm64-v8a"}).isShowing()); // only the closed progress dialog
        assertEquals("1.58", prefs().getString("versionName", null)); // fetched and compared
    }

    @Test
    public void bodyThatIsNotJsonShowsNothing() {
        // A gateway error page as the 32-bit update body checks that a reply that is not JSON
        // still ends the wait.
        upload("/developer/update32.json", "<html>502 Bad Gateway</html>");
        assertFalse(launch(new String[]{"armeabi"}, new String[]{"arm64-v8a"}).isShowing()); // only the closed progress dialog
        assertEquals("", prefs().getString("versionName", null)); // fetched, not parsed
    }
}

package ru.lormera.sos112ru.wrtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.lormera.sos112ru.wrtc.pdf.InfoPdfActivity;
import ru.lormera.sos112ru.wrtc.pdf.MedicalPdfActivity;

/** The screens MainActivity's drawer opens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DrawerTest {

    private static Activity open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void documentsOpenWithTheirPageCountAndTurnPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity info = open(main, R.id.nav_info);
        assertEquals(InfoPdfActivity.class, info.getClass());
        assertEquals("Информация 1/2", info.getTitle().toString());
        info.findViewById(R.id.next).performClick();
        assertEquals("Информация 2/2", info.getTitle().toString());
        Activity medical = open(main, R.id.nav_medical);
        assertEquals(MedicalPdfActivity.class, medical.getClass());
        assertEquals("Первая помощь 1/1", medical.getTitle().toString());
    }
}

/*
 * Checks the call tab's fragments and the chooser screen under Robolectric, hosting each fragment
 * in a bare AppCompatActivity. Helpers switch the shadowed network off, grant a GPS location at
 * 55.75, 37.61 and deliver local broadcasts; tests then click the fragment's buttons and read
 * which activity or service was started and which toast or dialog appeared. The chooser test
 * follows the whole path: the pointNotification broadcast and LocationService fill the fragment,
 * the call button opens P2PRTCActivity, and its service button opens CallActivityP2P with the
 * combined extras.
 */
package org.bradarex.apprtc.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Phone;
import ru.lormera.sos112ru.wrtc.LocationService;
import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.call_112.P2PRTCActivity;
import ru.lormera.sos112ru.wrtc.ui.call112.CallFragment;
import ru.lormera.sos112ru.wrtc.ui.call112.ChatCallFragment112;
import ru.lormera.sos112ru.wrtc.ui.objects.SmsFragment;
import ru.lormera.sos112ru.wrtc.ui.viewpage.ChatFragmentActivityCall112;

/** The call tab, its three pages and the checks before a call screen opens (network, location). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallTabTest {

    /** Stands in for MainActivity's navigation host. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The app theme is set before super.onCreate, so the window and each fragment view
            // added later are themed by it.
            setTheme(R.style.Theme_SOS112);
            super.onCreate(savedInstanceState);
        }
    }

    private Host host;

    @Before
    public void setUp() {
        // A fresh host per test, so activities, services and fragments started in one test never
        // appear in the next.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private <T extends Fragment> T show(T fragment) {
        // commitNow adds the fragment synchronously, so its view exists when show returns and can
        // be clicked at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Phone.idle();
        return fragment;
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, getActiveNetworkInfo returns null, which the fragments
        // answer with the offline toast checked below.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void locationOn() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // Permission, enabled provider and last known location are all set, so a check on any of
        // them finds location available.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.61);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues delivery on the main looper instead of calling receivers
        // directly, so the idle afterwards comes before any check of their effects.
        LocalBroadcastManager.getInstance(host).sendBroadcast(intent);
        Phone.idle();
    }

    @Test
    public void tabHostShowsThreePagesAndStartsLocation() {
        show(new ChatFragmentActivityCall112());
        com.google.android.material.tabs.TabLayout tabs = host.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Звонок/Видео", tabs.getTabAt(1).getText().toString());
        // Opening the tab host starts LocationService as its first service.
        assertEquals(LocationService.class.getName(),
                shadowOf(host).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noNetworkRefusesTheCall() {
        offline();
        CallFragment f = show(new CallFragment());
        // button3 opens the chooser when online (see the chooser test); offline it only shows a
        // toast.
        f.getView().findViewById(R.id.button3).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Интернет не доступен"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void unknownLocationSendsBackToMainScreen() {
        CallFragment f = show(new CallFragment());
        // Without locationOn there is no known location, so button5 goes back to MainActivity with
        // a toast.
        f.getView().findViewById(R.id.button5).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ваши координаты не определены", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserHandsLocationAndServiceToTheCallScreen() {
        locationOn();
        CallFragment f = show(new CallFragment());
        // Region, service and server URLs the fragment keeps for the call; they reappear in the
        // chooser's intent to CallActivityP2P.
        broadcast(new Intent("pointNotification").putExtra("region", "77").putExtra("service", "1")
                .putExtra("urlClient", "http://127.0.0.1:8112/apprtc").putExtra("urlHttp", "http://127.0.0.1:8112/http")
                .putExtra("clientPhotoUrl", "").putExtra("address", "Москва"));
        // the tab host starts LocationService, which geocodes the fix and tells the fragment
        Robolectric.buildService(LocationService.class, new Intent(host, LocationService.class)).create().startCommand(0, 1);
        Phone.idle(2);
        // The address line shows the coordinates to four decimals: 55.75 becomes 55.7500.
        assertEquals("55.7500, 37.6100", ((TextView) f.getView().findViewById(R.id.text_address)).getText().toString());

        f.getView().findViewById(R.id.button3).performClick();
        Intent toChooser = shadowOf(host).getNextStartedActivity();
        assertEquals(P2PRTCActivity.class.getName(), toChooser.getComponent().getClassName());
        // Tip 2 comes from button3 and is carried into the chooser.
        assertEquals("2", toChooser.getStringExtra("tip"));

        P2PRTCActivity chooser = Robolectric.buildActivity(P2PRTCActivity.class, toChooser).setup().get();
        chooser.findViewById(R.id.call102).performClick();
        Intent toCall = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CallActivityP2P.class.getName(), toCall.getComponent().getClassName());
        String room = toCall.getStringExtra("randomRoomID");
        // Same layout as call112 in CallScreensTest: room 12345678 would give
        // 1022\n55.75\n37.61\n2\n11221234567877.
        assertEquals("1022\n55.75\n37.61\n2\n1122" + room + "77", toCall.getStringExtra("smsMessage"));
        assertEquals("http://127.0.0.1:8112/apprtc", toCall.getStringExtra("APPRTC_URL"));
        assertEquals("55.7500, 37.6100", toCall.getStringExtra("address"));
        // The chooser finishes once it has opened the call screen.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void chooserWithoutRegionDoesNothing() {
        // The intent carries no region extra, so the click below must start nothing.
        P2PRTCActivity chooser = Robolectric.buildActivity(P2PRTCActivity.class,
                new Intent(host, P2PRTCActivity.class)).setup().get();
        chooser.findViewById(R.id.call112).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void offlineWithoutLocationAsksToTurnItOn() {
        offline();
        show(new ChatCallFragment112());
        // Offline and with no location, the fragment shows a dialog and opens no screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void smsPageSendsCoordinatesTo112() {
        locationOn();
        SmsFragment f = show(new SmsFragment());
        f.getView().findViewById(R.id.button).performClick();
        Phone.idle();
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:112", sms.getDataString());
        // Latitude and longitude sit on separate lines in the SMS body.
        assertTrue(sms.getStringExtra("sms_body").contains("55.75\n37.61"));
    }
}

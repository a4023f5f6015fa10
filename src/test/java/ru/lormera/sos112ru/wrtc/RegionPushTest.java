/*
 * Exercises region configuration and push delivery against the backend under Robolectric. Each
 * test gives the device a random phone and a matching token, stored as ANDROID_ID, then runs
 * ServicePoint as an IntentService with a point in region 33, so the config reply lands in
 * ah_firebase and the device is registered. Handlers for /geo and /geo_reserve are swapped to make
 * the servers fail, and BackendConfig.install restores them in finally. The push test starts
 * MqttMessageService, waits until a broker message returns as a local broadcast, then sends each
 * push kind and runs the service it starts to check its notification.
 */
package ru.lormera.sos112ru.wrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.bradarex.apprtc.call.CallActivityP4PSmsDds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import backend.Backend;
import backend.BackendConfig;
import backend.Phone;
import ru.lormera.sos112ru.wrtc.services.AssignmentService;
import ru.lormera.sos112ru.wrtc.services.ChatDdsService;
import ru.lormera.sos112ru.wrtc.services.ChatGroupService;
import ru.lormera.sos112ru.wrtc.services.ChatService;
import ru.lormera.sos112ru.wrtc.services.EventsService;
import ru.lormera.sos112ru.wrtc.services.OperationalService;
import ru.lormera.sos112ru.wrtc.services.TasksService;

/** Region config (ServicePoint), device registration and push messages (MqttMessageService). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class RegionPushTest {
    private Backend b;
    private Context app;
    private String phone;
    /**
     * Same random n as phone; as ANDROID_ID it is expected back as the devices row's token and
     * every push's regId extra.
     */
    private String token;

    @Before
    public void setUp() {
        b = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // n runs from 1000000 to 9999998, always seven digits: n 1234567 gives phone +79991234567
        // and token device-1234567.
        int n = 1000000 + new Random().nextInt(8999999);
        phone = "+7999" + n;
        token = "device-" + n;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, token);
        // Only the phone is stored; region and service come from ServicePoint's request.
        prefs().edit().putString("phone", phone).commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
    }

    /** ServicePoint as LocationService starts it, with a point in the Vladimir region. */
    private void sendPoint() {
        Intent intent = new Intent(app, ServicePoint.class).putExtra("phone", phone)
                .putExtra("latitude", "56.13").putExtra("longitude", "40.41").putExtra("start_app", "");
        // handleIntent runs the service's work on the test thread, so the request is made before
        // it returns.
        Robolectric.buildIntentService(ServicePoint.class, intent).create().handleIntent();
        Phone.idle();
        // Preferences and started services are read only after both idles.
        Phone.idle();
    }

    private Intent nextStartedService() {
        // Each call removes the intent it returns, so repeated calls walk the started services in
        // order, and null means the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void configReplyIsStoredAndDeviceRegistered() {
        sendPoint();
        assertEquals("33", prefs().getString("region", ""));
        assertEquals("1", prefs().getString("service", ""));
        // Every stored URL points at the backend, so the app's later requests go there too.
        assertEquals(b.url("/tab_events"), prefs().getString("tab_events", ""));
        assertEquals(b.url("/tab_groupchat"), prefs().getString("tab_group_chat", ""));
        assertEquals(b.url("/GetRegisteredDevices"), prefs().getString("getRegisteredDevices", ""));
        assertEquals(b.url("/apprtc"), prefs().getString("apprtc", ""));
        assertEquals(b.url("/ClientUrlFetch") + "?phone=" + phone, prefs().getString("ClientUrlFetch", ""));
        assertEquals(b.url("/vmodule"), prefs().getString("server_vosk", ""));
        assertEquals("tcp://127.0.0.1:1883", prefs().getString("mqtt", ""));
        // The first service started after the config is MqttMessageService.
        assertEquals(MqttMessageService.class.getName(), nextStartedService().getComponent().getClassName());
        boolean registered = false;
        // Iterates a copy of the devices table; |= stays true once any row matches phone, token
        // and region 33.
        for (Map<String, Object> row : new ArrayList<>(b.table("devices"))) {
            registered |= phone.equals(row.get("phone")) && token.equals(row.get("token"))
                    && "33".equals(row.get("region"));
        }
        assertTrue(registered);
    }

    @Test
    public void reserveServerAnswersWhenPrimaryFails() {
        b.handle("/geo", req -> {
            throw new IllegalStateException("основной сервер недоступен");
        });
        try {
            sendPoint();
            assertEquals("33", prefs().getString("region", ""));
            assertEquals("1", prefs().getString("service", ""));
            // The request log must hold a /geo_reserve call carrying this phone.
            assertTrue(b.requests().stream().anyMatch(r -> r.startsWith("/geo_reserve ") && r.contains(phone)));

            // a primary that answers with a page instead of the config
            b.handle("/geo", req -> "<html>502 Bad Gateway</html>");
            // Region and service are removed first, so finding them again proves a fresh answer
            // was stored this time too.
            prefs().edit().remove("region").remove("service").commit();
            sendPoint();
            assertEquals("33", prefs().getString("region", ""));
            assertEquals("1", prefs().getString("service", ""));
        } finally {
            // Restores the normal handlers so later tests get a working /geo.
            BackendConfig.install(b);
        }
    }

    @Test
    public void bothServersDownMarksServiceAndLooksForLocationAgain() {
        b.handle("/geo", req -> {
            throw new IllegalStateException("основной сервер недоступен");
        });
        b.handle("/geo_reserve", req -> {
            throw new IllegalStateException("резервный сервер недоступен");
        });
        try {
            sendPoint();
            // Service 0 marks the failure, and LocationService is started again.
            assertEquals("0", prefs().getString("service", ""));
            assertEquals(LocationService.class.getName(), nextStartedService().getComponent().getClassName());
        } finally {
            BackendConfig.install(b);
        }
    }

    @Test
    public void badPhoneIsRefusedAtRegistration() {
        // A short number that does not match the form shown in the toast, so registration refuses
        // it.
        phone = "8999";
        prefs().edit().putString("phone", phone).commit();
        sendPoint();
        assertEquals("Введите правильно номер телефона - +79999999999. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPushReachesItsServiceAndNotification() {
        sendPoint();
        // Empties the started-service queue so the polling below sees only services the pushes
        // start.
        while (nextStartedService() != null) {
            // the foreground start of MqttMessageService, run below
        }
        Robolectric.buildService(MqttMessageService.class).create();
        List<String> heard = new ArrayList<>();
        // Config here is the app's class in this package; both share the simple name, so the
        // Robolectric annotation on the class is written fully qualified.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter(Config.PUSH_NOTIFICATION));
        // Sends again each round, at most 100 rounds of 0.1 idle, until the receiver has heard a
        // message.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            BackendConfig.notifyDevice(b, token, "проверка");
            Phone.idle(0.1);
        }
        assertTrue("the device never heard the broker", heard.contains("проверка"));
        // the DDS chat notifies once the operator's chat was opened (AssignmentArchiveActivityP4P sets it)
        prefs().edit().putString("counter", "1").commit();

        // Each row: push message, service it must start, notification id, preference flag set to
        // 1.
        Object[][] kinds = {
                {"Событие на объекте Склад № 3", EventsService.class, 9, "new_event"},
                {"Задание на объекте Склад № 3", TasksService.class, 8, "new_tasks"},
                {"new_assignment", AssignmentService.class, 2, "new_assignment"},
                {"4123 Доклад", OperationalService.class, 11, "new_sys112"},
                {"3123", ChatService.class, 7, "new_chat"},
                {"1123", ChatDdsService.class, 4, "new_chat_dds"},
                {"new_group_chat", ChatGroupService.class, 7, "new_group_chat"}};
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (Object[] kind : kinds) {
            // ChatService and ChatGroupService both use id 7, so without clearing, the group chat
            // check could find the earlier chat notification.
            manager.cancelAll();
            BackendConfig.notifyPhone(b, phone, (String) kind[0], "user_friend", "+79990000001",
                    "clientMsg", "Здравствуйте", "id_call", "7", "id_support_db", "7",
                    "code_group", "15", "user_group", phone);
            Intent intent = null;
            // Polls up to 100 rounds of 0.1 for the service the push starts.
            for (int i = 0; i < 100 && intent == null; i++) {
                Phone.idle(0.1);
                intent = nextStartedService();
            }
            assertNotNull("no service for " + kind[0], intent);
            assertEquals(((Class<?>) kind[1]).getName(), intent.getComponent().getClassName());
            assertEquals(kind[0], intent.getStringExtra("message"));
            assertEquals(phone, intent.getStringExtra("user"));
            assertEquals(token, intent.getStringExtra("regId"));
            @SuppressWarnings("unchecked")
            Class<IntentService> service = (Class<IntentService>) kind[1];
            // Robolectric only records the start, so the service is run here to produce its
            // notification.
            Robolectric.buildIntentService(service, intent).create().handleIntent();
            Phone.idle();
            Phone.idle();
            Notification notification = shadowOf(manager).getNotification((Integer) kind[2]);
            assertNotNull("no notification for " + kind[0], notification);
            assertEquals("1", prefs().getString((String) kind[3], ""));
            // The ChatDdsService notification opens the DDS chat screen; every other kind opens
            // MainActivity.
            Class<?> opens = kind[1] == ChatDdsService.class ? CallActivityP4PSmsDds.class : MainActivity.class;
            assertEquals(opens.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}

package ru.lormera.sos112ru.wrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        System.clearProperty("device");
    }

    private Phone userWithCode() {
        return Phone.start()
                .step("type:etName=Иван Петров")
                .step("type:etPhone=+79990001122")
                .step("ime:etPhone");
    }

    @Test
    public void newUserReachesTheMainScreenAndIsRememberedThere() {
        Phone phone = userWithCode().until("код подтверждения");
        assertEquals(CreateCodeSmsActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("код подтверждения"));
        phone.step("code:etUID").step("ime:etUID");
        assertEquals(PermissionUtil.class, phone.top().getClass());
        phone.step("tap:askPermissions");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("События"));

        assertEquals(MainActivity.class, Phone.start().top().getClass());
    }

    @Test
    public void wrongCodeIsRefusedAndTheNextCodeIsAccepted() {
        Phone phone = userWithCode().until("код подтверждения").step("type:etUID=0").step("ime:etUID");
        assertTrue(phone.screen(), phone.screen().contains("toast: Введите правильный код"));
        // back through RegisterActivity, which starts over while the permissions are not all given
        assertEquals(CreateUserActivity.class, phone.top().getClass());
        phone.step("type:etName=Иван Петров").step("type:etPhone=+79990001122").step("ime:etPhone")
                .until("код подтверждения").step("code:etUID").step("ime:etUID");
        assertEquals(PermissionUtil.class, phone.top().getClass());
        phone.step("tap:askPermissions");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void emptyNameOrPhoneIsRefused() {
        Phone phone = Phone.start().step("type:etPhone=+79990001122").step("ime:etPhone");
        assertTrue(phone.screen(), phone.screen().contains("toast: Введите ваше имя"));
        phone.step("type:etName=Иван").step("type:etPhone=").step("tap:inputPhone");
        assertTrue(phone.screen(), phone.screen().contains("toast: Введите номер телефона"));
        assertEquals(CreateUserActivity.class, phone.top().getClass());
    }
}

/*
 * Part of the backend stand-in (see Backend): the subscribers. create_user (R.string.point7) keeps
 * a new user and sends the confirmation code to the device over MQTT, retained until the device
 * registers; register (R.string.point6) checks phone, device and code and answers the password the
 * app then sends as its Authorization.
 */
package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

final class BackendUsers {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void install(Backend b) {
        b.handle("/create_user", r -> {
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            Map<String, Object> user = user(b, r.param("token"));
            if (user == null) {
                user = b.add("users", "token", r.param("token"));
            }
            user.put("name", r.param("name"));
            user.put("phone", r.param("phone"));
            user.put("code", code);
            b.push(r.param("token"), "SOS 112: код подтверждения " + code, true);
            return "true";
        });
        b.handle("/register", r -> {
            if (!r.param("phone").matches("\\+7\\d{10}")) {
                return "false";
            }
            Map<String, Object> user = user(b, r.param("token"));
            if (user == null || !r.param("sms").equals(user.get("code"))) {
                return "false_token";
            }
            user.put("password", UUID.randomUUID().toString());
            user.put("versionName", r.param("versionName"));
            b.push(r.param("token"), "", true); // the code is no longer kept for the device
            return (String) user.get("password");
        });
    }

    /** The user of this device token, or null. */
    static Map<String, Object> user(Backend b, String token) {
        synchronized (b.table("users")) {
            for (Map<String, Object> user : b.table("users")) {
                if (token.equals(user.get("token"))) {
                    return user;
                }
            }
        }
        return null;
    }
}

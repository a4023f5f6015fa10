/*
 * Stands in for the app's region-config servers and its device registration:
 *   /geo, /geo_reserve primary and reserve geo service (R.string.point1 / point2, ServicePoint): from lat,
 *                      lon and phone it answers the region nearest to the point (b.table("regions")) and
 *                      every endpoint URL the app stores, each b.url("/<JSON key>") (param1..4 and the
 *                      *Platform keys name the preference they are stored under)
 *   /RegisterDevice    registers a device (ServicePoint): phone, token (ANDROID_ID), platform, sms, region,
 *                      versionName; answers "false" for a bad phone, "false_token" for no token, else
 *                      "true"; the row goes to b.table("devices") (phone, token, platform, sms, region,
 *                      versionName), one row per token and per phone
 * notifyDevice()/notifyPhone() push to a device over MQTT when another area stores something for it.
 *
 * Push messages: the MQTT payload is a JSON object {"message": ..., extras...} sent to the device's
 * token (or to "system" for every device). MqttMessageService starts the service the message's
 * prefix names, with "message", the extras below (a missing one is sent as "") and, from the device,
 * user (its phone) and regId (its token). The service then fetches, stores and notifies:
 *   "Событие на объекте ..." (new) / "Новое событие на объекте ..." (changed) + id_call, id_support_db
 *        -> EventsService: /tab_events, /support_additinfo table=events; notification 9, events tab
 *   "Задание на объекте ..." / "Новое задание на объекте ..." + id_call, id_support_db
 *        -> TasksService: /get_tasks, /support_additinfo table=tasks; notification 8, events tab
 *   "new_assignment..." / "new_update_assignment..." + user_friend (author), id_call, id_support_db
 *        -> AssignmentService: /tab_assignment, /support_additinfo table=assignment; notification 2
 *   "4123..." (new report) / "new_doklad..." (changed) + id_call
 *        -> OperationalService: /tab_oper, /support_additinfo; notification 11, "Важное" tab
 *   "3123..." + user_friend (sender), clientMsg (text)
 *        -> ChatService: /get_chat, /get_messages; notification 7, chat tab
 *   "1123..." / "2123..." + user_friend, clientMsg
 *        -> ChatDdsService: /get_chat, /get_messages; notification 4 (21) when the device's "counter" is 1 (2)
 *   exactly "new_group_chat" / "new_update_group_chat" + user_friend, clientMsg, code_group, user_group
 *        -> ChatGroupService: /tab_groupchat, /get_groupchat; notification 7, chat tab
 */
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendConfig {
    /** Keys whose value is an endpoint URL b.url("/" + key). */
    private static final String[] ENDPOINTS = {"add_file_service", "add_file_service_ss", "tab_service",
            "tab_service_spec", "turn", "RegisterDevice", "getLastPush", "get_chat", "GetRegisteredDevices",
            "app_sendSinglePush", "sendSinglePush", "sendChatSinglePushNew", "insert_messages",
            "insert_messages_ss", "get_messages", "get_doklad", "SendGeoService", "support_additinfo",
            "getArchive", "getLastPushNotifications", "gps", "get_tasks", "tab_events", "tab_oper", "tab_termo",
            "tab_alert", "tab_assignment", "tab_groupchat", "get_groupchat", "groupchat_insert", "groupchat_new",
            "groupchat_delete", "groupchat_users", "chat_delete", "vmodule"};
    /** JSON key -> the preference it is stored under, which names its URL. */
    private static final String[][] RENAMED = {{"param1", "apprtc"}, {"param2", "http"},
            {"param3", "ServerUploadPath"}, {"param4", "ClientUrlFetch"}, {"param1Platform", "apprtcSS"},
            {"param2Platform", "httpSS"}, {"param3Platform", "ServerUploadPathSS"}, {"turnPlatform", "turnSS"}};

    public static void install(Backend b) {
        List<Map<String, Object>> regions = b.table("regions");
        if (regions.isEmpty()) {
            b.add("regions", "regionCode", "33", "name", "Владимирская область", "lat", 56.129057, "lon", 40.406635);
            b.add("regions", "regionCode", "77", "name", "Москва", "lat", 55.755826, "lon", 37.6173);
        }
        b.handle("/geo", req -> config(b, req.param("lat"), req.param("lon")));
        b.handle("/geo_reserve", req -> config(b, req.param("lat"), req.param("lon")));
        b.handle("/RegisterDevice", req -> register(b, req.param("phone"), req.param("token"),
                req.param("platform"), req.param("sms"), req.param("region"), req.param("versionName")));
    }

    /** The region nearest to lat/lon and every URL the app keeps; bad coordinates are an error. */
    static String config(Backend b, String lat, String lon) {
        double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lon);
        Map<String, Object> region = null;
        double best = Double.MAX_VALUE;
        List<Map<String, Object>> regions = b.table("regions");
        synchronized (regions) {
            for (Map<String, Object> row : regions) {
                double dLat = ((Number) row.get("lat")).doubleValue() - latitude;
                double dLon = ((Number) row.get("lon")).doubleValue() - longitude;
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    region = row;
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("regionCode", region.get("regionCode"));
        for (String[] key : RENAMED) {
            reply.put(key[0], b.url("/" + key[1]));
        }
        for (String key : ENDPOINTS) {
            reply.put(key, b.url("/" + key));
        }
        reply.put("mqtt", "tcp://127.0.0.1:" + Backend.MQTT_PORT);
        reply.put("tasks", "1");
        reply.put("emergency", "1");
        reply.put("dds_service", "1");
        reply.put("address", region.get("name") + ", " + lat + ", " + lon);
        return Backend.json(reply);
    }

    static String register(Backend b, String phone, String token, String platform, String sms, String region,
                           String versionName) {
        if (!phone.matches("\\+7\\d{10}")) {
            return "false";
        }
        if (token.isEmpty()) {
            return "false_token";
        }
        List<Map<String, Object>> devices = b.table("devices");
        synchronized (devices) {
            devices.removeIf(row -> phone.equals(row.get("phone")) || token.equals(row.get("token")));
            b.add("devices", "phone", phone, "token", token, "platform", platform, "sms", sms, "region", region,
                    "versionName", versionName);
        }
        return "true";
    }

    /** Publishes a push (the JSON text described at the top) to a device's token. */
    public static void notifyDevice(Backend b, String token, String message) {
        b.push(token, message);
    }

    /**
     * Pushes {"message": message, name: value...} to the device registered for phone, if any, or to
     * "system" (every device) when phone is ""; e.g.
     * notifyPhone(b, "+79990000000", "3123", "user_friend", sender, "clientMsg", text).
     */
    public static void notifyPhone(Backend b, String phone, String message, String... extras) {
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("message", message);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            push.put(extras[i], extras[i + 1]);
        }
        if (phone.isEmpty()) {
            notifyDevice(b, "system", Backend.json(push));
            return;
        }
        List<Map<String, Object>> devices = b.table("devices");
        synchronized (devices) {
            for (Map<String, Object> row : devices) {
                if (phone.equals(row.get("phone"))) {
                    notifyDevice(b, String.valueOf(row.get("token")), Backend.json(push));
                }
            }
        }
    }
}

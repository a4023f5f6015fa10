/*
 * Stands in for the app's backend of contacts, chats, groups and location sharing:
 *   /GetRegisteredDevices  which numbers have the app: the rows of b.table("devices") (RegisterDevice),
 *                          one number (form field "phone") or all of them
 *   /get_chat              a subscriber's chats: one entry per partner of b.table("messages")
 *   /get_messages          the messages between user and user_friend (read ones lose their mark)
 *   /insert_messages       keeps a message and pushes "3123" to the partner's device (ChatService),
 *                          "1123" when it is a duty service's message ("dds" set; ChatDdsService);
 *                          /insert_messages_ss the same for the services of ContactServicesSS
 *   /groupchat_new         keeps a group of b.table("groups") and pushes "new_group_chat" to its members
 *   /tab_groupchat         the groups a subscriber belongs to
 *   /get_groupchat         a group's messages (b.table("group_messages"))
 *   /groupchat_users       a group's members
 *   /gps                   keeps whether user lets user_friend share location (b.table("gps"))
 */
package backend;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BackendChats {

    /** One element of ContactsGroup's phone_group (Gson of text_object.PhoneObjectModel). */
    private static final class PhoneEntry {
        String phone;
    }

    static void install(Backend b) {
        b.handle("/GetRegisteredDevices", req -> devices(b, req.param("phone")));
        b.handle("/get_chat", req -> chats(b, req.param("user")));
        b.handle("/get_messages", req -> messages(b, req.param("user"), req.param("user_friend")));
        for (String path : new String[]{"/insert_messages", "/insert_messages_ss"}) {
            b.handle(path, req -> {
                message(b, req.param("user"), req.param("user_friend"), req.param("message"),
                        req.param("type"), req.param("image"), req.param("caption"), req.param("dds"));
                return "SUCCESS";
            });
        }
        b.handle("/groupchat_new", req -> newGroup(b, req.param("name_group"), req.param("code_group"),
                req.param("user_group"), req.param("user_name"), req.param("phone_group")));
        b.handle("/tab_groupchat", req -> groups(b, req.param("user")));
        b.handle("/get_groupchat", req -> groupMessages(b, req.param("code_group")));
        b.handle("/groupchat_users", req -> groupUsers(b, req.param("code_group")));
        b.handle("/gps", req -> gps(b, req.param("user"), req.param("user_friend"), req.param("gps"),
                req.param("lat"), req.param("lon")));
    }

    private static String now() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : value.toString();
    }

    /** The first row of a backend table whose key holds value or null: a number's device, a code's service. */
    private static Map<String, Object> first(Backend b, String table, String key, String value) {
        List<Map<String, Object>> rows = b.table(table);
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (str(row, key).equals(value)) {
                    return row;
                }
            }
        }
        return null;
    }

    private static String devices(Backend b, String phone) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> devices = b.table("devices");
        synchronized (devices) {
            for (Map<String, Object> row : devices) {
                if (phone.isEmpty() || str(row, "phone").equals(phone)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", String.valueOf(devices.indexOf(row) + 1));
                    item.put("phone", str(row, "phone"));
                    item.put("token", str(row, "token"));
                    item.put("platform", str(row, "platform"));
                    item.put("sms", str(row, "sms"));
                    list.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("devices", list);
        return Backend.json(reply);
    }

    /** Keeps a message from user to user_friend and tells the partner's device (if registered). */
    public static void message(Backend b, String user, String friend, String text, String type, String image,
                        String caption, String dds) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("user", user);
        row.put("user_friend", friend);
        row.put("message", text);
        row.put("type", type.isEmpty() ? "text" : type);
        row.put("image", image);
        row.put("caption", caption);
        row.put("dds", dds);
        row.put("dtime", now());
        row.put("read", "0");
        b.table("messages").add(row);
        BackendConfig.notifyPhone(b, friend, dds.isEmpty() ? "3123" : "1123", "user_friend", user,
                "clientMsg", str(row, "message"));
    }

    private static boolean between(Map<String, Object> row, String a, String c) {
        return (str(row, "user").equals(a) && str(row, "user_friend").equals(c))
                || (str(row, "user").equals(c) && str(row, "user_friend").equals(a));
    }

    /**
     * One entry per partner, in the fields ObjectChatFriend / ObjectChatDds read; a service is named
     * by its caption.
     */
    private static String chats(Backend b, String user) {
        Map<String, Map<String, Object>> byPartner = new LinkedHashMap<>();
        List<Map<String, Object>> messages = b.table("messages");
        synchronized (messages) {
            for (Map<String, Object> row : messages) {
                String partner = str(row, "user").equals(user) ? str(row, "user_friend")
                        : str(row, "user_friend").equals(user) ? str(row, "user") : null;
                if (partner == null) {
                    continue;
                }
                Map<String, Object> chat = byPartner.computeIfAbsent(partner, p -> new LinkedHashMap<>());
                int unread = chat.containsKey("unread") ? (Integer) chat.get("unread") : 0;
                if (!str(row, "user").equals(user) && str(row, "read").equals("0")) {
                    unread++;
                }
                chat.put("unread", unread);
                chat.put("dds", str(row, "dds"));
                chat.put("last_message", str(row, "message"));
                chat.put("sender", str(row, "user"));
                chat.put("dtime", str(row, "dtime"));
                if (!str(row, "caption").isEmpty()) {
                    chat.put("caption", str(row, "caption"));
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : byPartner.entrySet()) {
            Map<String, Object> chat = e.getValue();
            Map<String, Object> device = first(b, "devices", "phone", e.getKey());
            int unread = (Integer) chat.get("unread");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", str(chat, "dds").isEmpty() ? "friend_chat" : "dds_chat");
            item.put("newMessages", unread == 0 ? "" : String.valueOf(unread));
            item.put("dds", str(chat, "dds"));
            item.put("token", device == null ? "" : str(device, "token"));
            Map<String, Object> service = first(b, "services", "code", e.getKey());
            item.put("caption", chat.containsKey("caption") ? str(chat, "caption")
                    : service != null ? str(service, "caption") : e.getKey());
            item.put("user_friend", e.getKey());
            item.put("last_message", str(chat, "last_message"));
            item.put("sender", str(chat, "sender"));
            item.put("dtime", str(chat, "dtime"));
            list.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("users", list);
        return Backend.json(reply);
    }

    private static String messages(Backend b, String user, String friend) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> messages = b.table("messages");
        synchronized (messages) {
            for (Map<String, Object> row : messages) {
                if (between(row, user, friend)) {
                    if (str(row, "user_friend").equals(user)) {
                        row.put("read", "1");
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String key : new String[]{"message", "user", "dtime", "type", "image", "caption", "dds"}) {
                        item.put(key, str(row, key));
                    }
                    list.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("messages", list);
        return Backend.json(reply);
    }

    /** phone_group is ContactsGroup's Gson text [{"phone":..,"caption":..}]; the owner is a member too. */
    private static String newGroup(Backend b, String name, String code, String owner, String ownerName,
                                   String phoneGroup) {
        if (name.isEmpty() || code.isEmpty() || owner.isEmpty()) {
            return "false";
        }
        Set<String> members = new LinkedHashSet<>();
        members.add(owner);
        PhoneEntry[] entries = new Gson().fromJson(phoneGroup.isEmpty() ? "[]" : phoneGroup, PhoneEntry[].class);
        for (PhoneEntry entry : entries) {
            members.add(entry.phone);
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("name_group", name);
        group.put("code_group", code);
        group.put("user_group", owner);
        group.put("user_name", ownerName);
        group.put("members", new ArrayList<>(members));
        group.put("dtime", now());
        b.table("groups").add(group);
        for (String member : members) {
            if (!member.equals(owner)) {
                BackendConfig.notifyPhone(b, member, "new_group_chat", "user_friend", owner,
                        "clientMsg", "Группа " + name, "code_group", code, "user_group", member);
            }
        }
        return "SUCCESS";
    }

    private static Map<String, Object> group(Backend b, String code) {
        List<Map<String, Object>> groups = b.table("groups");
        synchronized (groups) {
            for (Map<String, Object> row : groups) {
                if (str(row, "code_group").equals(code)) {
                    return row;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static String groups(Backend b, String user) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> groups = b.table("groups");
        synchronized (groups) {
            for (Map<String, Object> row : groups) {
                if (((List<String>) row.get("members")).contains(user)) {
                    String last = "";
                    List<Map<String, Object>> msgs = b.table("group_messages");
                    synchronized (msgs) {
                        for (Map<String, Object> msg : msgs) {
                            if (str(msg, "code_group").equals(str(row, "code_group"))) {
                                last = str(msg, "message");
                            }
                        }
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("name_group", str(row, "name_group"));
                    item.put("code_group", str(row, "code_group"));
                    item.put("user_group", str(row, "user_group"));
                    item.put("dtime", str(row, "dtime"));
                    item.put("newMessages", "");
                    item.put("last_message", last);
                    list.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("groups", list);
        return Backend.json(reply);
    }

    private static String groupMessages(Backend b, String code) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> msgs = b.table("group_messages");
        synchronized (msgs) {
            for (Map<String, Object> msg : msgs) {
                if (str(msg, "code_group").equals(code)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String key : new String[]{"message", "user", "dtime", "type", "image"}) {
                        item.put(key, str(msg, key));
                    }
                    list.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("messages", list);
        return Backend.json(reply);
    }

    @SuppressWarnings("unchecked")
    private static String groupUsers(Backend b, String code) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> group = group(b, code);
        if (group != null) {
            for (String phone : (List<String>) group.get("members")) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("phone", phone);
                list.add(item);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("users", list);
        return Backend.json(reply);
    }

    /**
     * gps "1" asks to share positions with user_friend, "0" stops it; the latest request of each pair
     * is kept. The reply says whether the friend has the app and gives the friend's position as his
     * own latest request carried it. The app reports no battery level anywhere, so "battery" is "true".
     */
    private static String gps(Backend b, String user, String friend, String gps, String lat, String lon) {
        List<Map<String, Object>> rows = b.table("gps");
        String friendLat = "";
        String friendLon = "";
        synchronized (rows) {
            rows.removeIf(row -> str(row, "user").equals(user) && str(row, "user_friend").equals(friend));
            for (Map<String, Object> row : rows) {
                if (str(row, "user").equals(friend)) {
                    friendLat = str(row, "lat");
                    friendLon = str(row, "lon");
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user", user);
            row.put("user_friend", friend);
            row.put("gps", gps);
            row.put("lat", lat);
            row.put("lon", lon);
            row.put("dtime", now());
            rows.add(row);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user", user);
        item.put("user_friend", friend);
        item.put("lat", friendLat);
        item.put("lon", friendLon);
        item.put("registered", first(b, "devices", "phone", friend) != null ? "true" : "false");
        item.put("battery", "true");
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(item);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("location", list);
        return Backend.json(reply);
    }
}

/*
 * Stands in for the room server the call screens of org.bradarex.apprtc.call join (APPRTC_URL =
 * config param1 "/apprtc", param1Platform "/apprtcSS") and for the 112/DDS operator side they
 * tell about a call (HTTP_URL = param2 "/http", param2Platform "/httpSS"). No media: the rooms
 * keep their clients and their text messages.
 *   <apprtc>/join      adds a client to room "room" (b.table("room_clients")); answers result,
 *                      client_id, the number of clients and the room's messages so far
 *   <apprtc>/message   keeps a text message of a joined client (b.table("room_messages")); answers
 *                      the room's messages
 *   <apprtc>/messages  the room's messages (the operator's answers reach the screen this way)
 *   <apprtc>/leave     removes the client from its room
 *   <apprtc>/rooms     every room with its clients (the operator's view); "room" limits it to one
 *   <http>             keeps the call the operator is told about (b.table("calls"))
 */
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BackendRoom {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] CALL_FIELDS = {"room", "client_id", "user", "name", "message", "region",
            "tip", "code", "token", "dds", "latitude", "longitude", "address"};

    static void install(Backend b) {
        for (String base : new String[]{"/apprtc", "/apprtcSS"}) {
            b.handle(base + "/join", req -> join(b, req.param("room"), req.param("user"), req.param("name")));
            b.handle(base + "/message", req -> message(b, req.param("room"), req.param("client_id"),
                    req.param("message")));
            b.handle(base + "/messages", req -> messages(b, req.param("room"), "SUCCESS"));
            b.handle(base + "/leave", req -> leave(b, req.param("room"), req.param("client_id")));
            b.handle(base + "/rooms", req -> rooms(b, req.param("room")));
        }
        for (String path : new String[]{"/http", "/httpSS"}) {
            b.handle(path, req -> {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String field : CALL_FIELDS) {
                    row.put(field, nz(req.param(field)));
                }
                row.put("dtime", now());
                b.table("calls").add(row);
                return result("SUCCESS");
            });
        }
    }

    private static String now() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : value.toString();
    }

    private static String result(String result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        return Backend.json(reply);
    }

    private static Map<String, Object> client(Backend b, String room, String clientId) {
        List<Map<String, Object>> clients = b.table("room_clients");
        synchronized (clients) {
            for (Map<String, Object> row : clients) {
                if (str(row, "room").equals(room) && str(row, "client_id").equals(clientId)) {
                    return row;
                }
            }
        }
        return null;
    }

    private static List<Map<String, Object>> clients(Backend b, String room) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> clients = b.table("room_clients");
        synchronized (clients) {
            for (Map<String, Object> row : clients) {
                if (room == null || room.isEmpty() || str(row, "room").equals(room)) {
                    list.add(new LinkedHashMap<>(row));
                }
            }
        }
        return list;
    }

    private static List<Map<String, Object>> roomMessages(Backend b, String room) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> messages = b.table("room_messages");
        synchronized (messages) {
            for (Map<String, Object> row : messages) {
                if (str(row, "room").equals(room)) {
                    list.add(new LinkedHashMap<>(row));
                }
            }
        }
        return list;
    }

    private static String join(Backend b, String room, String user, String name) {
        if (room == null || room.isEmpty()) {
            return result("ERROR");
        }
        String clientId = Integer.toString(10000000 + RANDOM.nextInt(90000000));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("room", room);
        row.put("client_id", clientId);
        row.put("user", nz(user));
        row.put("name", nz(name));
        row.put("dtime", now());
        b.table("room_clients").add(row);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", "SUCCESS");
        reply.put("client_id", clientId);
        reply.put("clients", clients(b, room).size());
        reply.put("messages", roomMessages(b, room));
        return Backend.json(reply);
    }

    private static String message(Backend b, String room, String clientId, String text) {
        Map<String, Object> client = client(b, nz(room), nz(clientId));
        if (client == null) {
            return result("UNKNOWN_CLIENT");
        }
        if (text == null || text.trim().isEmpty()) {
            return result("EMPTY_MESSAGE");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("room", room);
        row.put("client_id", clientId);
        row.put("user", str(client, "user"));
        row.put("name", str(client, "name"));
        row.put("message", text);
        row.put("dtime", now());
        b.table("room_messages").add(row);
        return messages(b, room, "SUCCESS");
    }

    private static String messages(Backend b, String room, String result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("messages", roomMessages(b, nz(room)));
        return Backend.json(reply);
    }

    private static String leave(Backend b, String room, String clientId) {
        Map<String, Object> client = client(b, nz(room), nz(clientId));
        if (client == null) {
            return result("UNKNOWN_CLIENT");
        }
        b.table("room_clients").remove(client);
        return result("SUCCESS");
    }

    private static String rooms(Backend b, String room) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("clients", clients(b, room));
        return Backend.json(reply);
    }
}

/*
 * Stands in for the app's backend of the events tab (events, tasks, assignments and their archives):
 *   /tab_events                events of a subscriber ("support", "alarm", with the object's phone_list);
 *                              type=archive: the archived ones (of one call id_call, when it is given)
 *   /get_tasks                 tasks of a subscriber, the same way (archive: type=archive)
 *   /tab_assignment            assignments a subscriber wrote or got, the same way (archive: type=archive)
 *   /getLastPushNotifications  marks an item read (num_doclad, type): its "new" mark goes
 *   /support_additinfo         type=add, table=assignment: keeps a new assignment (CreateAssignmentActivity)
 *                              and pushes "new_assignment" to the addressee's device (BackendConfig.notifyPhone);
 *                              type=show: the chat of a call (id_call) in a table (assignment, events, tasks)
 * Items are rows of b.table("events"), b.table("tasks") and b.table("assignments"): the fields the app
 * reads, plus "to" (the subscriber's phone; "" = every subscriber), "author" (assignments) and
 * "archive" ("1" = archived). Chat lines are rows of b.table("additinfo"). install() keeps a few rows so
 * the tab shows something at start; tests and the start driver add more with event()/task()/
 * assignment()/chat(), as the dispatcher's side would; event() and task() push "Событие на объекте ..." /
 * "Задание на объекте ..." to the subscriber's device.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendEvents {
    private static final AtomicInteger NUMBER = new AtomicInteger(500);
    /** The fields of an item the app reads (ObjectEvent, ObjectTasks, ObjectAssignment, the archives). */
    private static final String[] FIELDS = {"title", "anons", "dtime", "staff", "status", "num_doclad",
            "id_call", "lat", "lon", "phone_object", "id_support_db", "new", "type", "address", "reg_no",
            "subtitle", "message", "num_event", "phone", "user_friend", "text", "last_message"};

    static void install(Backend b) {
        if (b.table("events").isEmpty()) {
            Map<String, Object> alarm = event(b, "", "alarm", "Пожарная сигнализация", "Сработал датчик дыма, склад № 3",
                    "Сработка пожарной сигнализации на складе № 3. Проверьте объект.",
                    "Охрана", "+74951234567", "Директор", "+79161234567");
            event(b, "", "support", "Заявка на обслуживание", "Не работает домофон, подъезд 2",
                    "Жители сообщают о неисправности домофона во втором подъезде.");
            Map<String, Object> old = event(b, "", "alarm", "Пожарная сигнализация", "Ложная сработка, склад № 3",
                    "Проверка показала ложную сработку датчика.");
            old.put("archive", "1");
            old.put("new", "");
            old.put("id_call", alarm.get("id_call"));
            Map<String, Object> hydrants = task(b, "", "Проверить гидранты", "Осмотр пожарных гидрантов на ул. Ленина",
                    "До пятницы осмотрите гидранты № 12-18 и сообщите о неисправностях.");
            // the tasks archive lists "support" items (ObjectsFragmentArchiveTasks)
            Map<String, Object> checked = item("", "support", "Проверить гидранты", "Гидранты № 1-11 проверены",
                    "Неисправностей нет.");
            checked.put("archive", "1");
            checked.put("new", "");
            checked.put("id_call", hydrants.get("id_call"));
            b.table("tasks").add(checked);
            Map<String, Object> exercise = assignment(b, "", "Служба 112", "Учения", "Учебная тревога в 10:00",
                    "Завтра в 10:00 проводится учебная тревога, примите участие.");
            chat(b, "assignment", str(exercise, "id_call"), "112", "Служба 112", "Сбор у главного входа.");
            Map<String, Object> briefing = assignment(b, "", "Служба 112", "Инструктаж", "Инструктаж по ГО пройден",
                    "Инструктаж по гражданской обороне проведён 1 марта.");
            briefing.put("archive", "1");
            briefing.put("new", "");
        }
        b.handle("/tab_events", req -> list(b, "events", req.param("phone"), req.param("type"),
                req.param("id_call"), "notifications", "size_events"));
        b.handle("/get_tasks", req -> list(b, "tasks", req.param("phone"), req.param("type"),
                req.param("id_call"), "tasks", "size_tasks"));
        b.handle("/tab_assignment", req -> list(b, "assignments", req.param("phone"), req.param("type"),
                req.param("id_call"), "assignment", "size_assignment"));
        b.handle("/getLastPushNotifications", req -> read(b, req.param("num_doclad"), req.param("type")));
        b.handle("/support_additinfo", req -> {
            if ("add".equals(req.param("type")) && "assignment".equals(req.param("table"))) {
                Map<String, Object> row = assignment(b, req.param("user_friend"), req.param("user_name"),
                        req.param("theme"), req.param("anons"), req.param("anons"));
                row.put("author", req.param("user_phone"));
                row.put("phone", req.param("user_phone"));
                row.put("subtitle", req.param("date_assignment"));
                BackendConfig.notifyPhone(b, str(row, "to"), "new_assignment", "user_friend", str(row, "author"),
                        "id_call", str(row, "id_call"), "id_support_db", str(row, "id_support_db"));
                return "SUCCESS";
            }
            return chatOf(b, req.param("table"), req.param("id_call"));
        });
    }

    /** An item with every field the app reads: "new" is "1" (unread), num_doclad = num_event = a running number. */
    private static Map<String, Object> item(String to, String type, String title, String anons, String text) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : FIELDS) {
            row.put(field, "");
        }
        String num = String.valueOf(NUMBER.incrementAndGet());
        row.put("to", to);
        row.put("archive", "");
        row.put("type", type);
        row.put("title", title);
        row.put("anons", anons);
        row.put("message", text);
        row.put("text", text);
        row.put("dtime", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
        row.put("staff", "Служба 112");
        row.put("status", "Новое");
        row.put("new", "1");
        row.put("num_doclad", num);
        row.put("num_event", num);
        row.put("id_call", num);
        row.put("id_support_db", num);
        row.put("lat", "55.75");
        row.put("lon", "37.61");
        row.put("address", "Москва, ул. Тверская, 1");
        return row;
    }

    /** An event ("support" or "alarm") for the subscriber "to", with the object's phones as caption/phone pairs. */
    public static Map<String, Object> event(Backend b, String to, String type, String title, String anons,
                                            String text, String... captionPhone) {
        Map<String, Object> row = item(to, type, title, anons, text);
        List<Map<String, Object>> phones = new ArrayList<>();
        for (int i = 0; i + 1 < captionPhone.length; i += 2) {
            Map<String, Object> phone = new LinkedHashMap<>();
            phone.put("caption", captionPhone[i]);
            phone.put("phone", captionPhone[i + 1]);
            phones.add(phone);
        }
        row.put("phone_list", phones);
        row.put("phone_object", phones.isEmpty() ? "" : phones.get(0).get("phone"));
        b.table("events").add(row);
        BackendConfig.notifyPhone(b, to, "Событие на объекте " + row.get("address"),
                "id_call", str(row, "id_call"), "id_support_db", str(row, "id_support_db"));
        return row;
    }

    /** A task (type "tasks") for the subscriber "to". */
    public static Map<String, Object> task(Backend b, String to, String title, String anons, String text) {
        Map<String, Object> row = item(to, "tasks", title, anons, text);
        b.table("tasks").add(row);
        BackendConfig.notifyPhone(b, to, "Задание на объекте " + row.get("address"),
                "id_call", str(row, "id_call"), "id_support_db", str(row, "id_support_db"));
        return row;
    }

    /** An assignment for the subscriber "to" from "staff". */
    public static Map<String, Object> assignment(Backend b, String to, String staff, String title, String anons,
                                                 String text) {
        Map<String, Object> row = item(to, "assignment", title, anons, text);
        row.put("staff", staff);
        row.put("user_friend", to);
        b.table("assignments").add(row);
        BackendConfig.notifyPhone(b, to, "new_assignment", "user_friend", staff,
                "id_call", str(row, "id_call"), "id_support_db", str(row, "id_support_db"));
        return row;
    }

    /** A chat line of call id_call in table ("assignment", "events", "tasks"), written by user; a text line. */
    public static Map<String, Object> chat(Backend b, String table, String idCall, String user, String username,
                                           String message) {
        return b.add("additinfo", "table", table, "id_call", idCall, "user", user, "username", username,
                "message", message, "type", "text", "image", "",
                "dtime", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : value.toString();
    }

    /** The live (or, for type=archive, archived) items of a subscriber, of one call when id_call is given. */
    private static String list(Backend b, String table, String phone, String type, String idCall,
                               String arrayName, String sizeName) {
        boolean archive = "archive".equals(type);
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> rows = b.table(table);
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                String to = str(row, "to");
                boolean mine = to.isEmpty() || to.equals(phone) || str(row, "author").equals(phone);
                boolean ofCall = !archive || idCall.isEmpty() || str(row, "id_call").equals(idCall);
                if (mine && ofCall && archive == "1".equals(str(row, "archive"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String field : FIELDS) {
                        item.put(field, str(row, field));
                    }
                    if (row.containsKey("phone_list")) {
                        item.put("phone_list", row.get("phone_list"));
                    }
                    list.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(arrayName, list);
        reply.put(sizeName, String.valueOf(list.size()));
        return Backend.json(reply);
    }

    /** Takes the unread mark off the item num_doclad of this type (events, tasks, assignments, notices). */
    private static String read(Backend b, String numDoclad, String type) {
        for (String table : new String[]{"events", "tasks", "assignments", "notices"}) {
            List<Map<String, Object>> rows = b.table(table);
            synchronized (rows) {
                for (Map<String, Object> row : rows) {
                    if (str(row, "num_doclad").equals(numDoclad) && str(row, "type").equals(type)) {
                        row.put("new", "");
                    }
                }
            }
        }
        return "SUCCESS";
    }

    private static String chatOf(Backend b, String table, String idCall) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> rows = b.table("additinfo");
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                if (str(row, "table").equals(table) && str(row, "id_call").equals(idCall)) {
                    Map<String, Object> item = new LinkedHashMap<>(row);
                    item.remove("table");
                    item.remove("id_call");
                    list.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("info", list);
        return Backend.json(reply);
    }
}

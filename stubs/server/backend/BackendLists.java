/*
 * Stands in for the app's backend lists of the "Важное" tab and the ДДС tab:
 *   /tab_alert  important 112 messages (type "sys112")      read by ui/objects/Sys112Fragment
 *   /tab_oper   operational reports (type "operational")    read by ObjectOperational and ObjectSys112
 *   /tab_termo  thermal points (type "termo")               read by ui/objects/Sys112FragmentTermo
 *   /tab_service, /tab_service_spec  duty and special services  read by ObjectServiceDds / ObjectServiceEmergencyDds
 * Notices are rows of b.table("notices") (one row per notice, its "type" picks the list); services are
 * rows of b.table("services") ("dds_service" "0" = duty list, "1" = special list). Each list answers
 * the kept rows of its kind in the JSON fields the app reads; a notice with a "region" answers only
 * requests from that region. install() keeps a few rows so the tabs show something at start;
 * tests and the start driver add more with notice()/service().
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendLists {
    private static final AtomicInteger NUMBER = new AtomicInteger(100);
    /** The fields of a notice the app reads (ObjectOperational, Sys112FragmentTermo). */
    private static final String[] FIELDS = {"title", "anons", "dtime", "staff", "status", "num_doclad",
            "id_call", "lat", "lon", "phone_object", "id_support_db", "new", "type", "address", "reg_no",
            "subtitle", "message", "num_event", "phone", "user_friend", "text", "last_message"};

    static void install(Backend b) {
        List<Map<String, Object>> notices = b.table("notices");
        if (notices.isEmpty()) {
            notices.add(notice("sys112", "Штормовое предупреждение",
                    "Ожидается усиление ветра до 25 м/с", "Оставайтесь дома, уберите вещи с балконов."));
            notices.add(notice("operational", "Доклад № 1", "ДТП на трассе М-4, пострадавших нет",
                    "Движение восстановлено в 14:20."));
            notices.add(notice("termo", "Термоточка 7", "Горение травы у д. Ивановка",
                    "Площадь 0,5 га, направлен расчёт ПЧ-12."));
        }
        List<Map<String, Object>> services = b.table("services");
        if (services.isEmpty()) {
            services.add(service("ЕДДС города", "**60011001", false));
            services.add(service("Дежурная часть полиции", "**60011002", false));
            services.add(service("Горячая линия МЧС", "+78001006112", true));
        }
        b.handle("/tab_alert", req -> notices(b, "sys112", req.param("region"), null));
        b.handle("/tab_oper", req -> notices(b, "operational", req.param("region"), "size_oper"));
        b.handle("/tab_termo", req -> notices(b, "termo", req.param("region"), null));
        b.handle("/tab_service", req -> services(b, "0"));
        b.handle("/tab_service_spec", req -> services(b, "1"));
    }

    /** A notice with every field the app reads; "new" is "1" (unread), num_doclad = num_event = a running number. */
    public static Map<String, Object> notice(String type, String title, String anons, String message) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : FIELDS) {
            row.put(field, "");
        }
        String num = String.valueOf(NUMBER.incrementAndGet());
        row.put("type", type);
        row.put("title", title);
        row.put("anons", anons);
        row.put("message", message);
        row.put("text", message);
        row.put("dtime", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
        row.put("staff", "Служба 112");
        row.put("status", "Новое");
        row.put("new", "1");
        row.put("num_doclad", num);
        row.put("num_event", num);
        row.put("lat", "55.75");
        row.put("lon", "37.61");
        return row;
    }

    /** An operational report kept for every device, which each is told of ("4123", OperationalService). */
    public static Map<String, Object> report(Backend b, String title, String anons, String message) {
        Map<String, Object> row = notice("operational", title, anons, message);
        b.table("notices").add(row);
        BackendConfig.notifyPhone(b, "", "4123", "id_call", (String) row.get("num_event"));
        return row;
    }

    public static Map<String, Object> service(String caption, String code, boolean special) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("caption", caption);
        row.put("code", code);
        row.put("token", "token-" + code.replaceAll("\\D", ""));
        row.put("dds_service", special ? "1" : "0");
        return row;
    }

    private static String notices(Backend b, String type, String region, String sizeKey) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> notices = b.table("notices");
        synchronized (notices) {
            for (Map<String, Object> row : notices) {
                Object rowRegion = row.get("region");
                boolean inRegion = rowRegion == null || rowRegion.toString().isEmpty() || rowRegion.equals(region);
                if (type.equals(row.get("type")) && inRegion) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String field : FIELDS) {
                        item.put(field, String.valueOf(row.getOrDefault(field, "")));
                    }
                    list.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("notifications", list);
        if (sizeKey != null) {
            reply.put(sizeKey, String.valueOf(list.size()));
        }
        return Backend.json(reply);
    }

    private static String services(Backend b, String ddsService) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> services = b.table("services");
        synchronized (services) {
            for (Map<String, Object> row : services) {
                if (ddsService.equals(row.get("dds_service"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", String.valueOf(services.indexOf(row) + 1));
                    item.putAll(row);
                    list.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("services", list);
        return Backend.json(reply);
    }
}

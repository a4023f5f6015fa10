/*
 * Stand-in for the app's backend (the dispatch server), run on this machine: an HTTP server on
 * 127.0.0.1:8112 that keeps its data in memory and answers the requests the app makes, and an MQTT
 * broker on 127.0.0.1:1883 (moquette, in-process) through which it pushes to a device; /files/NAME
 * serves the placeholder files of stubs/server/files that chat lines name. Each area of
 * the app has its endpoints in a Backend<Area> file; installAll() registers them. Started by the
 * tests and by the README start command (Phone).
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class Backend {
    public static final int HTTP_PORT = 8112;
    public static final int MQTT_PORT = 1883;
    private static Backend instance;

    public interface Handler {
        String answer(Request request) throws Exception;
    }

    /** One request: form fields of the body and the query, headers, raw body. */
    public static final class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final String path;
        byte[] body;

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public byte[] body() {
            return body;
        }

        public String path() {
            return path;
        }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private Server broker;
    private MqttClient publisher;

    public static synchronized Backend start() {
        if (instance == null) {
            Backend b = new Backend();
            try {
                b.startBroker();
                b.startHttp();
            } catch (Exception e) {
                throw new IllegalStateException("backend stub could not start", e);
            }
            b.installAll();
            instance = b;
        }
        return instance;
    }

    private void installAll() {
        BackendChats.install(this);
        BackendConfig.install(this);
        BackendEvents.install(this);
        BackendLists.install(this);
        BackendRoom.install(this);
        BackendUpdate.install(this);
        BackendUsers.install(this);
    }

    private void startBroker() throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(MQTT_PORT));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
    }

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            // a file a chat line names: the placeholders in stubs/server/files
            File file = new File("stubs/server/files", new File(path).getName());
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromName(file.getName())));
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Request request = new Request(path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        request.body = readAll(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.header("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        Handler handler = handler(path);
        int status = 200;
        String reply;
        if (handler == null) {
            status = 404;
            reply = "not found";
        } else {
            try {
                reply = handler.answer(request);
            } catch (Exception e) {
                status = 500;
                reply = String.valueOf(e);
            }
        }
        log.add(path + " " + request.params);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Registers the endpoint at this path (exact match), for any method. */
    public void handle(String path, Handler handler) {
        synchronized (handlers) {
            handlers.put(path, handler);
        }
    }

    /** The endpoint registered at this path, or null. */
    public Handler handler(String path) {
        synchronized (handlers) {
            return handlers.get(path);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + HTTP_PORT + path;
    }

    /** A table the backend keeps in memory: rows of named fields. */
    public List<Map<String, Object>> table(String name) {
        synchronized (tables) {
            return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
        }
    }

    /** Adds a row built from name/value pairs and returns it. */
    public Map<String, Object> add(String table, Object... nameValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            row.put((String) nameValues[i], nameValues[i + 1]);
        }
        table(table).add(row);
        return row;
    }

    /** The paths and fields of the requests served so far, oldest first. */
    public List<String> requests() {
        return log;
    }

    public static String json(Object value) {
        return new Gson().toJson(value);
    }

    /** Publishes a message to a topic (a device's token, or "system"); retained ones reach a later subscriber. */
    public synchronized void push(String topic, String message, boolean retained) {
        try {
            if (publisher == null || !publisher.isConnected()) {
                publisher = new MqttClient("tcp://127.0.0.1:" + MQTT_PORT, "backend", new MemoryPersistence());
                publisher.connect();
            }
            publisher.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, retained);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    public void push(String topic, String message) {
        push(topic, message, false);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend on " + instance.url("/") + ", MQTT on tcp://127.0.0.1:" + MQTT_PORT);
        Thread.currentThread().join();
    }
}

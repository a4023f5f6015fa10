/*
 * Stands in for the app's update server, https://updates.example/developer/ (the address is fixed in
 * update/CheckUpdateTask32/64): a static file host with update32.json, update64.json and the APK they name.
 * The address is pointed at this machine by JVM settings, not by code (README, start command and surefire argLine):
 *   -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=8443   every https:// URL is fetched through the proxy below
 *   -Djavax.net.ssl.trustStore=stubs/server/updates-example.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *                                                       trusts the test certificate for updates.example it holds
 * The proxy on 127.0.0.1:8443 accepts "CONNECT updates.example:443", answers the TLS handshake with that
 * certificate and serves the kept files. Files are rows of b.table("update_files"): {path, type, body (bytes)};
 * the last row for a path wins, so a later upload replaces a file.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class BackendUpdate {
    static final int PROXY_PORT = 8443;
    static final String HOST = "updates.example";

    static void install(Backend b) {
        List<Map<String, Object>> files = b.table("update_files");
        String apkUrl = "https://" + HOST + "/developer/sos112.apk";
        put(files, "/developer/sos112.apk", "application/vnd.android.package-archive", apk());
        for (String abi : new String[]{"32", "64"}) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("updateMessage", "Доступна версия 1.59 (" + abi + " бит): исправления ошибок.");
            info.put("url", apkUrl);
            info.put("versionCode", 59);
            put(files, "/developer/update" + abi + ".json", "application/json",
                    Backend.json(info).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ServerSocket server = new ServerSocket(PROXY_PORT, 50, InetAddress.getByName("127.0.0.1"));
            SSLSocketFactory tls = tls();
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        Thread c = new Thread(() -> serve(s, tls, files), "update-server-conn");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        System.err.println("update server: " + e);
                    }
                }
            }, "update-server");
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            System.err.println("update server not started: " + e);
        }
    }

    static void put(List<Map<String, Object>> files, String path, String type, byte[] body) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("path", path);
        row.put("type", type);
        row.put("body", body);
        files.add(row);
    }

    private static SSLSocketFactory tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "stubs/server/updates-example.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx.getSocketFactory();
    }

    private static void serve(Socket s, SSLSocketFactory tls, List<Map<String, Object>> files) {
        try (Socket plain = s) {
            plain.setSoTimeout(10000);
            String[] connect = head(plain.getInputStream()).split(" ");
            OutputStream out = plain.getOutputStream();
            if (connect.length < 2 || !connect[0].equals("CONNECT") || !connect[1].equals(HOST + ":443")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket ssl = (SSLSocket) tls.createSocket(plain, HOST, 443, true)) {
                ssl.setUseClientMode(false);
                String[] request = head(ssl.getInputStream()).split(" ");
                Map<String, Object> file = null;
                if (request.length >= 2 && request[0].equals("GET")) {
                    synchronized (files) {
                        for (Map<String, Object> row : files) {
                            if (row.get("path").equals(request[1])) file = row;
                        }
                    }
                }
                byte[] body = file == null ? "not found".getBytes(StandardCharsets.UTF_8) : (byte[]) file.get("body");
                String status = file == null ? "404 Not Found" : "200 OK";
                String type = file == null ? "text/plain" : (String) file.get("type");
                OutputStream tlsOut = ssl.getOutputStream();
                tlsOut.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                tlsOut.write(body);
                tlsOut.flush();
            }
        } catch (IOException e) {
            System.err.println("update server: " + e);
        }
    }

    /** The request line of an HTTP head; reads up to the blank line, no further. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            buf.write(c);
            if (buf.size() >= 4 && buf.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) break;
        }
        String text = buf.toString(StandardCharsets.US_ASCII);
        int end = text.indexOf("\r\n");
        return end < 0 ? text : text.substring(0, end);
    }

    /** A small APK-shaped file: a zip with a manifest entry. */
    private static byte[] apk() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            // A real APK is signed and stores AndroidManifest.xml in Android's binary XML form,
            // but this zip is unsigned and its one entry is plain-text XML, so the platform's
            // package installer would not accept it as an installable package.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"ru.lormera.sos112ru.wrtc\" android:versionCode=\"59\"/>"
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return buf.toByteArray();
    }
}

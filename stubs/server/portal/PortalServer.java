/*
 * Stand-in for the institute's portal, which can't be reached from here: a JDK-only HTTPS server on
 * 127.0.0.1:443 that answers the photocapture pages the app calls, under both host names
 * (stubs/hosts points portal.example and school-portal.example at this machine). Every reply is
 * computed from the posted form fields and the data in stubs/portal.tsv; the photos and the logo
 * that the data names are served from stubs/photos. Its key is target/portal.p12, made by keytool
 * during the Maven build. Start it alone, as root, from the project folder:
 *     mvn -q generate-test-resources && java stubs/server/portal/PortalServer.java
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {
    private static final String PAGES = "/phonegap/photocapture/";
    /** The columns of a "student" row after its batch id, named as StudentPojoModel's fields. */
    private static final String[] STUDENT = {"id", "name", "phone", "classname", "student_photo",
            "father_name", "father_photo", "mother_name", "mother_photo", "guardian_name", "guardian_photo"};

    private static HttpsServer server;
    private static List<String[]> rows;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Portal stand-in listening on https://portal.example and https://school-portal.example");
    }

    /** Starts the server unless this class has started it already. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/portal.tsv"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target/portal.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PortalServer::handle);
        server.start();
    }

    /** Closes the port, so that the portal can't be reached until start() is called again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/photos/")) {
            Path photo = Paths.get("stubs/photos").resolve(Paths.get(path).getFileName());
            if (Files.isRegularFile(photo)) {
                reply(exchange, "image/png", Files.readAllBytes(photo));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
            return;
        }
        Map<String, String> form = form(exchange);
        String body;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "pc_authenticate.php":
                body = authenticate(form.get("username"), form.get("password"));
                break;
            case "pc_forgot_password.php":
                String username = form.get("username");
                body = find("staff", 2, username).isEmpty()
                        ? answer(0, quote("No account is registered under the username " + username))
                        : answer(1, quote("The password of " + username + " has been sent to the registered mobile number"));
                break;
            case "pc_batch_list.php":
                List<String> batches = new ArrayList<>();
                for (String[] batch : find("batch", 1, form.get("instituteid"))) {
                    batches.add(object("batchid", batch[2], "classname", batch[3]));
                }
                body = batches.isEmpty() ? answer(0, quote("No batches are set up for this institute"))
                        : answer(1, "[" + String.join(",", batches) + "]");
                break;
            case "pc_student_list.php":
                List<String> students = new ArrayList<>();
                for (String[] student : find("student", 1, form.get("batchid"))) {
                    String[] pairs = new String[STUDENT.length * 2];
                    for (int i = 0; i < STUDENT.length; i++) {
                        pairs[2 * i] = STUDENT[i];
                        // a photo the portal has none of is sent as null
                        pairs[2 * i + 1] = student[i + 2].isEmpty() && STUDENT[i].endsWith("_photo") ? null : student[i + 2];
                    }
                    students.add(object(pairs));
                }
                body = students.isEmpty() ? answer(0, quote("No students are in this batch"))
                        : answer(1, "[" + String.join(",", students) + "]");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        reply(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String authenticate(String username, String password) {
        for (String[] staff : find("staff", 2, username)) {
            if (staff[3].equals(password)) {
                String[] institute = find("institute", 1, staff[1]).get(0);
                return answer(1, object("instituteid", institute[1], "username", staff[2], "staff_name", staff[4],
                        "institutename", institute[2], "logo", institute[4], "address", institute[3]));
            }
        }
        return answer(0, quote("Invalid username or password"));
    }

    /** The data rows of a kind whose given column holds value. */
    private static List<String[]> find(String kind, int column, String value) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[column].equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String answer(int code, String data) {
        return "{\"response_code\":" + code + ",\"data\":" + data + "}";
    }

    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(pairs[i + 1] == null ? "null" : quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

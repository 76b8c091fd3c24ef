/*
 * Stand-in for the app's API server, written for this project's tests and start (it is not the real server).
 * An HTTPS server on localhost:18443 (key and certificate for localhost in stubs/server/localhost.p12):
 *   /blocks/{id}  GET (query) or POST/DELETE (form body): the block from stubs/server/data/blocks/{id}.json as
 *                 {"response": {"status_code": 0, "body": {"sections": [...]}}}; an "order" filter (field id or
 *                 order, value asc or desc) sorts the sections; an unknown block answers status_code 10 with
 *                 message_localized; a call without the device fields (device_id, os, locale, version, api_key)
 *                 answers 401 with no body.
 *   /files/{name} GET: the file from stubs/server/data/files/. Any other path answers 404 with no body.
 * Paths are relative to the project's root.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    public static final int PORT = 18443;
    private static final File DIR = new File("stubs/server");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static boolean started;

    /** Starts the server once, unless the port is already taken; its threads are daemons. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "localhost.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        final HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            // Another class loader of this JVM (a test class's sandbox) already runs this stand-in.
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (JSONException e) {
                    send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        started = true;
    }

    private static void serve(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        File file = new File(DIR, "data" + path);
        if (path.matches("/files/[A-Za-z0-9_-]+\\.png") && method.equals("GET") && file.isFile()) {
            send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else if (path.matches("/blocks/\\d+") && method.matches("GET|POST|DELETE")) {
            String query = method.equals("GET") ? ex.getRequestURI().getRawQuery() : readBody(ex.getRequestBody());
            for (String field : new String[]{"device_id", "os", "locale", "version", "api_key"}) {
                if (field(query, field) == null) {
                    send(ex, 401, null, null);
                    return;
                }
            }
            String answer = block(new File(file.getPath() + ".json"), path.substring("/blocks/".length()), filters(query));
            send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, null, null);
        }
    }

    /** The JSON answer for a block, its sections sorted by the "order" filter when there is one. */
    private static String block(File f, String id, JSONArray filters) throws IOException, JSONException {
        JSONObject response = new JSONObject();
        if (!f.isFile()) {
            return response.put("response", new JSONObject().put("status_code", 10)
                    .put("message_localized", "Block " + id + " does not exist.")).toString();
        }
        JSONObject body = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        JSONArray jSections = body.getJSONArray("sections");
        List<JSONObject> sections = new ArrayList<>();
        for (int i = 0; i < jSections.length(); i++) {
            sections.add(jSections.getJSONObject(i));
        }
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filter = filters.getJSONObject(i);
            if ("order".equals(filter.optString("type"))) {
                String field = filter.optString("field");
                Comparator<JSONObject> byField = Comparator.comparingDouble(s -> s.optDouble(field, 0));
                sections.sort("desc".equals(filter.optString("value")) ? byField.reversed() : byField);
            }
        }
        body.put("sections", new JSONArray(sections));
        return response.put("response", new JSONObject().put("status_code", 0).put("body", body)).toString();
    }

    /** The still encoded value of a form or query string's field, null when there is none. */
    private static String field(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    /** The "filters" value of a form or query string, an empty array when there is none. */
    private static JSONArray filters(String query) throws IOException, JSONException {
        String filters = field(query, "filters");
        return filters == null ? new JSONArray() : new JSONArray(URLDecoder.decode(filters, "UTF-8"));
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Sends the answer; null data sends the status alone, with no body. */
    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        if (data == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}

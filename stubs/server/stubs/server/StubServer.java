// Stand-in for the app's remote settings host, IP-lookup service and HamrahPay pay server.
// A plain stand-in written from the app's callers: a small JDK HTTP server on 127.0.0.1 that
// answers every pay call unpaid; only a test's own markPaid call makes a purchase paid.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes: GET /setting.txt (stubs/server/setting.txt with ${base} replaced by baseUrl()),
 * GET /ip.json (stubs/server/ip.json), and /pay (query string and form body; "tag" picks the
 * call, "d" is the pay gateway page). Files are read from the working directory.
 */
public class StubServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        public final String path;
        /** The "tag" parameter, or null when there is none. */
        public final String tag;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.tag = params.get("tag");
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final HttpServer server;
    private final File settingsFile;
    private final File ipFile;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** "deviceId\nsku" -> reserve id, for pairs a test marked paid. */
    private final Map<String, String> paid = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** Binds 127.0.0.1 on a free port; call start() to serve. */
    public StubServer() throws IOException {
        settingsFile = new File("stubs/server/setting.txt");
        ipFile = new File("stubs/server/ip.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/setting.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange, new LinkedHashMap<String, String>());
                serveFile(exchange, settingsFile, "text/plain; charset=utf-8", true);
            }
        });
        // Every caller gets the same stubs/server/ip.json here, whatever its address, whereas an
        // IP-lookup service answers for the address the request comes from.
        server.createContext("/ip.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange, new LinkedHashMap<String, String>());
                serveFile(exchange, ipFile, "application/json; charset=utf-8", false);
            }
        });
        server.createContext("/pay", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handlePay(exchange);
            }
        });
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Every request so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** Marks the device+sku pair paid. Only a test calls this; no request can. */
    public void markPaid(String deviceId, String sku) {
        synchronized (paid) {
            String key = deviceId + "\n" + sku;
            if (!paid.containsKey(key)) {
                paid.put(key, "rsv_" + (paid.size() + 1001));
            }
        }
    }

    private void handlePay(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(exchange.getRequestMethod())
                && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(readAll(exchange.getRequestBody()), UTF8), params);
        }
        record(exchange, params);

        if (params.containsKey("d")) {
            send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><h1>Stand-in pay gateway</h1>"
                    + "<p>This is the project's stand-in pay gateway. Nothing is charged here"
                    + " and nothing is marked paid.</p></body></html>");
            return;
        }

        String tag = params.get("tag");
        String deviceId = value(params, "device_id");
        String sku = value(params, "sku");
        String answer;
        if ("pay_check".equals(tag)) {
            answer = deviceId == null ? "BAD_PARAMETERS" : String.valueOf(paidCount(deviceId, sku));
        } else if ("check_before_paid".equals(tag)) {
            if (deviceId == null || sku == null) {
                answer = "BAD_PARAMETERS";
            } else {
                String reserveId = paid.get(deviceId + "\n" + sku);
                answer = reserveId == null
                        ? "{\"status\":\"NOT_PAID\",\"reserve_id\":\"\"}"
                        : "{\"status\":\"BEFORE_PAID\",\"reserve_id\":\"" + reserveId + "\"}";
            }
        } else if ("verify_payment".equals(tag)) {
            if (deviceId == null || sku == null || value(params, "pay_code") == null) {
                answer = "BAD_PARAMETERS";
            } else {
                answer = paid.containsKey(deviceId + "\n" + sku) ? "SUCCESSFUL_PAYMENT" : "INVALID_TRANSACTION";
            }
        } else if ("register_purchase".equals(tag)) {
            answer = "OK";
        } else {
            answer = "BAD_PARAMETERS";
        }
        send(exchange, 200, "text/plain; charset=utf-8", answer);
    }

    /** Paid purchases of the device: for the sku, or over all SKUs when sku is null. */
    private int paidCount(String deviceId, String sku) {
        if (sku != null) {
            return paid.containsKey(deviceId + "\n" + sku) ? 1 : 0;
        }
        int count = 0;
        synchronized (paid) {
            for (String key : paid.keySet()) {
                if (key.startsWith(deviceId + "\n")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The parameter, or null when it is missing or empty. */
    private static String value(Map<String, String> params, String name) {
        String v = params.get(name);
        return v == null || v.length() == 0 ? null : v;
    }

    private void record(HttpExchange exchange, Map<String, String> params) {
        requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params));
    }

    private void serveFile(HttpExchange exchange, File file, String type, boolean replaceBase) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + file.getPath());
            return;
        }
        String text = new String(Files.readAllBytes(file.toPath()), UTF8);
        if (replaceBase) {
            text = text.replace("${base}", baseUrl());
        }
        send(exchange, 200, type, text);
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}

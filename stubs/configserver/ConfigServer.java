// Stand-in for the app's config server (not available here): answers the app's own requests on this
// machine from JSON files that a run can change (they are read again on every request).
//   /cardopen/date -> date.json, network.ApiUrls.INFO_PATH -> info.json, /scheme2 (the A/B selector) -> scheme2.json
// Each file holds the whole reply, e.g. {"code":0,"data":{...}}. A form request (protocol "Plan_1") is
// decoded, and its reply encoded, with ads.config.AlphabetCodec; a JSON request gets plain JSON back.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import ads.config.AlphabetCodec;
import network.ApiUrls;

public class ConfigServer {
    private final HttpServer server;
    private final File dataDir;
    /** The parameters of the last request as the server read them (decoded for "Plan_1"). */
    public volatile String lastParams;

    /** Port 0 takes a free port (see getPort). */
    public ConfigServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/cardopen/date", exchange -> answer(exchange, "date.json"));
        server.createContext(ApiUrls.INFO_PATH, exchange -> answer(exchange, "info.json"));
        server.createContext("/scheme2", exchange -> answer(exchange, "scheme2.json"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange, String fileName) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean plan1 = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
            String params = body;
            if (plan1) {
                String encoded = URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8");
                params = AlphabetCodec.decodeAlphabetBase64(encoded.getBytes(StandardCharsets.UTF_8));
            }
            lastParams = params;
            System.out.println("[config-server] " + exchange.getRequestURI().getPath() + " " + params);
            JSONObject reply = new JSONObject(new String(Files.readAllBytes(new File(dataDir, fileName).toPath()), StandardCharsets.UTF_8));
            String text;
            if (plan1) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, reply.get(key));
                }
                text = AlphabetCodec.encodeParamsBase64(map);
            } else {
                text = reply.toString();
            }
            send(exchange, 200, text);
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Arguments: [port (default 8686, the app's default host localhost:8686)] [data directory (default stubs/configserver/data)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
        File dir = new File(args.length > 1 ? args[1] : "stubs/configserver/data");
        ConfigServer configServer = new ConfigServer(port, dir);
        configServer.start();
        System.out.println("[config-server] listening on localhost:" + configServer.getPort() + ", files in " + dir.getAbsolutePath());
    }
}

// Stand-in for the exam API server, which can't be had here: it serves the card layouts in a
// folder, as the app's CardRecognizer asks for them.
//
//   GET /index.php?r=esapi/exam/getCardInfo&app=phone.scanexam&ssk=S&cardnum=N   (or &shortcode=C)
//   -> {"data":{"cardCode":"<the layout JSON as a string>","extra":{...}}}
//
// The layout of card N is <folder>/N.json; <folder>/N.extra.json, if present, is its "extra".
// An unknown card, a missing ssk or another route answers 404.
// Run: java -cp <classpath> standin.server.ExamApiServer <port> <folder>
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ExamApiServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final File folder;

    public ExamApiServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String card = query.containsKey("cardnum") ? query.get("cardnum") : query.get("shortcode");
        if (!"esapi/exam/getCardInfo".equals(query.get("r")) || query.get("ssk") == null
                || query.get("ssk").isEmpty() || card == null || !card.matches("[A-Za-z0-9_-]+")
                || !new File(folder, card + ".json").isFile()) {
            send(exchange, 404, "{\"error\":\"card not found\"}");
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        File layout = new File(folder, card + ".json");
        data.put("cardCode", new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8));
        File extra = new File(folder, card + ".extra.json");
        if (extra.isFile()) {
            data.put("extra", MAPPER.readValue(extra, Map.class));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("data", data);
        send(exchange, 200, MAPPER.writeValueAsString(answer));
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ExamApiServer server = new ExamApiServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("exam API stand-in on http://127.0.0.1:" + server.port() + "/ serving " + args[1]);
    }
}

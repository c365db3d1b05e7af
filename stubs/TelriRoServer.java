/*
 * Stand-in for the TelriRo server, which can't be had here: serves only what the app's notification
 * service asks for, on this machine. Run it as it is:  java stubs/TelriRoServer.java [port]  (default 8790)
 *   POST /api/notifications  with "Authorization: Bearer <token>" and a JSON object {title, body, url}:
 *                            keeps it for that token under the next id
 *   GET  /api/notifications  with the same header: that token's notifications, a JSON array of {id, title, body, url}
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelriRoServer {
    private static final Map<String, List<String>> byToken = new HashMap<>();
    private static long lastId = 0;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/notifications", TelriRoServer::handle);
        server.start();
        System.out.println("TelriRo stand-in on http://127.0.0.1:" + port);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        String answer;
        if (auth == null || !auth.startsWith("Bearer ")) {
            status = 401;
            answer = "{\"error\":\"no token\"}";
        } else {
            List<String> list = byToken.computeIfAbsent(auth.substring(7), token -> new ArrayList<>());
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                String rest = body.substring(1).trim();
                answer = "{\"id\":" + (++lastId) + (rest.equals("}") ? "" : ",") + rest;
                list.add(answer);
                status = 201;
            } else {
                answer = "[" + String.join(",", list) + "]";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

// STAND-IN: MineSweeper M2's online score server (http://www.scoreserver.example/backend/...) can't be had,
// so this small server takes its place. It is not the real server: it keeps the scores in memory only.
// The game reaches it as its HTTP proxy, with no change to the URLs in the code:
//   java stubs/ScoreServer.java PORT
//   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -cp ... org.microemu.app.Main ...
// scoresubmission.asp?game=&name=&score=&series=&email=&country=  stores the entry;
// globalhighscore.asp?game=&series=&top=N  answers the best N by score as name~~score~~name~~score...
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    public static void main(String[] args) throws IOException {
        List<String[]> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            synchronized (scores) {
                scores.add(new String[]{query.get("name"), query.get("score")});
            }
            reply(exchange, "OK");
        });
        server.createContext("/backend/globalhighscore.asp", exchange -> {
            int top = Integer.parseInt(query(exchange).get("top"));
            List<String> fields = new ArrayList<>();
            synchronized (scores) {
                scores.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                for (int i = 0; i < top && i < scores.size(); i++) {
                    fields.add(scores.get(i)[0]);
                    fields.add(scores.get(i)[1]);
                }
            }
            reply(exchange, String.join("~~", fields));
        });
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the dictionary look-up service the app calls over http
 * (http://api.shanbay.com/bdc/search/?word=...), which can't be reached here. It answers those
 * requests from the short word list in words.tsv beside it (word, phonetic, Chinese meaning);
 * an unknown word gets the service's not-found answer. The app's JVM reaches it as its HTTP
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the app's URLs stay as written;
 * any other address gets 404.
 *
 * Run from the project's folder: java stubs/dict/DictService.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        final Map<String, String[]> words = new HashMap<>();
        List<String> lines = Files.readAllLines(Paths.get("stubs/dict/words.tsv"), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String[] cols = lines.get(i).split("\t");
            if (cols.length == 3) {
                words.put(cols[0], new String[]{String.valueOf(i + 1), cols[1], cols[2]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", exchange -> answer(exchange, words));
        server.start();
        System.out.println("dictionary stand-in on 127.0.0.1:" + port + " with " + words.size() + " words");
    }

    private static void answer(HttpExchange exchange, Map<String, String[]> words) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        String path = exchange.getRequestURI().getPath();
        if (host == null || !host.startsWith("api.shanbay.com") || !path.equals("/bdc/search/")) {
            send(exchange, 404, "{\"status_code\":404,\"msg\":\"not found\"}");
            return;
        }
        String word = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("word=")) {
                word = URLDecoder.decode(pair.substring(5), "UTF-8").trim().toLowerCase();
            }
        }
        String[] entry = word == null ? null : words.get(word);
        if (entry == null) {
            send(exchange, 200, "{\"status_code\":1,\"msg\":\"Vocabulary not found\",\"data\":{}}");
            return;
        }
        String json = "{\"status_code\":0,\"msg\":\"SUCCESS\",\"data\":{"
                + "\"id\":" + entry[0] + ",\"content\":" + quote(word)
                + ",\"pronunciation\":" + quote(entry[1])
                + ",\"pronunciations\":{\"us\":" + quote(entry[1]) + ",\"uk\":" + quote(entry[1]) + "}"
                + ",\"definition\":" + quote(entry[2])
                + ",\"cn_definition\":{\"pos\":\"\",\"defn\":" + quote(entry[2]) + "}}}";
        send(exchange, 200, json);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the dictionary look-up service the app calls over http
 * (http://api.shanbay.com/bdc/search/?word=...) and for the word voice address
 * (http://dict.youdao.com/dictvoice?audio=WORD, &type=2 for the other accent), which can't be
 * reached here. It answers from the short word list in words.tsv beside it (word, phonetic,
 * Chinese meaning): a look-up gets the fields the app reads, an empty data object for an unknown
 * word; a voice request gets a short generated tone (WAV) for a listed word, else 404. The app's
 * JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the
 * app's URLs stay as written; any other address gets 404.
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
        boolean voice = host != null && host.startsWith("dict.youdao.com") && path.equals("/dictvoice");
        if (host == null || !voice && (!host.startsWith("api.shanbay.com") || !path.equals("/bdc/search/"))) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String word = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(voice ? "audio=" : "word=")) {
                word = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8").trim().toLowerCase();
            }
        }
        String[] entry = word == null ? null : words.get(word);
        if (voice) {
            send(exchange, entry == null ? 404 : 200, "audio/wav", entry == null ? new byte[0] : tone());
            return;
        }
        String json = entry == null ? "{\"data\":{}}" : "{\"data\":{"
                + "\"id\":" + entry[0]
                + ",\"pronunciation\":" + quote(entry[1])
                + ",\"pronunciations\":{\"us\":" + quote(entry[1]) + "}"
                + ",\"definition\":" + quote(entry[2])
                + ",\"cn_definition\":{\"defn\":" + quote(entry[2]) + "}}}";
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A quarter second of a 440 Hz tone: 8 kHz, 8-bit mono PCM in a WAV file. */
    private static byte[] tone() {
        int samples = 2000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return wav.array();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the game server (Constants.HOST), which cannot be had here: a small HTTP server on
 * this machine, built on the JDK's com.sun.net.httpserver. It answers the one call that the
 * reachable code makes, ServerRequestHelper.postAllObjectToServer's POST to SERVICE_PATH with form
 * fields myaction=create and class=MemberStats or LevelStat. It keeps one row in memory for each
 * member (MemberStats) and for each member and level (LevelStat): a create of a row it already holds
 * updates that row with the posted values. It answers {"data":{...}} made from the row: its id (for
 * MemberStats the member's own id, which the app takes as its member id), the creation and update
 * dates, and the posted values under the keys the app reads. Anything else is answered {"error":...}.
 *
 * A run that uses it calls start(0) and sets Constants.HOST to address(); alone it runs with
 * java -cp target/classes com.quaviren.server.GameServer [port]
 */
package com.quaviren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GameServer {

    public static final String SERVICE_PATH = "/index.php/millions/";

    /** Posted names of the values a LevelStat answer carries, under the keys the app reads. */
    private static final String[][] LEVEL_KEYS = {{"level", "Level"}, {"attempts", "Attempts"},
            {"moves", "Moves"}, {"butterfly", "Butterfly"}, {"score", "Score"}, {"stars", "Stars"}};
    private static final String[][] LEVEL_DATES = {{"enteredAt", "EnteredAt"},
            {"completedAt", "CompletedAt"}, {"lastAttemptAt", "LastattemptAt"}};

    private final HttpServer http;
    /** Every answered create, in order: the posted fields and the data answered. */
    public final List<Map<String, String>> posted = new ArrayList<>();
    public final List<Map<String, Object>> answered = new ArrayList<>();
    /** The rows held, by class and member (and level): a create of a held row updates it. */
    public final Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
    private long nextId = 1001;

    private GameServer(HttpServer http) {
        this.http = http;
        http.createContext(SERVICE_PATH, this::handle);
    }

    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        server.http.start();
        return server;
    }

    /** The value for Constants.HOST. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String answer;
        String cls = form.get("class");
        if ("POST".equals(exchange.getRequestMethod()) && "create".equals(form.get("myaction"))
                && ("MemberStats".equals(cls) || "LevelStat".equals(cls))) {
            answer = "{\"data\":" + json(create(cls, form)) + "}";
        } else {
            answer = "{\"error\":\"unknown call\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Map<String, Object> create(String cls, Map<String, String> form) {
        String now = format(new Date());
        int memberid = number(form.get("memberid"));
        // One row per member, and one LevelStat per member and level (a MemberStats with no
        // member is a new member, under the id it is about to get).
        String key = cls.equals("MemberStats") ? cls + " " + (memberid != 0 ? memberid : nextId)
                : cls + " " + memberid + " " + number(form.get("level"));
        Map<String, Object> data = rows.get(key);
        if (data == null) {
            data = new LinkedHashMap<>();
            data.put("Id", cls.equals("MemberStats") && memberid != 0 ? memberid : nextId++);
            data.put("CreatedAt", now);
            rows.put(key, data);
        }
        if (cls.equals("MemberStats")) {
            data.put("Euid", form.get("euid"));
        } else {
            data.put("Memberid", memberid);
            data.put("Euid", form.get("euid"));
            for (String[] k : LEVEL_KEYS)
                if (form.containsKey(k[0]))
                    data.put(k[1], number(form.get(k[0])));
            for (String[] k : LEVEL_DATES)
                if (form.containsKey(k[0]))
                    data.put(k[1], format(parsePosted(form.get(k[0]))));
            data.put("UpdatedAt", now);
        }
        Map<String, Object> answer = new LinkedHashMap<>(data);
        posted.add(form);
        answered.add(answer);
        return answer;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The app posts dates in Date.toString form. */
    private static Date parsePosted(String s) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s);
        } catch (Exception e) {
            return new Date();
        }
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    private static String json(Map<String, Object> map) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() == null)
                continue;
            if (b.length() > 1)
                b.append(',');
            b.append('"').append(e.getKey()).append("\":");
            if (e.getValue() instanceof Number)
                b.append(e.getValue());
            else
                b.append('"').append(e.getValue().toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return b.append('}').toString();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in at " + server.address() + SERVICE_PATH);
    }
}

package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the dispatch server, which can't be had here: a small HTTP server on localhost that
 * answers the app's requests from dispatch-data.json and from what it is
 * sent. Wait-area queues, current calls and trip history live in memory. giveCall is the
 * operator's one call; the push that follows is a broadcast, which the caller sends.
 */
public class DispatchServer {
    private final JSONObject data;
    private final HttpServer server;
    private final Map<Integer, Integer> waiting = new HashMap<>();
    private final Map<String, Integer> entered = new HashMap<>();
    private final Map<String, JSONObject> calls = new HashMap<>();
    private final Map<String, List<String>> history = new HashMap<>();

    public static JSONObject loadData() throws IOException, JSONException {
        try (InputStream in = DispatchServer.class.getResourceAsStream("dispatch-data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** port 0 takes a free one. */
    public DispatchServer(JSONObject data, int port) throws IOException {
        this.data = data;
        JSONArray areas = data.optJSONArray("areas");
        for (int i = 0; i < areas.length(); i++)
            waiting.put(areas.optJSONObject(i).optInt("number"), areas.optJSONObject(i).optInt("extra"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getAddress() { return "http://localhost:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The operator gives the driver a call: state 1 active, 2 driving; 0 takes it back. */
    public synchronized void giveCall(String phone, int state, String info) throws JSONException {
        calls.put(phone, new JSONObject().put("state", state).put("info", info));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : null == raw ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body;
        int status = 200;
        try {
            JSONObject reply = reply(exchange.getRequestURI().getPath(), query);
            if (null == reply) status = 404;
            body = (null == reply ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    private synchronized JSONObject reply(String path, Map<String, String> query) throws JSONException {
        String phone = query.getOrDefault("phone", "");
        JSONObject driver = data.getJSONObject("drivers").optJSONObject(phone);
        JSONObject reply = new JSONObject();
        switch (path) {
            case "/version":
                return reply.put("versionCode", data.optInt("latestVersionCode"));
            case "/notice":
                return reply.put("items", data.optJSONArray("notices"));
            case "/history":
                return reply.put("items", new JSONArray(history.getOrDefault(phone, new ArrayList<>())));
            case "/login":
                if (null == driver) return reply.put("result", 1).put("message", "등록되지 않은 번호입니다.");
                return new JSONObject(driver.toString()).put("result", 0);
        }
        if (null == driver) return reply.put("result", 1).put("message", "등록되지 않은 기사입니다.");
        JSONObject call = calls.getOrDefault(phone, new JSONObject().put("state", 0).put("info", ""));
        int area = driver.optInt("area");
        switch (path) {
            case "/callstart":
                boolean own = false;
                for (int i = 0; i < driver.getJSONArray("cars").length(); i++)
                    own |= driver.getJSONArray("cars").getString(i).equals(query.get("carNo"));
                if (!own)
                    return reply.put("result", 1).put("message", "등록되지 않은 차량입니다.");
                return reply.put("result", 0).put("message", "출근되었습니다.");
            case "/waitarea":
                JSONArray areas = new JSONArray();
                String name = "";
                for (int i = 0; i < data.getJSONArray("areas").length(); i++) {
                    JSONObject a = new JSONObject(data.getJSONArray("areas").getJSONObject(i).toString());
                    areas.put(a.put("extra", waiting.get(a.getInt("number"))));
                    if (a.getInt("number") == area) name = a.getString("name");
                }
                return reply.put("areas", areas).put("code", area).put("type", 1).put("name", name)
                        .put("entered", entered.containsKey(phone))
                        .put("order", entered.getOrDefault(phone, waiting.getOrDefault(area, 0)));
            case "/waitorder":
                if (!query.getOrDefault("code", "").equals("" + area)) return reply.put("result", 1);
                if (!entered.containsKey(phone)) {
                    waiting.put(area, waiting.get(area) + 1);
                    entered.put(phone, waiting.get(area));
                }
                return reply.put("result", 0).put("order", entered.get(phone));
            case "/call":
                return call;
            case "/board":
                // A passenger may board without a call; only a call's trip goes into history.
                if ("1".equals(query.get("board")) && 0 != call.getInt("state")) {
                    history.computeIfAbsent(phone, p -> new ArrayList<>()).add(call.getString("info"));
                    calls.remove(phone);
                }
                return reply.put("result", 0);
        }
        return null;
    }

    /** Runs the stand-in on its own: java dispatch.DispatchServer [port] */
    public static void main(String[] args) throws Exception {
        DispatchServer server = new DispatchServer(loadData(), args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("dispatch stand-in on " + server.getAddress());
    }
}

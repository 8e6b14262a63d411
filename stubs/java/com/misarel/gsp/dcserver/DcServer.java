/* Stand-in for the DC server (the analytics server that DataHelper uploads to, which can't be had here). */
package com.misarel.gsp.dcserver;

import com.misarel.gsp.android.dc.utils.AESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * Takes event batches POSTed to /dc on 127.0.0.1: undoes the AES encryption and the zlib deflate
 * that the enc and gz headers declare, reads the JSON array of events, prints and keeps them, and
 * answers 204; 510 with the unknown ids when an event_id is not among the known ones; 400 for a
 * body it cannot read. Settings (system properties): dc.aesKey, the client's AES key;
 * dc.knownEvents, the known event ids, comma-separated.
 */
public class DcServer {

    private static final String AES_SOURCE = "sdk_all";
    private static final String AES_KEY_VERSION = "0";

    private final String aesKey = System.getProperty("dc.aesKey", "YOUR_DC_AES_KEY");
    private final List<String> knownEvents = Arrays.asList(System.getProperty("dc.knownEvents",
            "app_lifecycle,game_heartbeat,adv_attr,testgame_event,device_auth,login,logout,pay").split(","));
    public final List<JSONObject> events = new ArrayList<>();
    private final HttpServer server;

    public DcServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dc", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dc";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int code;
        String answer = "";
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
            } else {
                if ("on".equals(exchange.getRequestHeaders().getFirst("enc"))) {
                    body = AESUtil.decrypt(body, aesKey, AES_SOURCE, AES_KEY_VERSION);
                }
                if ("on".equals(exchange.getRequestHeaders().getFirst("gz"))) {
                    try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(body))) {
                        body = in.readAllBytes();
                    }
                }
                JSONArray batch = new JSONArray(new String(body, StandardCharsets.UTF_8));
                List<String> unknown = new ArrayList<>();
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject event = batch.getJSONObject(i);
                    System.out.println("[DcServer] event " + event);
                    synchronized (events) {
                        events.add(event);
                    }
                    if (!knownEvents.contains(event.optString("event_id"))) {
                        unknown.add(event.optString("event_id"));
                    }
                }
                code = unknown.isEmpty() ? 204 : 510;
                answer = unknown.isEmpty() ? "" : "unknown event_id: " + String.join(",", unknown);
            }
        } catch (Exception e) {
            code = 400;
            answer = "unreadable body: " + e;
        }
        System.out.println("[DcServer] answer " + code + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        DcServer server = new DcServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("DC server stand-in listening on " + server.url());
    }
}

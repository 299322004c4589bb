package com.welmerex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.HttpPoster;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's servers (enterprise, work circle, IM): one HTTP server on 127.0.0.1 with
 * a free port, its data in memory. Each area's endpoints live in a class of their own beside this
 * one and register here with {@link #handle}. Every request is recorded; files are kept in memory
 * and served back under /files/.
 */
public class StandInServer {

    /** An endpoint: the request's JSON in, the answer's JSON out. */
    public interface Endpoint {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

    public StandInServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", exchange -> {
            byte[] data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (data == null) {
                reply(exchange, 404, new byte[0]);
            } else {
                reply(exchange, 200, data);
            }
        });
        server.start();
    }

    /** The server's base address, e.g. http://127.0.0.1:41234. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's server settings at this stand-in. */
    public StandInServer pointAppHere() {
        GlobalSet.SERVER_URL = url();
        GlobalSet.CHANNEL_URL = url();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(String path, Endpoint endpoint) {
        // HttpServer matches contexts by path prefix, so a request to a longer path under this one
        // is still recorded under the registered path.
        server.createContext(path, exchange -> {
            try {
                String body = new String(HttpPoster.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                // Adding to both lists under one lock keeps them the same length with matching
                // indexes, which requestsTo relies on.
                synchronized (requests) {
                    paths.add(path);
                    requests.add(request);
                }
                reply(exchange, 200, endpoint.answer(request).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Keeps a file and answers its name, served back at url() + "/files/" + name. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return name;
    }

    public byte[] getFile(String name) {
        return files.get(name);
    }

    /** The requests that came to a path, oldest first. */
    public List<JSONObject> requestsTo(String path) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (requests) {
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).equals(path)) {
                    found.add(requests.get(i));
                }
            }
        }
        return found;
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("ok", true);
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("ok", false).put("message", message);
    }

    private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
        // A length of -1 tells HttpServer the reply has no body, which an empty reply needs.
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}

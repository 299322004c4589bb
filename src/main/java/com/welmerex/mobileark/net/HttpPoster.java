/*
 * Sends a request body as UTF-8 JSON in a POST to SERVER_URL plus a path, and parses the reply as
 * a JSONObject. post blocks the calling thread, so it is run on EXECUTOR's pooled threads. readAll
 * drains and closes the reply stream for it.
 */
package com.welmerex.mobileark.net;

import com.welmerex.mobileark.model.GlobalSet;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the server at {@link GlobalSet#SERVER_URL} and reads its JSON answer.
 */
public class HttpPoster {

    /** Runs the app's server calls off the main thread. */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        // The path is appended as it is, so it must start with "/", as the RequestMsg paths do
        // (for example "/logout").
        HttpURLConnection connection = (HttpURLConnection) new URL(GlobalSet.SERVER_URL + path).openConnection();
        try {
            // Connecting may take up to 10 s, and each read up to 30 s, before a
            // SocketTimeoutException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Must be set before getOutputStream, which needs output enabled.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, becomes an IOException that
            // carries the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // A reply body that is not a JSON object throws JSONException.
            return new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        // Try-with-resources closes the given stream, even though the caller opened it.
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. The loop also stops on 0, which a blocking
            // stream returns only for a zero-length buffer.
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}

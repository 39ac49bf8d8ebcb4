/*
 * Fetches a URL with a blocking GET and delivers the outcome on the main thread. get opens the
 * connection and turns any status but 200 into an IOException reading "HTTP <code>". It reads the
 * whole body as UTF-8 and always disconnects. connect parses that text into a JSONObject and posts
 * onSuccess or onFailed through a main-looper Handler.
 */
package com.quavevia.videosong.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes one GET request on the calling (background) thread and hands the parsed JSON object, or a
 * message on an HTTP, I/O or JSON error, to the listener on the main thread.
 */
public class ApiConnection {

    /**
     * The second parameter is never read. The request blocks the calling thread, but the listener
     * always runs later, on the main thread.
     */
    public void connect(final OnApiResponseListener listener, Object unused, String url) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            final JSONObject response = new JSONObject(get(url));
            main.post(() -> listener.onSuccess(response));
        } catch (IOException | JSONException e) {
            // String.valueOf turns an exception without a message into the text "null", so
            // onFailed never gets null; a 404 arrives as "HTTP 404".
            final String message = String.valueOf(e.getMessage());
            main.post(() -> listener.onFailed(message));
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads until read returns -1 at end of stream, appending each chunk of up to 8192
                // bytes in order.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}

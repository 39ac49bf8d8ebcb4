/*
 * Checks that ApiConnection reports failures: a 404 from VideoApiServer and a 200 whose body is
 * not JSON both reach onFailed, and neither reaches onSuccess.
 */
package com.quavevia.videosong.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavevia.videosong.AppTest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;

public class ApiConnectionTest extends AppTest {

    private JSONObject success;
    private String failure;

    /**
     * connect blocks on this thread, so on return the result is already posted; idling the main
     * looper delivers it into the fields.
     */
    private void connect(String url) {
        new ApiConnection().connect(new OnApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                success = response;
            }

            @Override
            public void onFailed(String error) {
                failure = error;
            }
        }, null, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anHttpErrorOrABodyThatIsNoJsonFails() throws Exception {
        // Swapping the endpoint name keeps the host and port, so the server answers with 404.
        connect(ApiConfig.GET_KEYS.replace("get_keys", "no_such_endpoint"));
        assertEquals("HTTP 404", failure);

        // A second server on a free port answers every path with 200 and the 8-byte body "not
        // json", so this failure comes from JSON parsing.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("not json".getBytes());
            }
        });
        server.start();
        // Cleared so that the next assertion sees only the second call's result.
        failure = null;
        try {
            connect("http://localhost:" + server.getAddress().getPort() + "/");
        } finally {
            server.stop(0);
        }
        assertNotNull(failure);
        assertNull(success);
    }
}

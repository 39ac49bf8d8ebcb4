package com.quavevia.videosong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoapi.VideoApiServer;

/** Runs the app under Robolectric against the video API stand-in, started once for the run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static VideoApiServer api;

    @BeforeClass
    public static void startApi() throws IOException {
        if (api == null) {
            api = new VideoApiServer(0, Paths.get("stubs/videoapi/videos.tsv"));
            System.setProperty("videoapi.url", "http://localhost:" + api.port() + "/videoapi/");
        }
    }

    /** Android creates the providers that the manifest declares at start; Robolectric does not. */
    @Before
    public void createProviders() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.quavevia.videosong.com.squareup.picasso").close();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The names of the videos the stand-in serves for ApiConfig url + query. */
    protected static List<String> served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                names.add(data.getJSONObject(i).getString("name"));
            }
            return names;
        }
    }
}

/*
 * Base class for the Robolectric tests. One VideoApiServer is started on a free port for the whole
 * JVM, and its base URL is published in the system property videoapi.url. waitFor and
 * waitForRequests bridge the app's background requests and the paused main looper. rows, shownList
 * and pull read and drive the lists on screen. call and served fetch the server's own answers, so
 * tests can compare the screen with them.
 */
package com.quavevia.videosong;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavevia.videosong.ui.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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

    /**
     * Static, so every test class shares one server; a test may stop it and assign a new one.
     */
    protected static VideoApiServer api;

    @BeforeClass
    public static void startApi() throws IOException {
        // @BeforeClass runs once for each subclass, so this guard keeps a second server from
        // starting.
        if (api == null) {
            // Port 0 lets the system pick a free port, which port() reads back.
            api = new VideoApiServer(0, Paths.get("stubs/videoapi/videos.tsv"));
            System.setProperty("videoapi.url", "http://localhost:" + api.port() + "/videoapi/");
        }
    }

    /** Android creates the providers that the manifest declares at start; Robolectric does not. */
    @Before
    public void createProviders() {
        // Acquiring a client makes the resolver create the provider for that authority; closing
        // only releases the client.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.quavevia.videosong.com.squareup.picasso").close();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs callbacks that are already posted, such as ApiConnection results,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // 10 seconds after the first call the test fails instead of hanging.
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

    /** Waits until the app's requests so far are answered (AsyncTask.execute runs them in turn). */
    protected static void waitForRequests() {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // This latch task is queued behind the app's earlier requests, so its countdown means they
        // have all run.
        AsyncTask.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        // Runs the results those requests posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view titleId in each row of the list, as the list's adapter binds them. */
    protected static List<String> rows(RecyclerView list, int titleId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder for each position binds off-screen rows too, without touching the
            // list's own views; a list without an adapter gives an empty result.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /** The list of the screen that the drawer shows now. */
    protected static RecyclerView shownList(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The drawer's screens live under nav_host_fragment, and the primary navigation fragment
        // is the one shown now.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.recyclerView);
    }

    /** A user's pull on the list: SwipeRefreshLayout calls its listener. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is private in SwipeRefreshLayout, so it is read by reflection; calling it
        // directly skips the gesture and the animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The stand-in's answer to url, for checks made beside the app. */
    protected static JSONObject call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read and decoded as UTF-8 before it is parsed.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The names of the videos that the stand-in serves for url. */
    protected static List<String> served(String url) throws Exception {
        // Keeps only the name of each entry in data, in server order, which is the order the lists
        // are expected to show.
        JSONArray data = call(url).getJSONArray("data");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            names.add(data.getJSONObject(i).getString("name"));
        }
        return names;
    }
}

/*
 * Covers the activities opened from MainActivity: the paged category list, search, and the video
 * player with its suggestions and autoplay. Each test first starts MainActivity so the static user
 * id and YouTube key are set. It then builds the target activity with the extras its opener would
 * pass. Expected lists come from requesting the same URLs from VideoApiServer directly.
 */
package com.quavevia.videosong.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.quavevia.videosong.AppTest;
import com.quavevia.videosong.R;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.utils.Const;

import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import videoapi.VideoApiServer;

/** The screens that MainActivity's lists and toolbar open. */
public class ScreensTest extends AppTest {

    @Before
    public void startTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the static values the other screens read; they persist for the rest of the
        // JVM.
        waitFor(() -> MainActivity.userId != 0 && !Const.YoutubeApiKey.isEmpty());
    }

    @Test
    public void categoryMoreListsTheCategoryPageByPage() throws Exception {
        // catid and name are the extras that CategoryAdapter's More button sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryMoreActivity.class)
                .putExtra("catid", "2").putExtra("name", "Dance");
        CategoryMoreActivity activity = Robolectric.buildActivity(CategoryMoreActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Dance", activity.getSupportActionBar().getTitle());
        // Pages hold 10 entries: offset 0 is the first page and offset 10 the second, and every
        // URL carries the user id.
        String url = ApiConfig.GET_VIDEOS_OF_CATEGORY + "2&userid=" + MainActivity.userId + "&limit=10&offset=";
        List<String> all = served(url + 0);
        assertEquals(all, rows(list, R.id.tvTitle));
        // all now holds both pages; the count of 12 awaited below means the second page has 2
        // entries.
        all.addAll(served(url + 10));
        assertTrue(all.stream().allMatch(name -> name.contains("Dance")));

        int port = api.port();
        // Stopping the server makes the load triggered by reaching row 9 fail, and waitForRequests
        // lets that failure be handled first.
        api.stop(); // the next page fails; scrolled again once the server is back, it loads
        list.scrollToPosition(9);
        waitForRequests();
        // Restarting on the same port keeps the app's URLs pointing at a live server.
        api = new VideoApiServer(port, Paths.get("stubs/videoapi/videos.tsv"));
        // A one-pixel scroll fires onScrolled again with the last row still visible, which retries
        // the load: 10 + 2 = 12 rows.
        list.scrollBy(0, -1);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(all, rows(list, R.id.tvTitle));
        // A first visible position above 0 shows the list kept its place instead of jumping back
        // to the top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void searchListsTheHitsOrSaysNoneWasFound() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.etSearch);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        search.setText("ocean");
        // The search runs on the keyboard's search action, not on typing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The query goes in the search parameter, and the user id is part of the URL as well.
        List<String> hits = served(ApiConfig.GET_SEARCH_VIDEOS + MainActivity.userId + "&search=ocean");
        assertEquals(hits, rows(list, R.id.tvTitle));
        assertTrue(hits.stream().allMatch(name -> name.contains("Ocean")));

        search.setText("no such song");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The scroll runs before the empty answer arrives.
        list.scrollBy(0, 1000); // scrolled before the answer comes
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // No hits gives the search_not_found toast and empties the list.
        assertEquals(activity.getString(R.string.search_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the player with the extras videoid, title and categoryid; the title shown is the one
     * passed in.
     */
    private ActivityController<VideoPlayActivity> play(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoid", videoId).putExtra("title", "Song " + videoId).putExtra("categoryid", "1");
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
    }

    @Test
    public void playerPlaysTheVideoAndItsSuggestions() throws Exception {
        // The server counts plays per video, so reading the count first lets the wait below
        // require exactly one more play.
        int plays = api.plays.getOrDefault("yt0004", 0);
        ActivityController<VideoPlayActivity> controller = play("yt0004");
        VideoPlayActivity activity = controller.get();
        YouTubePlayerView player = activity.findViewById(R.id.youtube_view);
        TextView title = activity.findViewById(R.id.tvTitle);
        RecyclerView suggestions = activity.findViewById(R.id.recyclerView);
        assertEquals("yt0004", player.getVideoId());
        assertEquals("Song yt0004", title.getText().toString());
        waitFor(() -> api.plays.getOrDefault("yt0004", 0) == plays + 1 && suggestions.getAdapter().getItemCount() > 0);
        List<String> served = served(ApiConfig.GET_SUGGESTED_VIDEOS + MainActivity.userId + "&categoryid=1");
        assertEquals(served, rows(suggestions, R.id.tvTitle));

        // Tapping suggestion 2 switches the same player view to that video and sets the title to
        // its served name.
        suggestions.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("yt0022", player.getVideoId());
        assertEquals(served.get(2), title.getText().toString());

        // With autoplay on, the end of a video plays the suggestion after the current one.
        activity.mPlayerStateChangeListener.onVideoEnded(); // autoplay: the suggestion after it next
        assertEquals("yt0019", player.getVideoId());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Switching to landscape hides the title.
        controller.configurationChange(landscape);
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void autoplayOffPlaysNothingNext() {
        VideoPlayActivity activity = play("yt0004").get();
        YouTubePlayerView player = activity.findViewById(R.id.youtube_view);
        RecyclerView suggestions = activity.findViewById(R.id.recyclerView);
        waitFor(() -> suggestions.getAdapter().getItemCount() > 0);
        ImageView autoPlay = activity.findViewById(R.id.ivAutoPlay);
        // One tap turns autoplay off and swaps the icon to auto_play_off; after that, the end of a
        // video leaves the current one in the player.
        autoPlay.performClick();
        assertEquals(R.drawable.auto_play_off, shadowOf(autoPlay.getDrawable()).getCreatedFromResId());
        activity.mPlayerStateChangeListener.onVideoEnded();
        assertEquals("yt0004", player.getVideoId());
    }

    @Test
    public void noYoutubeKeySaysSo() {
        // With an empty key, the player shows the youtube_api_get_issue toast at start-up.
        Const.YoutubeApiKey = "";
        VideoPlayActivity activity = play("yt0004").get();
        assertEquals(activity.getString(R.string.youtube_api_get_issue), ShadowToast.getTextOfLatestToast());
    }
}

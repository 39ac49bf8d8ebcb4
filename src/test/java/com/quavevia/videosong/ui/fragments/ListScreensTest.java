/*
 * Drives the drawer screens of MainActivity: home's category rows, latest, popular, most liked and
 * favourites. It also covers the favourite heart, paging and the no-network case. open starts the
 * app, waits for the user id, picks a drawer item and waits until its list has rows. Each check
 * compares the rows with what VideoApiServer returns for the same paged URL, built by page.
 * scrollToTheEndAndPull walks every page of a 32-entry endpoint and then pulls to start over.
 */
package com.quavevia.videosong.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.quavevia.videosong.AppTest;
import com.quavevia.videosong.R;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.ui.activities.CategoryMoreActivity;
import com.quavevia.videosong.ui.activities.MainActivity;
import com.quavevia.videosong.ui.activities.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ListScreensTest extends AppTest {

    /** Starts the app and opens a drawer destination once the device is registered. */
    private MainActivity open(int destination) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the user id is needed here, because the list URLs carry it.
        waitFor(() -> MainActivity.userId != 0);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Selects the destination through the drawer menu, as a tap on the item would.
        drawer.getMenu().performIdentifierAction(destination, 0);
        waitFor(() -> shownList(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static String page(String endpoint, int offset) {
        // Example: offset 20 asks this user's endpoint for entries 20 to 29, with limit 10.
        return endpoint + MainActivity.userId + "&limit=10&offset=" + offset;
    }

    @Test
    public void homeListsTheCategoriesWithTheirVideosAndMoreOpensOne() throws Exception {
        MainActivity activity = open(R.id.nav_home);
        RecyclerView categories = shownList(activity);
        // Home shows one row per category, in server order.
        assertEquals(List.of("Romantic", "Dance", "Devotional"), rows(categories, R.id.tvName));
        // Row 1 is Dance, category 2, and its nested list holds the first page of that category.
        RecyclerView videos = categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerView);
        assertEquals(served(ApiConfig.GET_VIDEOS_OF_CATEGORY + "2&userid=" + MainActivity.userId + "&limit=10&offset=0"), rows(videos, R.id.tvTitle));

        // More on row 1 starts CategoryMoreActivity with that row's id and name.
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvMore).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("2", more.getStringExtra("catid"));
        assertEquals("Dance", more.getStringExtra("name"));

        pull(activity.findViewById(R.id.swipeRefreshLayout));
        // The scroll happens while the refresh loads; the wait then checks that the refresh
        // replaced the rows, leaving three, and did not append a copy.
        categories.scrollBy(0, 1000); // scrolled while the refresh loads
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
    }

    @Test
    public void latestListsTheNewestAndTappingOnePlaysIt() throws Exception {
        MainActivity activity = open(R.id.nav_recently);
        RecyclerView list = shownList(activity);
        assertEquals(served(page(ApiConfig.GET_RECENT_VIDEOS, 0)), rows(list, R.id.tvTitle));

        // The thumbnail is the tap target, and the intent carries the id, title and category of
        // row 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivThumbnail).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("yt0032", play.getStringExtra("videoid"));
        assertEquals("Desert Dance Song 32", play.getStringExtra("title"));
        assertEquals("2", play.getStringExtra("categoryid"));
    }

    @Test
    public void popularListsTheMostPlayedFirst() throws Exception {
        // Recording a play of yt0001 first puts its video among the popular ones.
        call(ApiConfig.SAVE_USER_VIDEO + "1&ytcode=yt0001&package=test");
        MainActivity activity = open(R.id.nav_popular);
        RecyclerView list = shownList(activity);
        List<String> served = served(page(ApiConfig.GET_POPULAR_VIDEOS, 0));
        assertEquals(served, rows(list, R.id.tvTitle));
        assertTrue(served.contains("Rain Romantic Song 1"));
        scrollToTheEndAndPull(activity, ApiConfig.GET_POPULAR_VIDEOS);
    }

    @Test
    public void mostLikedListsTheMostFavouritedFirst() throws Exception {
        // A favourite set from another user id still counts toward most liked.
        call(ApiConfig.SET_FAVOURITE + "yt0002&userid=999");
        MainActivity activity = open(R.id.nav_liked);
        RecyclerView list = shownList(activity);
        List<String> served = served(page(ApiConfig.GET_MOST_LIKED_VIDEOS, 0));
        assertEquals(served, rows(list, R.id.tvTitle));
        assertTrue(served.contains("River Dance Song 2"));
        scrollToTheEndAndPull(activity, ApiConfig.GET_MOST_LIKED_VIDEOS);
    }

    @Test
    public void favouritesListTheUsersFavouritesAndRefresh() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.userId != 0);
        // Two favourites for this user are set before the screen opens, so the first load shows
        // exactly 2.
        call(ApiConfig.SET_FAVOURITE + "yt0005&userid=" + MainActivity.userId);
        call(ApiConfig.SET_FAVOURITE + "yt0007&userid=" + MainActivity.userId);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourite, 0);
        waitFor(() -> shownList(activity).getAdapter().getItemCount() == 2);
        assertEquals(served(ApiConfig.GET_FAVOURITES_VIDEOS + MainActivity.userId), rows(shownList(activity), R.id.tvTitle));

        // Sending SET_FAVOURITE again for yt0005 removes it, so after the pull 1 remains.
        call(ApiConfig.SET_FAVOURITE + "yt0005&userid=" + MainActivity.userId);
        pull(activity.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> shownList(activity).getAdapter().getItemCount() == 1);
        assertEquals(served(ApiConfig.GET_FAVOURITES_VIDEOS + MainActivity.userId), rows(shownList(activity), R.id.tvTitle));
    }

    @Test
    public void theHeartFlipsTheFavourite() {
        RecyclerView list = shownList(open(R.id.nav_recently));
        ImageView heart = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFav);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A tap stores the favourite on the server and the row is rebound with the filled heart,
        // so the view is looked up again.
        heart.performClick();
        waitFor(() -> api.favourites.get(MainActivity.userId).contains("yt0032"));
        heart = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFav);
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // A second tap removes the favourite again.
        heart.performClick();
        waitFor(() -> !api.favourites.get(MainActivity.userId).contains("yt0032"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAndPullingStartsAgain() throws Exception {
        scrollToTheEndAndPull(open(R.id.nav_recently), ApiConfig.GET_RECENT_VIDEOS);
    }

    /**
     * Scrolls to the end page by page: each page is appended below where the list stands; past
     * the last page the server sends no data, and a pull then starts again at the first page.
     */
    private static void scrollToTheEndAndPull(MainActivity activity, String endpoint) throws Exception {
        RecyclerView list = shownList(activity);
        List<String> all = new ArrayList<>();
        // Offsets 0, 10, 20 and 30 collect all 32 entries the endpoint serves.
        for (int offset = 0; offset < 32; offset += 10) {
            all.addAll(served(page(endpoint, offset)));
        }
        for (int shown = 10; shown < 32; shown += 10) {
            // Reaching the last shown row loads the next page: 10 rows become 20, 20 become 30,
            // and 30 become min(40, 32) = 32.
            list.scrollToPosition(shown - 1);
            int loaded = Math.min(shown + 10, 32);
            waitFor(() -> list.getAdapter().getItemCount() == loaded);
            // After each append, the list stays where it was rather than returning to the top.
            assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        }
        assertEquals(all, rows(list, R.id.tvTitle));

        // Reaching row 31 asks for offset 32, which returns no data; waitForRequests lets that
        // answer arrive before the pull.
        list.scrollToPosition(31);
        waitForRequests();
        pull(activity.findViewById(R.id.swipeRefreshLayout));
        // The pull replaces everything with the first page of 10 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(served(page(endpoint, 0)), rows(list, R.id.tvTitle));
    }

    @Test
    public void noNetworkShowsNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start shows the no_internet toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}

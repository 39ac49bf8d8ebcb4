package com.quavevia.videosong.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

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
        waitFor(() -> MainActivity.userId != 0);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(destination, 0);
        waitFor(() -> shownList(activity).getAdapter() != null && shownList(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static String page(String endpoint, int offset) {
        return endpoint + MainActivity.userId + "&limit=10&offset=" + offset;
    }

    @Test
    public void homeListsTheCategoriesWithTheirVideosAndMoreOpensOne() throws Exception {
        MainActivity activity = open(R.id.nav_home);
        RecyclerView categories = shownList(activity);
        assertEquals(List.of("Romantic", "Dance", "Devotional"), rows(categories, R.id.tvName));
        RecyclerView videos = categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerView);
        assertEquals(served(ApiConfig.GET_VIDEOS_OF_CATEGORY + "2&userid=" + MainActivity.userId + "&limit=10&offset=0"), rows(videos, R.id.tvTitle));

        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvMore).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("2", more.getStringExtra("catid"));
        assertEquals("Dance", more.getStringExtra("name"));
    }

    @Test
    public void latestListsTheNewestAndTappingOnePlaysIt() throws Exception {
        MainActivity activity = open(R.id.nav_recently);
        RecyclerView list = shownList(activity);
        assertEquals(served(page(ApiConfig.GET_RECENT_VIDEOS, 0)), rows(list, R.id.tvTitle));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivThumbnail).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("yt0030", play.getStringExtra("videoid"));
        assertEquals("Starlight Devotional Song 30", play.getStringExtra("title"));
        assertEquals("3", play.getStringExtra("categoryid"));
    }

    @Test
    public void popularListsTheMostPlayedFirst() throws Exception {
        call(ApiConfig.SAVE_USER_VIDEO + "1&ytcode=yt0001&package=test");
        RecyclerView list = shownList(open(R.id.nav_popular));
        List<String> served = served(page(ApiConfig.GET_POPULAR_VIDEOS, 0));
        assertEquals(served, rows(list, R.id.tvTitle));
        assertTrue(served.contains("Rain Romantic Song 1"));
    }

    @Test
    public void mostLikedListsTheMostFavouritedFirst() throws Exception {
        call(ApiConfig.SET_FAVOURITE + "yt0002&userid=999");
        RecyclerView list = shownList(open(R.id.nav_liked));
        List<String> served = served(page(ApiConfig.GET_MOST_LIKED_VIDEOS, 0));
        assertEquals(served, rows(list, R.id.tvTitle));
        assertTrue(served.contains("River Dance Song 2"));
    }

    @Test
    public void favouritesListTheUsersFavouritesAndRefresh() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.userId != 0);
        call(ApiConfig.SET_FAVOURITE + "yt0005&userid=" + MainActivity.userId);
        call(ApiConfig.SET_FAVOURITE + "yt0007&userid=" + MainActivity.userId);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourite, 0);
        waitFor(() -> shownList(activity).getAdapter().getItemCount() == 2);
        assertEquals(served(ApiConfig.GET_FAVOURITES_VIDEOS + MainActivity.userId), rows(shownList(activity), R.id.tvTitle));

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
        heart.performClick();
        waitFor(() -> api.favourites.get(MainActivity.userId).contains("yt0030"));
        heart = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivFav);
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        waitFor(() -> !api.favourites.get(MainActivity.userId).contains("yt0030"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAndPullingStartsAgain() throws Exception {
        MainActivity activity = open(R.id.nav_recently);
        RecyclerView list = shownList(activity);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        List<String> two = new ArrayList<>(served(page(ApiConfig.GET_RECENT_VIDEOS, 0)));
        two.addAll(served(page(ApiConfig.GET_RECENT_VIDEOS, 10)));
        assertEquals(two, rows(list, R.id.tvTitle));

        pull(activity.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(served(page(ApiConfig.GET_RECENT_VIDEOS, 0)), rows(list, R.id.tvTitle));
    }

    @Test
    public void noNetworkShowsNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}

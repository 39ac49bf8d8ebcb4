/*
 * Lists the current user's favourite videos. They are reloaded when the view is created, when
 * setUserVisibleHint reports the fragment visible, and on pull-to-refresh. onCreateView picks a
 * one-column list in portrait and a two-column grid otherwise, and fetches only if a visibility
 * hint has not already done so. getFavouriteVideos empties videoArrayList, sets requestInProgress,
 * and parses the "data" array returned for MainActivity.userId. Every outcome clears the flag and
 * the spinner.
 */
package com.quavevia.videosong.ui.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavevia.videosong.R;
import com.quavevia.videosong.adapters.VideoAdapter;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.api.ApiConnection;
import com.quavevia.videosong.api.OnApiResponseListener;
import com.quavevia.videosong.models.Video;
import com.quavevia.videosong.ui.activities.MainActivity;
import com.quavevia.videosong.utils.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * True while a fetch is running; it blocks both refresh swipes and visibility-triggered
     * fetches.
     */
    private boolean requestInProgress = false;
    /**
     * Set when setUserVisibleHint has already started a fetch for an existing view, so
     * onCreateView does not fetch a second time; any other hint resets it.
     */
    private boolean isViewShown = false;
    private VideoAdapter adapter;
    private List<Video> videoArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        videoArrayList = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        adapter = new VideoAdapter(getContext(), videoArrayList);

        // Orientation is read once here: portrait gets a single-column list and any other
        // orientation a grid of 2 columns.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }

        recyclerView.setAdapter(adapter);

        // requireNonNull throws if the fragment has no activity, so the network check never sees
        // null.
        if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            if (!isViewShown)
                getFavouriteVideos();
        } else {
            if (getActivity() != null)
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The else branch handles both no network and a request still running by stopping
                // the spinner at once.
                if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())) && !requestInProgress) {
                    getFavouriteVideos();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Fetches only when the view exists, the fragment is visible and no request is running. A hint
     * that comes before onCreateView finds getView() null, clears isViewShown and leaves the first
     * load to onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getView() != null && isVisibleToUser && !requestInProgress) {
            isViewShown = true;
            getFavouriteVideos();
        } else {
            isViewShown = false;
        }

    }

    /**
     * Sets the flag before clearing, so a hint or swipe arriving during the load is refused.
     */
    private void getFavouriteVideos() {

        requestInProgress = true;
        videoArrayList.clear();
        adapter.notifyDataSetChanged();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String Url = ApiConfig.GET_FAVOURITES_VIDEOS + MainActivity.userId;

                    Log.e("Url", Url);

                    ApiConnection apiConnection = new ApiConnection();
                    apiConnection.connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                Log.e("RESPONSE", response.toString());

                                // Without "data", the list cleared at the start stays empty.
                                if (response.has("data")) {

                                    JSONArray arrayVideo = response.getJSONArray("data");
                                    for (int i = 0; i < arrayVideo.length(); i++) {

                                        JSONObject jsonVideo = arrayVideo.getJSONObject(i);

                                        // Unlike category videos, favourites take their isfav and
                                        // isbookmark values from the server.
                                        Video video = new Video(jsonVideo.getString("video_id"), jsonVideo.getString("name"), jsonVideo.getString("ycode"), jsonVideo.getInt("isfav"), jsonVideo.getString("categoryid"), jsonVideo.getInt("isbookmark"));

                                        videoArrayList.add(video);
                                    }
                                    adapter.notifyDataSetChanged();
                                    swipeRefreshLayout.setRefreshing(false);
                                    requestInProgress = false;
                                }

                                // Also reached after the data branch, so the spinner and flag are
                                // cleared whether or not "data" was present.
                                swipeRefreshLayout.setRefreshing(false);
                                requestInProgress = false;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                swipeRefreshLayout.setRefreshing(false);
                                requestInProgress = false;
                            }

                        }

                        @Override
                        public void onFailed(String response) {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                            requestInProgress = false;

                        }
                    }, null, Url);

                } catch (Exception e) {
                    // Any other exception still clears the spinner and flag, so a later swipe or
                    // visibility change can fetch again.
                    swipeRefreshLayout.setRefreshing(false);
                    requestInProgress = false;
                }
            }
        });
    }
}

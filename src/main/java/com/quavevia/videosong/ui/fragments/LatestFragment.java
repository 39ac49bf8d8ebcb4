/*
 * Shows a paged, pull-to-refresh list of recent videos for the current user in a RecyclerView.
 * onCreateView builds the list, adapter and listeners, then loads the first page if the network
 * check passes. Swipe-to-refresh reloads from offset 0, and the endless scroll listener asks for
 * the next page. Each load runs getLatestVideos on an AsyncTask thread, which requests one page
 * from the API and appends the parsed Video objects to the list given to the adapter. The
 * requestInProgress flag stops refresh and scroll from starting a second load while one is
 * running, and offset records where the next page starts.
 */
package com.quavevia.videosong.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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
import com.quavevia.videosong.utils.EndLessScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends Fragment {

    /**
     * Kept as a field so every request outcome can stop the refresh spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Given to the adapter when it is created; getLatestVideos clears or fills this list and then
     * calls notifyDataSetChanged on the adapter.
     */
    private List<Video> videoArrayList;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;

    /**
     * True from the start of a load until its outcome is handled; refresh and endless scroll start
     * no load while it is set.
     */
    private boolean requestInProgress = false;

    /**
     * Start of the next page. It begins at 0, refresh resets it to 0, and every answer with a data
     * array adds limit: 0, 10, 20 with limit 10.
     */
    private int offset = 0;
    /**
     * Page size sent as the limit parameter, and the step by which offset grows.
     */
    private int limit = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_latest, container, false);

        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange,
                R.color.green,
                R.color.blue,
                R.color.red);

        videoArrayList = new ArrayList<>();
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        adapter = new VideoAdapter(getContext(), videoArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Objects.requireNonNull throws NullPointerException if the fragment has no activity.
        // Otherwise the first page (offset 0) is loaded, or a toast reports that there is no
        // connection.
        if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            getLatestVideos(limit, offset);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again at offset 0 so the answer replaces the list. If the device
                // is offline or a load is already running, no request will stop the spinner, so it
                // is stopped here.
                if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())) && !requestInProgress) {
                    offset = 0;
                    getLatestVideos(limit, offset);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // EndLessScrollListener calls onLoadMore as the list scrolls. Its page and totalItemsCount
        // arguments are ignored; the offset field chooses the page instead.
        EndLessScrollListener endLessScrollListener = new EndLessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Nothing is requested while the list is empty, so paging continues only after a
                // page with items has loaded.
                if (videoArrayList.size() > 0 && !requestInProgress && Const.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    getLatestVideos(limit, offset);
                }
            }
        };

        recyclerView.addOnScrollListener(endLessScrollListener);

        return v;
    }

    /**
     * Loads mLimit videos starting at mOffset. The callbacks capture mOffset, so they see the
     * offset this request was made with even if the offset field changes before the answer
     * arrives.
     */
    private void getLatestVideos(final int mLimit, final int mOffset) {
        // Set before the task starts so refresh and scroll see it at once. It is cleared on an
        // answer, a parse error, a failure or a thrown exception.
        requestInProgress = true;
        // The static AsyncTask.execute runs the Runnable on AsyncTask's default serial executor,
        // so building the URL and connecting happen off the calling thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // The base URL constant is followed directly by MainActivity.userId, then by
                    // limit and offset. With limit 10 and offset 20 the URL ends in
                    // "&limit=10&offset=20".
                    String myUrl = ApiConfig.GET_RECENT_VIDEOS + MainActivity.userId+"&limit=" + mLimit + "&offset=" + mOffset;

                    Log.e("Url", myUrl);

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                Log.e("RESPONSE", response.toString());

                                // An answer without a data key leaves both the list and offset
                                // unchanged, but still ends the request below.
                                if (response.has("data")) {

                                    JSONArray jsonArray = response.getJSONArray("data");
                                    // a first page replaces what was loaded before
                                    if (mOffset == 0) {
                                        videoArrayList.clear();
                                    }
                                    // Each entry needs all six keys. A missing key or a wrong type
                                    // throws JSONException; the entries added so far stay in the
                                    // list and offset does not advance.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        Video video = new Video(object.getString("video_id"),
                                                object.getString("name"),
                                                object.getString("ycode"),
                                                object.getInt("isfav"),
                                                object.getString("categoryid"),
                                                object.getInt("isbookmark"));
                                        videoArrayList.add(video);
                                    }
                                    // A full rebind, because the list may have been both cleared
                                    // and added to.
                                    adapter.notifyDataSetChanged();

                                    // Grows by limit, not by the number of entries received, so a
                                    // page of 3 items still moves offset from 10 to 20.
                                    offset = offset + limit;
                                }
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
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            requestInProgress = false;
                        }
                    }, null, myUrl);

                } catch (Exception e) {
                    // Catches any exception from building the URL or from connect. Clearing the
                    // flag here lets later refreshes and scrolls start new loads.
                    swipeRefreshLayout.setRefreshing(false);
                    requestInProgress = false;
                }
            }
        });

    }
}

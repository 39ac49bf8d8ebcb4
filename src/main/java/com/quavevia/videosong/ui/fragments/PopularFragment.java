/*
 * Shows a paged list of videos from the ApiConfig.GET_POPULAR_VIDEOS endpoint for the current
 * user, with pull-to-refresh and endless scrolling. onCreateView creates the list, adapter, layout
 * manager and both listeners, and starts the first load when the network check passes.
 * getPopularVideos builds a URL from the user id, limit and offset, runs the request on an
 * AsyncTask thread, and on an answer turns each data entry into a Video appended to the shared
 * list. requestInProgress blocks overlapping refresh and scroll loads, and offset moves forward
 * one page per answer.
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

public class PopularFragment extends Fragment {

    /**
     * Held as a field so the callbacks of each load can switch the spinner off.
     */
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * The list handed to the adapter; getPopularVideos replaces or extends its contents and then
     * notifies the adapter.
     */
    private List<Video> videoArrayList;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;

    /**
     * Guards against a second refresh or scroll load while one is pending; every outcome of
     * getPopularVideos clears it.
     */
    private boolean requestInProgress = false;

    /**
     * Where the next page begins. It starts at 0, refresh sets it back to 0, and it rises by limit
     * after each answer that has a data array.
     */
    private int offset = 0;
    /**
     * Number of videos asked for per page, and the step added to offset.
     */
    private int limit = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_popular, container, false);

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

        // requireNonNull throws NullPointerException when no activity is attached; otherwise the
        // first page is requested, or the user is told there is no internet.
        if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            getPopularVideos(limit, offset);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from offset 0 so the list is replaced. The else branch turns
                // the spinner off itself, because no load was started that would do so.
                if (Const.isNetworkAvailable(Objects.requireNonNull(getActivity())) && !requestInProgress) {
                    offset = 0;
                    getPopularVideos(limit, offset);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // The listener calls onLoadMore while scrolling. The page number it passes is ignored in
        // favour of the offset field.
        EndLessScrollListener endLessScrollListener = new EndLessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Pages after the first are asked for only when the list already holds items and
                // no load is running.
                if (videoArrayList.size() > 0 && !requestInProgress && Const.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    getPopularVideos(limit, offset);
                }
            }
        };

        recyclerView.addOnScrollListener(endLessScrollListener);

        return v;
    }


    /**
     * Requests mLimit videos from mOffset. Setting the flag before the task starts blocks scroll
     * and refresh immediately. The callbacks use the captured mOffset to decide whether this
     * answer is a first page.
     */
    private void getPopularVideos(final int mLimit, final int mOffset) {
        requestInProgress = true;
        // The static AsyncTask.execute runs the work on AsyncTask's default serial executor, not
        // on the calling thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // The endpoint constant, then MainActivity.userId, then the query tail: for
                    // the second page with limit 10 it ends "&limit=10&offset=10".
                    String myUrl = ApiConfig.GET_POPULAR_VIDEOS + MainActivity.userId+"&limit=" + mLimit + "&offset=" + mOffset;


                    Log.e("Url", myUrl);

                    // Success hands over a JSONObject and failure a string; both paths finish by
                    // resetting the flag and the spinner.
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                Log.e("RESPONSE", response.toString());

                                // An answer lacking data adds nothing and leaves offset alone; the
                                // request still ends below.
                                if (response.has("data")) {

                                    JSONArray jsonArray = response.getJSONArray("data");
                                    // a first page replaces what was loaded before
                                    if (mOffset == 0) {
                                        videoArrayList.clear();
                                    }
                                    // Any entry without one of the six expected keys, or with a
                                    // wrong type, throws JSONException. Entries parsed before it
                                    // remain, while notify and the offset step are skipped.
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
                                    // The whole data set is redrawn because the list may have been
                                    // cleared and refilled.
                                    adapter.notifyDataSetChanged();

                                    // Steps by limit whatever the count received: a final page of
                                    // 4 items still takes offset from 30 to 40.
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
                                // Here makeText takes the string resource id directly.
                                Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            requestInProgress = false;
                        }
                    }, null, myUrl);

                } catch (Exception e) {
                    // Any exception while building the URL or connecting ends here; resetting the
                    // flag keeps later refreshes and page loads possible.
                    swipeRefreshLayout.setRefreshing(false);
                    requestInProgress = false;
                }
            }
        });

    }
}

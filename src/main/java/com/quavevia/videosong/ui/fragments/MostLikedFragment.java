/*
 * Shows a paged, pull-to-refresh list of videos from the ApiConfig.GET_MOST_LIKED_VIDEOS endpoint
 * for the current user. onCreateView sets up the RecyclerView and adapter over one shared list,
 * then loads the first page. It also wires swipe-to-refresh to reload from offset 0 and an endless
 * scroll listener to request further pages. getLatestVideos does each load on an AsyncTask thread
 * and merges the parsed Video objects into the list. The requestInProgress flag and the offset
 * field are shared by the listeners and the callbacks: the flag holds back new loads, and offset
 * tracks the next page.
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

public class MostLikedFragment extends Fragment {


    /**
     * A field so the load callbacks can end the spinner whatever the outcome.
     */
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Passed to the adapter at creation; the load callbacks clear it or add to it and then notify
     * the adapter.
     */
    private List<Video> videoArrayList;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;

    /**
     * Set when a load starts and cleared on every outcome; refresh and endless scroll check it
     * before starting another load.
     */
    private boolean requestInProgress = false;

    /**
     * Offset of the next page to request. It is 0 at first and after each refresh, and each answer
     * carrying a data array adds limit to it (0, 10, 20, ...).
     */
    private int offset = 0;
    /**
     * Sent as the limit parameter of each request, and also the amount offset grows per answer.
     */
    private int limit = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_most_liked, container, false);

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

        // requireNonNull throws if the fragment is detached. With a connection, the first page at
        // offset 0 is requested; without one, a no-internet toast is shown and the list stays
        // empty.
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
                // Resetting offset to 0 makes the answer clear the list before filling it. When
                // offline or busy, the spinner is turned off directly, since no request will turn
                // it off.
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

        // The page and totalItemsCount arguments passed by EndLessScrollListener are not used; the
        // next page comes from the offset field.
        EndLessScrollListener endLessScrollListener = new EndLessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // With an empty list no further page is asked for, so scrolling cannot page past a
                // first load that brought nothing.
                if (videoArrayList.size() > 0 && !requestInProgress && Const.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    getLatestVideos(limit, offset);
                }
            }
        };

        recyclerView.addOnScrollListener(endLessScrollListener);

        return v;
    }

    /**
     * Fetches one page of mLimit videos at mOffset. The flag is set before the task starts so that
     * refresh and scroll see it at once. mOffset is captured by the callbacks, so the first-page
     * check uses this request's offset, not the current field value.
     */
    private void getLatestVideos(final int mLimit, final int mOffset) {
        requestInProgress = true;
        // AsyncTask.execute queues the Runnable on the shared default executor, which runs tasks
        // one after another off the caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // The endpoint constant is followed by MainActivity.userId with no separator
                    // added, then "&limit=10&offset=0" for the first page.
                    String myUrl = ApiConfig.GET_MOST_LIKED_VIDEOS + MainActivity.userId+"&limit=" + mLimit + "&offset=" + mOffset;

                    Log.e("Url", myUrl);

                    // ApiConnection calls onSuccess with a JSONObject or onFailed with a string.
                    // Both paths end by clearing requestInProgress and the spinner.
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                Log.e("RESPONSE", response.toString());

                                // Without a data key nothing is added and offset stays where it
                                // was; the flag and spinner are still reset below.
                                if (response.has("data")) {

                                    JSONArray jsonArray = response.getJSONArray("data");
                                    // a first page replaces what was loaded before
                                    if (mOffset == 0) {
                                        videoArrayList.clear();
                                    }
                                    // Each entry must supply video_id, name, ycode, isfav,
                                    // categoryid and isbookmark with matching types. Otherwise
                                    // JSONException skips the notify and the offset update, though
                                    // earlier entries remain in the list.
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
                                    // Redraws the whole list, since a first page may have removed
                                    // old items as well as adding new ones.
                                    adapter.notifyDataSetChanged();

                                    // Always adds limit, not jsonArray.length(): 7 returned items
                                    // still move offset from 20 to 30.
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
                    // Reached if building the URL or calling connect throws; clearing the flag
                    // keeps refresh and paging usable afterwards.
                    swipeRefreshLayout.setRefreshing(false);
                    requestInProgress = false;
                }
            }
        });

    }
}

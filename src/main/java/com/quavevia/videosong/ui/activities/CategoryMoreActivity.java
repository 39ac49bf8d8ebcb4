/*
 * Shows one category's videos in a vertical list and fetches them from the server in pages of
 * limit rows. onCreate reads the category id and name from the intent and gives the adapter the
 * same list that responses fill. It starts the first fetch and registers a scroll listener whose
 * onLoadMore asks for the next page. getVideos runs the request through AsyncTask's background
 * executor, appends the parsed rows, advances offset and clears requestInProgress. The flag and
 * offset are the state shared between the scroll callback and the response callbacks.
 */
package com.quavevia.videosong.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Wave;
import com.quavevia.videosong.R;
import com.quavevia.videosong.adapters.VideoAdapter;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.api.ApiConnection;
import com.quavevia.videosong.api.OnApiResponseListener;
import com.quavevia.videosong.models.Video;
import com.quavevia.videosong.utils.Const;
import com.quavevia.videosong.utils.EndLessScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryMoreActivity extends AppCompatActivity {

    String categoryId, categoryName;

    RecyclerView recyclerView;
    ProgressBar avLoadingIndicatorView;
    VideoAdapter adapter;
    private List<Video> videoArrayList;
    /**
     * Stops page requests from overlapping. It is set when a fetch starts and cleared in the
     * success, parse-error and failure callbacks.
     */
    private boolean requestInProgress = false;
    /**
     * Index of the first row to ask for. After each successful page with data it grows by limit:
     * 0, then 10, then 20.
     */
    private int offset = 0;
    private int limit = 10 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_more);

        avLoadingIndicatorView = findViewById(R.id.loader);
        Wave wave = new Wave();
        avLoadingIndicatorView.setIndeterminateDrawable(wave);
        // Raises the loader above its sibling views so the list does not cover it while loading.
        avLoadingIndicatorView.bringToFront();

        categoryId = getIntent().getStringExtra("catid");
        categoryName = getIntent().getStringExtra("name");
        // Throws NullPointerException if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(categoryName);
        videoArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // The adapter holds this same list object, so rows added in getVideos appear once
        // notifyDataSetChanged is called.
        adapter = new VideoAdapter(this, videoArrayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        EndLessScrollListener endLessScrollListener = new EndLessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // No paging happens until the first page has put at least one video in the list.
                // An empty category or a failed first load therefore never triggers requests from
                // scrolling.
                if (videoArrayList.size() > 0) {
                    if (!requestInProgress && Const.isNetworkAvailable(CategoryMoreActivity.this)) {
                        // Offset only moves after a successful response that contains data, so a
                        // page that failed is requested again on a later scroll.
                        getVideos(limit, offset);
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(endLessScrollListener);


        if (Const.isNetworkAvailable(this)) {
            getVideos(limit, offset);
        } else {
            // Without a network connection only a toast is shown; no request is made or scheduled
            // here.
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    void getVideos(int mLimit, int mOffset) {
        // Set before the task is queued, so a scroll event that arrives while it waits cannot
        // start a second request.
        requestInProgress = true;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Example: with categoryId 5, limit 10 and offset 20, the URL ends in catid=5,
                    // then the user id, then limit=10 and offset=20.
                    String url = ApiConfig.GET_VIDEOS_OF_CATEGORY + categoryId + "&userid=" + MainActivity.userId + "&limit=" + mLimit +"&offset="+mOffset;
                    Log.e("Url",url);
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                Log.e("RESPONSE", response.toString());
                                // A response with no data key leaves the list and offset
                                // unchanged, but still clears the flag and hides the loader.
                                if (response.has("data")) {



                                    JSONArray array = response.getJSONArray("data");
                                    // Each element needs all six keys, and isfav and isbookmark
                                    // must be integers. Otherwise a JSONException ends the loop
                                    // and skips the notify and the offset update, while rows
                                    // already added stay in the list.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        Video video =
                                                new Video(
                                                        jsonObject.getString("video_id"),
                                                        jsonObject.getString("name"),
                                                        jsonObject.getString("ycode"),
                                                        jsonObject.getInt("isfav"),
                                                        jsonObject.getString("categoryid"),
                                                        jsonObject.getInt("isbookmark"));

                                        videoArrayList.add(video);

                                    }

                                    adapter.notifyDataSetChanged();
                                    // Offset grows by limit, not by the number of rows returned. A
                                    // short page of 3 rows still moves it from 20 to 30.
                                    offset = offset + limit;
                                }
                                requestInProgress = false;
                                avLoadingIndicatorView.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                requestInProgress = false;
                                avLoadingIndicatorView.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onFailed(String error) {
                            // Offset is left as it was, so the same page is requested on the next
                            // onLoadMore.
                            requestInProgress = false;
                            avLoadingIndicatorView.setVisibility(View.GONE);
                        }

                    }, null, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

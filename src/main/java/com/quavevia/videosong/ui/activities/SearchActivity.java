/*
 * Shows a search box in the toolbar and lists matching videos from the server. Pressing the
 * keyboard's search action clears the current results and sends the typed text, together with
 * MainActivity's static user id. The response rebuilds the shared list in place, and the adapter,
 * which holds that same list, is told to redraw. Request failures only hide the loader.
 */
package com.quavevia.videosong.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Wave;
import com.quavevia.videosong.R;
import com.quavevia.videosong.adapters.VideoAdapter;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.api.ApiConnection;
import com.quavevia.videosong.api.OnApiResponseListener;
import com.quavevia.videosong.models.Video;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    /**
     * The same list instance is handed to the adapter, so it is always cleared and filled in
     * place, never replaced.
     */
    private List<Video> videoArrayList;
    VideoAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar avLoadingIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // These flags let the layout draw under the status and navigation bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        avLoadingIndicatorView = findViewById(R.id.loader);
        // A wave animation replaces the default spinner, and bringToFront keeps it drawn above the
        // list when it is visible.
        Wave wave = new Wave();
        avLoadingIndicatorView.setIndeterminateDrawable(wave);
        avLoadingIndicatorView.bringToFront();
        avLoadingIndicatorView.setVisibility(View.INVISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final EditText etSearch = toolbar.findViewById(R.id.etSearch);
        ImageView ivBack = toolbar.findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        adapter = new VideoAdapter(SearchActivity.this, videoArrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a request; returning false for other actions
                // leaves them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getSearchVideos(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears the current results at once so stale rows disappear, then queries on a background
     * thread. An empty search string is still sent.
     */
    void getSearchVideos(String Search) {

        videoArrayList.clear();
        adapter.notifyDataSetChanged();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // The search text is URL-encoded; for example, love song becomes love+song in
                    // the query.
                    String getAllVideosUrl = ApiConfig.GET_SEARCH_VIDEOS + MainActivity.userId
                            + "&search=" + URLEncoder.encode(Search, "UTF-8");

                    Log.e("Url", getAllVideosUrl);
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // A false status leaves the list empty from the clear at the start
                                // of this method, with no message shown.
                                if (response.getBoolean("status")) {
                                    JSONArray searchVideosArray = response.getJSONArray("data");
                                    // Cleared again so rows from any earlier request that finished
                                    // in the meantime are not kept alongside these results.
                                    videoArrayList.clear();
                                    // An empty data array shows the not-found toast and leaves the
                                    // list empty.
                                    if (searchVideosArray.length()==0){
                                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_not_found), Toast.LENGTH_SHORT).show();
                                    }
                                    for (int j = 0; j < searchVideosArray.length(); j++) {
                                        // Every field must be present: one missing key throws
                                        // JSONException and ends the loop, leaving the entries
                                        // added so far in the list without a redraw.
                                        JSONObject videoObj = searchVideosArray.getJSONObject(j);
                                        Video video = new Video(
                                                videoObj.getString("video_id"),
                                                videoObj.getString("name"),
                                                videoObj.getString("ycode"),
                                                videoObj.getInt("isfav"),
                                                videoObj.getString("categoryid"),
                                                videoObj.getInt("isbookmark")
                                        );
                                        videoArrayList.add(video);
                                    }
                                    // A single redraw after the loop covers every added row.
                                    adapter.notifyDataSetChanged();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    avLoadingIndicatorView.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                avLoadingIndicatorView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            avLoadingIndicatorView.setVisibility(View.GONE);
                        }
                    }, null, getAllVideosUrl);
                } catch (Exception e) {
                    avLoadingIndicatorView.setVisibility(View.GONE);
                }
            }
        });
    }

}

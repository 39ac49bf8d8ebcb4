/*
 * Shows a list of categories, each holding the videos fetched with it, and reloads it on
 * pull-to-refresh. onCreateView wires the adapter to categoryList and calls getCategories when the
 * network is available. getCategories empties the list, marks a request as running, and parses the
 * server's "data" array into Category objects with their Video lists. requestInProgress stops a
 * swipe from starting a second request while one runs, and every outcome clears it together with
 * the refresh spinner.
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
import com.quavevia.videosong.adapters.CategoryAdapter;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.api.ApiConnection;
import com.quavevia.videosong.api.OnApiResponseListener;
import com.quavevia.videosong.models.Category;
import com.quavevia.videosong.models.Video;
import com.quavevia.videosong.utils.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    private CategoryAdapter adapter;
    private ArrayList<Category> categoryList;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Set when getCategories starts and cleared on success, parse error, failure or exception;
     * refresh swipes are refused while it is true.
     */
    private boolean requestInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        categoryList = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // The fetch fills categoryList and then calls notifyDataSetChanged on this adapter.
        adapter = new CategoryAdapter(categoryList, getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The first load needs a network; otherwise only a toast shows, and the list stays empty
        // until a refresh succeeds.
        if (Const.isNetworkAvailable(requireActivity())) {
            getCategories();
        } else {
            if (getActivity() != null)
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The else branch covers both no network and a request already running; either way
                // the spinner is stopped so it does not stay on.
                if (Const.isNetworkAvailable(requireActivity()) && !requestInProgress) {
                    getCategories();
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
     * Clears the list and redraws first, so old categories disappear while the new ones load.
     */
    private void getCategories() {
        categoryList.clear();
        adapter.notifyDataSetChanged();
        requestInProgress = true;
        // Runs the request off the main thread through AsyncTask's default executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String Url = ApiConfig.GET_CATEGORY_VIDEOS;
                    Log.e("Url", Url);

                    ApiConnection apiConnection = new ApiConnection();
                    apiConnection.connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                if (response.has("data")) {

                                    JSONArray arrayCategory = response.getJSONArray("data");
                                    for (int i = 0; i < arrayCategory.length(); i++) {

                                        JSONObject jsonCategory = arrayCategory.getJSONObject(i);

                                        // A new list for each category, so categories never share
                                        // video entries; the clear() on the empty list changes
                                        // nothing.
                                        ArrayList<Video> videoList = new ArrayList<>();
                                        videoList.clear();
                                        JSONArray videoArray = jsonCategory.getJSONArray("videos_list");

                                        for (int j = 0; j < videoArray.length(); j++) {
                                            JSONObject jsonVideo = videoArray.getJSONObject(j);

                                            // Videos inside a category carry no favourite or
                                            // bookmark state here, so both flags are passed as 0.
                                            Video video = new Video(jsonVideo.getString("video_id"), jsonVideo.getString("name"), jsonVideo.getString("ycode"), 0, jsonVideo.getString("categoryid"), 0);
                                            videoList.add(video);
                                        }
                                        Category category = new Category(jsonCategory.getString("id"), jsonCategory.getString("name"), videoList);
                                        categoryList.add(category);
                                    }
                                }
                                // Notifies even when "data" is missing, which shows the empty list
                                // left by the earlier clear.
                                adapter.notifyDataSetChanged();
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
                                Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            requestInProgress = false;
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }, null, Url);

                } catch (Exception e) {
                    // Any other exception while building or sending the request still clears the
                    // flag and the spinner, so the user can swipe again.
                    requestInProgress = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

}

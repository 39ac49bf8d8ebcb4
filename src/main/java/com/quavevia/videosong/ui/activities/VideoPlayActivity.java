/*
 * Plays one YouTube video, chosen by the extras the activity was started with, in a
 * YouTubePlayerView, and lists suggested videos from the same category beneath it. onCreate starts
 * player initialization and the suggestion request side by side. onInitializationSuccess stores
 * the player in mPlayer and loads VideoId. From then on, list taps and the end-of-video listener
 * both load the next code into mPlayer. CurrentVideo holds the index of the next suggestion to
 * auto-play, and AutoPlay gates that chain. The opening video is also reported to the server once
 * through saveUserVideo.
 */
package com.quavevia.videosong.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.quavevia.videosong.R;
import com.quavevia.videosong.adapters.VideoPlayAdapter;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.api.ApiConnection;
import com.quavevia.videosong.api.OnApiResponseListener;
import com.quavevia.videosong.models.Video;
import com.quavevia.videosong.utils.Const;
import com.quavevia.videosong.utils.OnItemClickListenerVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {


    /**
     * Request code passed to the recovery dialog; onActivityResult retries initialization only
     * when a result comes back with this code.
     */
    private static final int RECOVERY_REQUEST = 11;
    private YouTubePlayerView youTubeView;
    ProgressBar avLoadingIndicatorView;
    /**
     * Null until onInitializationSuccess. The item click handler catches any exception from
     * calling it earlier, and onDestroy checks it before release.
     */
    private YouTubePlayer mPlayer;
    /**
     * YouTube code of the video shown; it starts from the "videoid" extra and is replaced on every
     * list tap.
     */
    String VideoId;
    String Title, CategoryId;
    TextView tvTitle;
    private List<Video> videoArrayList;

    VideoPlayAdapter adapter;
    FrameLayout frameLayout;
    LinearLayout linearLayout;

    /**
     * Index into videoArrayList of the suggestion to play next, not of the one playing. It starts
     * at 0, so the first suggestion follows the opening video; a tap on item 3 sets it to 4.
     */
    int CurrentVideo = 0;

    private boolean isLoadingBg = false;
    ImageView ivAutoPlay;
    /**
     * 1 means auto-play on and 0 off. It starts on, is toggled by ivAutoPlay, and is read by the
     * end and error listeners.
     */
    int AutoPlay = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // With no extras, VideoId, Title and CategoryId stay null and are passed on as they are to
        // the player, the title view and the request URLs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            VideoId = extras.getString("videoid");
            Title = extras.getString("title");
            CategoryId = extras.getString("categoryid");
        }

        //Init Loading
        avLoadingIndicatorView = findViewById(R.id.loader);
        // The Wave drawable replaces the default indeterminate spinner; the loader stays visible
        // and on top until the player reports it is ready or done buffering.
        Wave wave = new Wave();
        avLoadingIndicatorView.setIndeterminateDrawable(wave);

        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        avLoadingIndicatorView.bringToFront();

        //Youtube Initilize
        youTubeView = findViewById(R.id.youtube_view);
        // Without an API key the player is never initialized, so mPlayer stays null and only the
        // suggestion list works.
        if (!TextUtils.isEmpty(Const.YoutubeApiKey)) {
            youTubeView.initialize(Const.YoutubeApiKey, VideoPlayActivity.this);
        } else {
            Toast.makeText(this, getString(R.string.youtube_api_get_issue), Toast.LENGTH_LONG).show();
        }


        videoArrayList = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Clears videoArrayList and starts the background fetch; the adapter built below is given
        // the same list, and the fetch notifies it once the results are added.
        getSuggestedVideos();

        ivAutoPlay = findViewById(R.id.ivAutoPlay);
        ivAutoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between the two states and swaps the icon to match; the listeners read
                // AutoPlay again on every end or error, so the change applies to the next video.
                if (AutoPlay == 1) {
                    AutoPlay = 0;
                    ivAutoPlay.setImageResource(R.drawable.auto_play_off);
                } else {
                    AutoPlay = 1;
                    ivAutoPlay.setImageResource(R.drawable.auto_play_on);
                }
            }
        });

        frameLayout = findViewById(R.id.framelayout);
        linearLayout = findViewById(R.id.linearLayout);

        tvTitle = findViewById(R.id.tvTitle);
        // setSelected(true) is what starts a marquee scroll, if the layout enables one for this
        // TextView.
        tvTitle.setSelected(true);

        frameLayout.setVisibility(View.VISIBLE);
        tvTitle.setText(Title);

        adapter = new VideoPlayAdapter(VideoPlayActivity.this, videoArrayList, new OnItemClickListenerVideo() {
            @Override
            public void onItemClick(Video video) {

                // indexOf gives the tapped position, so adding 1 makes auto-play continue with the
                // item after it; an item not found gives -1, which resets the index to 0.
                VideoId = video.getyCode();
                CurrentVideo = videoArrayList.indexOf(video) + 1;
                // Before initialization succeeds mPlayer is null; the catch absorbs the resulting
                // exception, and only the title changes.
                try {
                    mPlayer.loadVideo(VideoId);
                    mPlayer.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvTitle.setText(video.getName());

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Reports only the opening video; videos reached by taps or auto-play are not sent.
        saveUserVideo(VideoId);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Landscape hides the title and stretches both the frame and the player to fill the screen;
     * portrait shows the title again and restores wrap-content height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tvTitle.setVisibility(View.GONE);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            youTubeView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tvTitle.setVisibility(View.VISIBLE);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            youTubeView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * wasRestored is true when the player brought back its own state, so the video is loaded only
     * on a fresh start; the listeners are attached in both cases.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        mPlayer = player;
        youTubeView.setVisibility(View.VISIBLE);
        avLoadingIndicatorView.setVisibility(View.INVISIBLE);

        if (!wasRestored) {
            mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            try {
                player.loadVideo(VideoId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPlayer.setPlayerStateChangeListener(mPlayerStateChangeListener);
        mPlayer.setPlaybackEventListener(mPlaybackEventListener);
    }

    /**
     * Recoverable errors show a system dialog whose result comes back through onActivityResult
     * with RECOVERY_REQUEST; any other error is only shown as a toast.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, errorReason.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drives the loader overlay: it is hidden once playback starts, with the player brought to the
     * front, and it follows the buffering flag in between.
     */
    YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            avLoadingIndicatorView.setVisibility(View.INVISIBLE);
            youTubeView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);
            youTubeView.bringToFront();
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onBuffering(boolean b) {
            avLoadingIndicatorView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
            avLoadingIndicatorView.bringToFront();
        }

        @Override
        public void onSeekTo(int i) {
        }
    };

    YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String s) {
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
            if (isLoadingBg) {
                isLoadingBg = false;
            }
        }

        // Auto-play chain: loads the suggestion at CurrentVideo and advances the index, stopping
        // once it reaches the list size. With 3 suggestions and CurrentVideo 2, item 2 is loaded
        // and the index becomes 3, so the next end does nothing.
        @Override
        public void onVideoEnded() {
            if (AutoPlay == 1 && CurrentVideo < videoArrayList.size()) {

                Video video = videoArrayList.get(CurrentVideo);

                try {
                    mPlayer.loadVideo(video.getyCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Advanced even if loadVideo threw, so a failing entry is skipped rather than
                // retried.
                CurrentVideo = CurrentVideo + 1;
            }
        }

        // On a playback error with auto-play on, skips to the next suggestion, but only when more
        // than one suggestion exists.
        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            if (AutoPlay == 1) {

                if (videoArrayList.size() > 1 && CurrentVideo < videoArrayList.size()) {

                    Video video = videoArrayList.get(CurrentVideo);

                    try {
                        mPlayer.loadVideo(video.getyCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CurrentVideo = CurrentVideo + 1;
                }

            }
        }
    };


    /**
     * The player view itself serves as the Provider that the recovery retry initializes again.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Retries for any result code on this request, including a dismissed dialog.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(Const.YoutubeApiKey, this);
        }

    }

    /**
     * Fills videoArrayList from the "data" array of the suggestions response for
     * MainActivity.userId and CategoryId. A response without "data" leaves the list empty and the
     * adapter untouched.
     */
    void getSuggestedVideos() {
        videoArrayList.clear();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String Url = ApiConfig.GET_SUGGESTED_VIDEOS + MainActivity.userId + "&categoryid=" + CategoryId;

                    ApiConnection apiConnection = new ApiConnection();
                    apiConnection.connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {

                                if (response.has("data")) {

                                    JSONArray arrayVideo = response.getJSONArray("data");
                                    for (int i = 0; i < arrayVideo.length(); i++) {

                                        JSONObject jsonVideo = arrayVideo.getJSONObject(i);

                                        // getString and getInt throw JSONException for a missing
                                        // key, which ends the loop at that entry.
                                        Video video = new Video(jsonVideo.getString("video_id"),jsonVideo.getString("name"),jsonVideo.getString("ycode"),jsonVideo.getInt("isfav"),jsonVideo.getString("categoryid"),jsonVideo.getInt("isbookmark"));

                                        videoArrayList.add(video);

                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        @Override
                        public void onFailed(String response) {
                            Toast.makeText(VideoPlayActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }, null, Url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fire-and-forget: both callbacks ignore the response, so a failed report has no visible
     * effect.
     */
    private void saveUserVideo(String yCode) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String Url = ApiConfig.SAVE_USER_VIDEO + MainActivity.userId + "&ytcode=" + yCode + "&package=" + getPackageName();

                    ApiConnection apiConnection = new ApiConnection();
                    apiConnection.connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onFailed(String response) {
                        }
                    }, null, Url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases the player before the base class tears down the activity.
     */
    @Override
    protected void onDestroy() {

        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Calls finish() directly in place of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}

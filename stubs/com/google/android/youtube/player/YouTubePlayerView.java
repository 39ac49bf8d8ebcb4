// Stand-in for the YouTube Android Player API (a renderer no registry here serves): an empty view
// whose player keeps the id of the video it was last told to load and tells the listeners that it
// loads and starts, as a player does. It shows no video; a video's end is reported by the host.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Player player = new Player();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    /** The id of the video the player was last told to load. */
    public String getVideoId() {
        return player.videoId;
    }

    private static class Player implements YouTubePlayer {
        String videoId;
        PlayerStateChangeListener stateListener;
        PlaybackEventListener playbackListener;

        @Override
        public void loadVideo(String id) {
            videoId = id;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(id);
                stateListener.onVideoStarted();
            }
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public void play() {
        }

        @Override
        public void release() {
            videoId = null;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}

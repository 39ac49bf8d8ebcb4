// Stand-in for the YouTube Android Player API (a renderer no registry here serves): the base
// activity that hosts a YouTubePlayerView. It plays nothing.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

/*
 * Callback that hands the tapped Video to whatever handles a video row click.
 */
package com.quavevia.videosong.utils;

import com.quavevia.videosong.models.Video;

public interface OnItemClickListenerVideo {

    void onItemClick(Video video);
}

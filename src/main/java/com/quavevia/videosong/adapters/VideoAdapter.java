/*
 * Shows a list of Video items as item_video rows with a title, a favourite icon and a remote
 * thumbnail. Tapping the heart flips the item's isFav flag in memory, redraws that row and sends a
 * request to the server on a background thread. Tapping the thumbnail opens VideoPlayActivity for
 * that item. Every handler looks the item up again in videoList by adapter position, and all of
 * them overwrite the one shared video field.
 */
package com.quavevia.videosong.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavevia.videosong.R;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.api.ApiConnection;
import com.quavevia.videosong.api.OnApiResponseListener;
import com.quavevia.videosong.models.Video;
import com.quavevia.videosong.ui.activities.MainActivity;
import com.quavevia.videosong.ui.activities.VideoPlayActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * Held by reference and never copied, so getItemCount and every lookup see the caller's list
     * as it is now.
     */
    private List<Video> videoList;
    private Context context;
    /**
     * Scratch field that each bind and each click overwrites; it holds whichever item was touched
     * last, not the item of any particular row.
     */
    private Video video;

    public VideoAdapter(Context context, List<Video> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        video = videoList.get(position);

        holder.tvTitle.setText(video.getName());

        // Only 0 counts as not favourite and gets the outlined heart; any other value shows the
        // filled heart.
        if(video.getIsFav() == 0)
            holder.ivFav.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        else
            holder.ivFav.setImageResource(R.drawable.ic_favorite_black_24dp);

        // The thumbnail address is built from the item's yCode; a code "abc" gives
        // ".../vi/abc/sddefault.jpg".
        String url = "http://i.ytimg.com/vi/" + video.getyCode() + "/sddefault.jpg";

        Picasso.get().load(url).placeholder(R.drawable.thumbnail_background).into(holder.ivThumbnail);

    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        private ImageView ivThumbnail;
        private ImageView ivFav;

        ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);

            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            ivFav = itemView.findViewById(R.id.ivFav);

            ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read when the click happens, not when the row was bound, so
                    // a row that has moved still maps to its current item.
                    video = videoList.get(getAdapterPosition());

                    if(video.getIsFav() == 0)
                        video.setIsFav(1);
                    else
                        video.setIsFav(0);

                    setFavourite(video.getyCode());
                    // Rebinding this row makes onBindViewHolder pick the icon from the flag just
                    // flipped, so the icon changes before the server answers.
                    notifyItemChanged(getAdapterPosition());
                }
            });

            ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    video = videoList.get(getAdapterPosition());

                    // Sends the item's code, name and category as extras under the keys "videoid",
                    // "title" and "categoryid".
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("videoid", video.getyCode());
                    intent.putExtra("title", video.getName());
                    intent.putExtra("categoryid", video.getCategoryId());
                    context.startActivity(intent);

                }
            });

        }

    }

    /**
     * Runs the request off the main thread, and the URL carries only the code and user id, not the
     * new isFav value. With ycode "abc" and userId 7, the URL is SET_FAVOURITE followed by
     * "abc&userid=7". A success response is ignored, a failure shows a short toast, and any thrown
     * exception is only printed.
     */
    private void setFavourite(final String ycode) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = ApiConfig.SET_FAVOURITE + ycode + "&userid=" + MainActivity.userId;


                    Log.e("Url", url);

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onFailed(String error) {
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }, null, url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}

/*
 * Shows a list of Video items as item_vido_play rows with a title, a favourite icon and a
 * thumbnail. Tapping the card hands the Video to the OnItemClickListenerVideo given at
 * construction instead of starting an activity, so the host decides what happens next. The heart
 * toggles isFav in memory, redraws the row and sends the code and user id to the favourite
 * endpoint on a background thread. Handlers look the item up again by adapter position and share
 * the single video field with the bind step.
 */
package com.quavevia.videosong.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavevia.videosong.R;
import com.quavevia.videosong.api.ApiConfig;
import com.quavevia.videosong.api.ApiConnection;
import com.quavevia.videosong.api.OnApiResponseListener;
import com.quavevia.videosong.models.Video;
import com.quavevia.videosong.ui.activities.MainActivity;
import com.quavevia.videosong.utils.OnItemClickListenerVideo;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class VideoPlayAdapter extends RecyclerView.Adapter<VideoPlayAdapter.ViewHolder> {

    private List<Video> videoList;
    private Context context;
    private Video video;
    /**
     * Holds the thumbnail address only while onBindViewHolder runs; the rest of the time it is an
     * empty string.
     */
    public String url;
    /**
     * Receives the Video of a tapped card; it is final, so it is fixed for the adapter's life.
     */
    private final OnItemClickListenerVideo itemClickListenerVideo;

    public VideoPlayAdapter(Context context, List<Video> videoList, OnItemClickListenerVideo itemClickListenerVideo) {
        this.context = context;
        this.videoList = videoList;
        this.itemClickListenerVideo = itemClickListenerVideo;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vido_play, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The bind step and both click handlers overwrite this shared field.
        video = videoList.get(position);

        holder.tvTitle.setText(video.getName());

        // An isFav of 0 shows the outlined heart; any other value shows the filled one.
        if (video.getIsFav() == 0)
            holder.ivFav.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        else
            holder.ivFav.setImageResource(R.drawable.ic_favorite_black_24dp);


        url = "http://i.ytimg.com/vi/" + video.getyCode() + "/sddefault.jpg";

        Picasso.get().load(url).placeholder(R.drawable.thumbnail_background).into(holder.ivThumbnail);
        // Clearing the field does not affect the image request, because load already received the
        // string and Java strings are immutable.
        url = "";
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        private ImageView ivThumbnail;
        private ImageView ivFav;
        /**
         * The card is the tap target that hands the item to the host listener.
         */
        CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);

            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            cardView = itemView.findViewById(R.id.cardView);
            ivFav = itemView.findViewById(R.id.ivFav);

            ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is taken at click time, so the handler uses the item now in
                    // that row.
                    video = videoList.get(getAdapterPosition());

                    if (video.getIsFav() == 0)
                        video.setIsFav(1);
                    else
                        video.setIsFav(0);

                    setFavourite(video.getyCode());
                    // Redraws only this row, so its heart matches the flag just flipped, without
                    // waiting for the server.
                    notifyItemChanged(getAdapterPosition());
                }
            });


            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    video = videoList.get(getAdapterPosition());

                    // The listener gets the Video object itself from the list, so any change it
                    // makes to that object is seen by later binds.
                    itemClickListenerVideo.onItemClick(video);
                }
            });

        }
    }

    /**
     * Same request as the favourite call elsewhere in the app: with ycode "abc" and userId 7, the
     * URL is SET_FAVOURITE followed by "abc&userid=7". A success response is ignored, a failure
     * shows a short toast, and any thrown exception is printed.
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
                            Toast.makeText(context, "Oops something went wrong..", Toast.LENGTH_SHORT).show();
                        }
                    }, null, url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same shape as setFavourite but uses the SET_BOOKMARK prefix, so ycode "abc" and userId 7
     * give SET_BOOKMARK followed by "abc&userid=7". Only a failure is reported, as a toast.
     */
    private void setBookmark(final String ycode) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = ApiConfig.SET_BOOKMARK + ycode + "&userid=" + MainActivity.userId;


                    Log.e("Url", url);

                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onFailed(String error) {
                            Toast.makeText(context, "Oops something went wrong..", Toast.LENGTH_SHORT).show();
                        }
                    }, null, url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}

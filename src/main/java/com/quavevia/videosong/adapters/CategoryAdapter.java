/*
 * Binds each Category to an item_category row: the name goes into tvName and the category's videos
 * into a nested horizontal RecyclerView, which gets a fresh VideoAdapter on every bind. Each
 * holder sets up its layout manager and its More listener once, when it is created. The listener
 * looks up the category by the holder's current adapter position, so a recycled row opens the
 * category it shows now.
 */
package com.quavevia.videosong.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavevia.videosong.R;
import com.quavevia.videosong.models.Category;
import com.quavevia.videosong.ui.activities.CategoryMoreActivity;

import java.util.ArrayList;

/**
 * A row per category: its name, its videos in a horizontal list, and "More" for all of them.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: both binding and the More click index into the caller's list
     * by adapter position.
     */
    private ArrayList<Category> categoryList;
    /**
     * Used to build the nested adapters and layout managers, and to start CategoryMoreActivity.
     */
    private Context context;

    public CategoryAdapter(ArrayList<Category> categoryList, Context context) {
        this.categoryList = categoryList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categoryList.get(position);

        holder.tvName.setText(category.getName());
        // A new VideoAdapter per bind means a recycled row never keeps the previous category's
        // videos.
        holder.recyclerView.setAdapter(new VideoAdapter(context, category.getVideoList()));
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        RecyclerView recyclerView;

        ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            // Set once here rather than in onBindViewHolder, because the holder and its nested
            // list are reused across binds.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            itemView.findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured at creation, since the
                    // holder is rebound to other rows.
                    Category category = categoryList.get(getAdapterPosition());

                    Intent intent = new Intent(context, CategoryMoreActivity.class);
                    // "catid" and "name" are the extras CategoryMoreActivity is opened with;
                    // ListScreensTest checks them for the Dance row.
                    intent.putExtra("catid", category.getId());
                    intent.putExtra("name", category.getName());
                    context.startActivity(intent);
                }
            });
        }
    }
}

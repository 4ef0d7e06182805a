/*
 * Feeds a thumbnail strip from the static image arrays of HDPhotosActivity and loads the matching
 * large image into a separate ImageView when a thumbnail is tapped. Item position p maps to index
 * p+1 in both smallImages and bigImages. The selection lives in the static
 * HDPhotosActivity.selected field. Each tap stores it there and rebinds all rows, so only that
 * thumbnail carries the dark tint.
 */
package com.obrovo.auto.background.changer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemHolder> {

    Context context;
    ImageView imageView;
    RecyclerView recyclerView;


    public RecyclerViewAdapter(Context context, RecyclerView mRecyclerView, ImageView mImageView ) {
        this.context = context;
        this.recyclerView = mRecyclerView;
        this.imageView = mImageView;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the stored context; attachToRoot is false so RecyclerView
        // attaches it itself.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycler_view_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {

        // position+1 means position 0 shows smallImages[1], which matches the reduced count below.
        Glide.with(context)
                .load(HDPhotosActivity.smallImages[position+1])
                .placeholder(R.drawable.default_image_app)
                .fitCenter()
                .into(holder.item);

        // Both filters share one RGB value and differ only in alpha: 00 leaves the thumbnail
        // untinted, while bb (187 of 255) darkens the selected one.
        if(position != HDPhotosActivity.selected)
            holder.item.setColorFilter(Color.parseColor("#00556677"));
        else
            holder.item.setColorFilter(Color.parseColor("#bb556677"));

        // The listener captures the bound position, so it holds only until the data changes; the
        // refresh after each tap rebinds every row and renews both the listeners and the tint.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(context)
                        .load(HDPhotosActivity.bigImages[position + 1])
                        .placeholder(R.drawable.default_image_app)
                        .fitCenter()
                        .into(imageView);
                HDPhotosActivity.selected = position;
                // A full refresh is used because both the previously selected row and the new one
                // must change tint.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Item position shows image position+1, so the first image is not offered and the count is
        // one less than the arrays' length.
        return HDPhotosActivity.smallImages.length - 1;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        ImageButton item;

        public ItemHolder(View itemView) {
            super(itemView);
            // The item layout must contain an ImageButton with id item, or this cast fails.
            item = (ImageButton) itemView.findViewById(R.id.item);

        }
    }
}

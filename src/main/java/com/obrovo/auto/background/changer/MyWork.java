/*
 * Shows the images the app has saved in a three-column grid, with an optional banner ad. onCreate
 * first sets the banner's visibility from AppUtils. Only when a connected network is reported does
 * it register an ad listener and request an ad. It then counts the entries in the app-named folder
 * on external storage: zero shows the empty-state text, and any other count gives the grid an
 * ImageGalleryAdapter built from SpacePhoto.getSpacePhotos(). Tapping a cell opens FinishedWork
 * with that photo's location and a mywork extra.
 */
package com.obrovo.auto.background.changer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import common.Moreapp.adapter.config.AppUtils;

import java.io.File;

public class MyWork extends Activity {


    RecyclerView recyclerView;
    private AdView mAdView;
    TextView noImage;
    LinearLayout lv_adview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);

        recyclerView = (RecyclerView) findViewById(R.id.rv_images);
        noImage = (TextView) findViewById(R.id.no_image);

        lv_adview = (LinearLayout) findViewById(R.id.smart_banner);
        mAdView = (AdView) findViewById(R.id.ad_view);

        // Visibility is set before any ad loads, so the banner area takes or frees its space while
        // the request is still pending.
        if (AppUtils.isBannerAdsNeedToShow(MyWork.this)) {
            lv_adview.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
        }
        else {
            lv_adview.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
        }


        // Without a connection no listener is set and no request is made, so the banner keeps the
        // visibility chosen above.
        if(isNetworkAvailable())
        {


            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();


                    // The same AppUtils check runs again after a successful load, so a loaded ad
                    // stays hidden when banners should not be shown.
                    if (AppUtils.isBannerAdsNeedToShow(MyWork.this)) {
                        lv_adview.setVisibility(View.VISIBLE);
                        mAdView.setVisibility(View.VISIBLE);
                    }
                    else {
                        lv_adview.setVisibility(View.GONE);
                        mAdView.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode);

                    // On failure only the outer container is hidden; mAdView's own visibility is
                    // left as it was.
                    lv_adview.setVisibility(View.GONE);

                }

            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }


        // Built as external storage root plus "/" plus the app name, which is the same folder
        // TopImageView saves into.
        File yourDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));

        int value = 0;
        // value stays 0 when the folder is missing or listFiles returns null (not a directory, or
        // an I/O error), so both cases show the empty text.
        if (yourDir.exists()) {
            File[] files = yourDir.listFiles();
            if (files != null) {
                value = files.length;
            }
        }

        if (value == 0) {
            noImage.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            noImage.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(new ImageGalleryAdapter(this, SpacePhoto.getSpacePhotos()));
        }

    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as with no connection at all, gives false rather than throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Gallery adapter class for showing image in
     * grid view
     */
    private class ImageGalleryAdapter
            extends RecyclerView.Adapter<ImageGalleryAdapter.MyViewHolder> {

        /**
         * Indexed directly by adapter position in both onBindViewHolder and onClick.
         */
        private SpacePhoto[] mSpacePhotos;
        private Context mContext;

        /**
         * View holder class
         */
        public class MyViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            public ImageView mPhotoImageView;

            public MyViewHolder(View view) {
                super(view);
                mPhotoImageView = (ImageView) view.findViewById(R.id.iv_photo);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();

                // getAdapterPosition returns NO_POSITION while the item is being removed or the
                // data refreshed, so this guard keeps the array index valid.
                if (position != RecyclerView.NO_POSITION) {
                    SpacePhoto spacePhoto = mSpacePhotos[position];

                    Intent intent = new Intent(mContext, FinishedWork.class);
                    intent.putExtra("imageSaveLocation", spacePhoto.getUrl());
                    intent.putExtra("mywork", "mywork");

                    // This is the outer Activity's startActivity; mContext only serves to build
                    // the Intent.
                    startActivity(intent);
                }
            }

        }


        /**
         * Constructor of our ImageGalleryAdapter class
         *
         * @param context, Context of our activity
         * @param files,   photos to show
         */
        public ImageGalleryAdapter(Context context, SpacePhoto[] files) {

            mContext = context;
            mSpacePhotos = files;
        }

        @Override
        public MyWork.ImageGalleryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the item view itself; parent still
            // supplies the layout params.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.my_work_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyWork.ImageGalleryAdapter.MyViewHolder holder, int position) {

            SpacePhoto spacePhoto = mSpacePhotos[position];

            // Glide loads asynchronously and shows the loading animation until the image arrives;
            // binding a recycled holder replaces its earlier request.
            Glide.with(mContext)
                    .load(spacePhoto.getUrl())
                    .placeholder(R.drawable.image_loading_anim)

                    .into(holder.mPhotoImageView);
        }

        @Override
        public int getItemCount() {
            return mSpacePhotos.length;
        }
    }

}

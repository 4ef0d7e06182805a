/*
 * Lets the user pick a background from two built-in image arrays and returns the choice to the
 * caller. onCreate loads a large preview with Glide and fills a horizontal RecyclerView through
 * RecyclerViewAdapter, which is handed the preview ImageView. It also sets up a banner ad the same
 * way the other screens do. The static selected index is reset to 0 on each create and read when
 * the choose button is pressed. That button returns selected plus one as an int extra with
 * RESULT_OK. Back finishes with no result, and the left and right buttons jump to the ends of the
 * strip.
 */
package com.obrovo.auto.background.changer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import common.Moreapp.adapter.config.AppUtils;

public class HDPhotosActivity extends Activity {


    RecyclerView recyclerView;
    ImageButton btnLeft;
    ImageButton btnRight;
    ImageButton btnBack;
    ImageButton btnChoose;
    Context context;
    ImageView imageView;
    public static final String MEDIA_URI = "uri";

    /**
     * Static and package-visible, so other classes in this package can read or set it. It is reset
     * to 0 in every onCreate.
     */
    static int selected;
    /**
     * Each array holds 32 drawable ids. Both are public and static, so other classes can index
     * them directly without this activity.
     */
    public static int[] smallImages = {R.drawable.small_bg_01, R.drawable.small_bg_02, R.drawable.small_bg_03,
            R.drawable.small_bg_04, R.drawable.small_bg_05
            ,R.drawable.small_bg_06,R.drawable.small_bg_07, R.drawable.small_bg_08, R.drawable.small_bg_09,
            R.drawable.small_bg_10,R.drawable.small_bg_11,R.drawable.small_bg_12, R.drawable.small_bg_13,
            R.drawable.small_bg_14,R.drawable.small_bg_15,R.drawable.small_bg_16, R.drawable.small_bg_17,
            R.drawable.small_bg_18,R.drawable.small_bg_19,R.drawable.small_bg_20, R.drawable.small_bg_21,
            R.drawable.small_bg_22,R.drawable.small_bg_23,R.drawable.small_bg_24, R.drawable.small_bg_25,
            R.drawable.small_bg_26,R.drawable.small_bg_27,R.drawable.small_bg_28, R.drawable.small_bg_29,
            R.drawable.small_bg_30,R.drawable.small_bg_31,R.drawable.small_bg_32
    };

    public static int[] bigImages = {R.drawable.big_01, R.drawable.big_02, R.drawable.big_03,
            R.drawable.big_04, R.drawable.big_05
            ,R.drawable.big_06,R.drawable.big_07, R.drawable.big_08, R.drawable.big_09,
            R.drawable.big_10,R.drawable.big_11,R.drawable.big_12, R.drawable.big_13,
            R.drawable.big_14,R.drawable.big_15,R.drawable.big_16, R.drawable.big_17,
            R.drawable.big_18,R.drawable.big_19,R.drawable.big_20, R.drawable.big_21,
            R.drawable.big_22,R.drawable.big_23,R.drawable.big_24, R.drawable.big_25,
            R.drawable.big_26,R.drawable.big_27,R.drawable.big_28, R.drawable.big_29,
            R.drawable.big_30,R.drawable.big_31,R.drawable.big_32};

    private AdView mAdView;
    LinearLayout lv_adview;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Reset before the first preview load, so a new screen starts from the same entry, not
        // from an earlier visit's choice.
        selected = 0;
        setContentView(R.layout.activity_hd_photo);

        imageView = (ImageView) findViewById(R.id.image_view);
        // Uses selected + 1, the same offset the choose button returns, so with selected 0 the
        // preview shows bigImages[1]. The placeholder is shown until Glide finishes decoding.
        Glide.with(context).load(bigImages[selected+1]).placeholder(R.drawable.default_image_app).fitCenter().into(imageView);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.hasFixedSize();

        btnChoose = (ImageButton) findViewById(R.id.choose);
        btnBack = (ImageButton) findViewById(R.id.back);
        btnLeft = (ImageButton) findViewById(R.id.left);
        btnRight = (ImageButton) findViewById(R.id.right);

        lv_adview = (LinearLayout) findViewById(R.id.smart_banner);
        mAdView = (AdView) findViewById(R.id.ad_view);
        // Sets the banner visibility up front, so it is right even when offline and no ad request
        // is made.
        if(AppUtils.isBannerAdsNeedToShow(this)){
            lv_adview.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
        }else{
            lv_adview.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
        }
        // Offline, no listener is attached and no request is sent.
        if (isNetworkAvailable()) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if(AppUtils.isBannerAdsNeedToShow(HDPhotosActivity.this)){
                        lv_adview.setVisibility(View.VISIBLE);
                        mAdView.setVisibility(View.VISIBLE);
                    }else{
                        lv_adview.setVisibility(View.GONE);
                        mAdView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Only the container is hidden on failure. The AdView keeps its own
                    // visibility.
                    lv_adview.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }



        // The adapter gets the RecyclerView and the preview ImageView, so it can work with both.
        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, recyclerView, imageView);
        // Horizontal, not reversed: position 0 is at the left, which is why the left button
        // scrolls to 0.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        recyclerView.setAdapter(adapter);

        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent resultIntent = new Intent();
                // The returned value is one more than selected. For example, selected 0 returns 1.
                Log.d("TEST", "bigImages ==>" +(selected + 1));

                // The value under MEDIA_URI is an int index, not a URI.
                resultIntent.putExtra(MEDIA_URI, selected + 1);
                // The result is set before finish so the caller receives it.
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult returns RESULT_CANCELED, so the caller receives no
                // index.
                finish();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.scrollToPosition(0);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the last position: 31 items give index 30, which shows bigImages[31].
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

/*
 * Runs the app's start screen: it opens a photo picker, the saved-work screen, rating, privacy,
 * more-apps and remove-ads actions, and walks the user through love, rate and exit dialogs on back
 * press. A photo picked from the gallery or taken with the camera is stored as a URI, checked by a
 * Glide bitmap load, then handed to CropActivity. Banner and interstitial ads are shown only while
 * AppUtils.isBannerAdsNeedToShow allows it, and a purchase broadcast re-runs the ad setup so the
 * screen reacts to a remove-ads purchase. The static mContext points at the live instance so that
 * static helpers can show interstitials from other screens; it is cleared in onDestroy.
 */
package com.obrovo.auto.background.changer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrovo.auto.background.changer.util.UserPermission;

import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.InAppPurchaseManager;

import java.io.File;

public class LandingActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy; the static showAdmobInterstitial helpers cast it
     * to LandingActivity, so it is null whenever no instance is alive.
     */
    static Context mContext;
    /**
     * Reset to false on every onCreate.
     */
    static boolean restartLanding = false;
    TextView appBanner;
    ImageButton imgBtnStart, imgBtnMyWork;
    LinearLayout rate_view,privacy_view,more_app_view, remove_ads_view;
    /**
     * The two request codes tell camera and gallery results apart in onActivityResult; they must
     * stay distinct.
     */
    private int REQUEST_CAMERA = 2;
    private int SELECT_FILE = 1;
    String userChoosenTask;
    /**
     * Holds the file the camera writes to; its URI in cameraImageUri is read again when the camera
     * returns, so both fields must survive until onActivityResult.
     */
    File cameraImage;
    Uri cameraImageUri;
    ProgressDialog pd;
    private ActionBrodcastListener mActionBroadcastReceiver;
    private InterstitialAd mInterstitialAd;
    LinearLayout lv_adview;
    private AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be assigned before initView, because the progress dialog built there uses
        // it. initView must also run before initAds, which changes the visibility of the banner
        // container and the remove-ads row.
        setContentView(R.layout.activity_landing);
        mContext = this;
        restartLanding = false;
        // Initialize
        initView();
        registerBroadcast();
        initAds();
    }

    private void initView() {
        rate_view = findViewById(R.id.rate_view);
        privacy_view = findViewById(R.id.privacy_view);
        more_app_view = findViewById(R.id.more_app_view);
        remove_ads_view = findViewById(R.id.remove_ads_view);
        rate_view.setOnClickListener(this);
        privacy_view.setOnClickListener(this);
        more_app_view.setOnClickListener(this);
        remove_ads_view.setOnClickListener(this);

        appBanner = (TextView) findViewById(R.id.app_banner);
        // The font is loaded from the assets folder; a missing asset file makes createFromAsset
        // throw.
        appBanner.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf"));
        imgBtnStart = (ImageButton) findViewById(R.id.img_btn_start);
        imgBtnMyWork = (ImageButton) findViewById(R.id.img_btn_my_work);
        lv_adview = findViewById(R.id.smart_banner);
        imgBtnStart.setOnClickListener(this);
        imgBtnMyWork.setOnClickListener(this);

        // One progress dialog is shared by all photo loads: onActivityResult shows it and gTarget
        // dismisses it.
        pd = new ProgressDialog(mContext);
        pd.setTitle("Loading...");
        pd.setMessage("Please Wait");
    }

    /**
     * Checks for an internet connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Click
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_start:
                // The photo dialog and the saved-work screen open only when
                // UserPermission.checkPermission returns true; otherwise this click does nothing
                // further here.
                if (UserPermission.checkPermission(LandingActivity.this)) {
                    new AddPhotoDialog(mContext).show();
                }
                break;

            case R.id.img_btn_my_work:
                if (UserPermission.checkPermission(LandingActivity.this)) {
                    startActivity(new Intent(mContext, MyWork.class));
                }
                break;

            case R.id.rate_view:
                AppUtils.updateRateClicked(this);
                break;

            case R.id.privacy_view:
                AppUtils.launchUrl(this,"https://app-privacy.example/privacy-policy.html");
                break;

            case R.id.more_app_view:
                AppUtils.moreAppClicked(this);
                break;

            case R.id.remove_ads_view:
                // The remove-ads product id is passed to the shared purchase manager; the receiver
                // registered in registerBroadcast reacts once the purchase is reported.
                InAppPurchaseManager.getInstance().startPurchaseFlow(this,"com.obrovo.auto.background.changer.removeads");
                break;
        }
    }

    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();

        IntentFilter intentFilter = new IntentFilter();

        // Only this custom action is listened for, and onReceive re-runs initAds when it arrives.
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");

        // The receiver stays registered for the activity's lifetime and is removed in onDestroy
        // through unRegisterBroadcast.
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        // Setting the field to null after unregistering makes a second call a no-op instead of
        // unregistering twice.
        if (mActionBroadcastReceiver != null) {
            unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    /**
     * Can run more than once, once from onCreate and again after each purchase broadcast, and each
     * run replaces mInterstitialAd with a fresh, newly requested ad.
     */
    private void initAds() {

        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        // The interstitial is requested whether or not ads should show; the show methods check
        // AppUtils.isBannerAdsNeedToShow later.
        requestNewInterstitial();

        mAdView = (AdView) findViewById(R.id.ad_view);
        // The banner container and the remove-ads row share one visibility. After a purchase both
        // are hidden, so a second purchase cannot be started from here.
        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            lv_adview.setVisibility(View.VISIBLE);
            remove_ads_view.setVisibility(View.VISIBLE);
        } else {
            lv_adview.setVisibility(View.GONE);
            remove_ads_view.setVisibility(View.GONE);
        }

        // Offline, no banner request is made and the container keeps the visibility chosen just
        // above.
        if(isNetworkAvailable()) {

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ads flag is checked again on load, because a purchase may have been made
                    // while the request was in flight.
                    if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                        lv_adview.setVisibility(View.VISIBLE);
                    } else {
                        lv_adview.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    lv_adview.setVisibility(View.GONE);
                }
            });

            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The static helper reaches the live LandingActivity through mContext. If mContext is null or
     * not a LandingActivity, the exception is swallowed and no ad is shown.
     */
    public static void showAdmobInterstitial() {
        try {
            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                ((LandingActivity) mContext).showFullScreenAd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the no-argument helper, it skips the ads check here and leaves it to
     * showFullScreenAd(Context). If the cast fails, the exception is swallowed, so con is neither
     * shown an ad nor finished.
     */
    public static void showAdmobInterstitial(final Context con) {
        try {
            ((LandingActivity) mContext).showFullScreenAd(con);
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to showFullScreenAd(src, dst). As in the other helpers, a failed cast is swallowed
     * and the navigation to dst does not happen.
     */
    public static void showAdmobInterstitial(final Context src, final Context dst) {
        try{
            ((LandingActivity) mContext).showFullScreenAd(src, dst);
        } catch (Exception e){
        }
    }

    /* Full Screen Ads */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An ad that is not ready is not waited for; a new load is started and this call shows
     * nothing. The close listener requests the next ad so one is usually ready for the next call.
     */
    public void showFullScreenAd() {
        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next preroll
                        requestNewInterstitial();
                    }
                });
            } else {
                requestNewInterstitial();
            }
        }
    }

    /**
     * Finishes con either way. With a loaded ad, the finish is moved into onAdClosed and the early
     * return stops the second finish below. Without a loaded ad, or when ads are off, con finishes
     * at once.
     */
    public void showFullScreenAd(final Context con) {
        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next preroll
                        requestNewInterstitial();
                        ((Activity) con).finish();
                    }
                });
                return;
            } else {
                requestNewInterstitial();
            }
        }
        ((Activity) con).finish();
    }

    /**
     * Opens a new instance of dst's class from src with FLAG_ACTIVITY_CLEAR_TOP, which removes the
     * activities above an existing instance of that class from the task. The navigation waits for
     * the ad to close when one is shown, and happens at once otherwise.
     */
    public void showFullScreenAd(final Context src, final Context dst) {
        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next preroll
                        requestNewInterstitial();
                        Intent intent = new Intent(src, dst.getClass());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        src.startActivity(intent);
                    }
                });
            } else {
                requestNewInterstitial();
                Intent intent = new Intent(src, dst.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                src.startActivity(intent);
            }
        } else {
            // A new interstitial is requested even when ads are off.
            requestNewInterstitial();
            Intent intent = new Intent(src, dst.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            src.startActivity(intent);
        }
    }
    /* Full Screen Ads */


    /**
     * On back press
     */
    @Override
    public void onBackPressed() {
        // Offline, the exit dialog is shown directly. Online, the dialog chosen depends on the
        // CutPasteRate and CutPasteLove preferences, which RateDialog and LoveDialog set to "yes"
        // when the user accepts.
        if (isNetworkAvailable()) {
            String loveCheck = PreferenceManager.getDefaultSharedPreferences(this).getString("CutPasteLove", "no");

            if (PreferenceManager.getDefaultSharedPreferences(this).getString("CutPasteRate", "no") != "no") {
                appClosePrompt();
            } else if (loveCheck == "no") {
                // The two-argument LoveDialog sets its exit flag, so declining it leads on to the
                // exit dialog instead of leaving the user on this screen.
                new LoveDialog(this,true).show();
            } else {
                ratePrompt();
            }
        } else {
            appClosePrompt();
        }
    }

    /**
     * Opens LoveDialog without the exit flag, so declining it only closes the dialog.
     */
    void doYouLoveAppPrompt()  {
        new LoveDialog(this).show();
    }

    public void ratePrompt() {
        new RateDialog(this).show();
    }

    public void appClosePrompt() {
        new ExitDialog(this).show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that handles ACTION_GET_CONTENT for images. Its
        // result comes back under SELECT_FILE with the picked URI in the result data.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void cameraIntent() {
        // The target file is named by the current time in milliseconds plus ".jpg" in the external
        // storage root, so each capture gets a new file.
        cameraImage = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        cameraImageUri = Uri.fromFile(cameraImage);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to cameraImageUri instead of
        // returning it in the result Intent, which is why the camera branch of onActivityResult
        // reads the field and not data.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and the progress dialog is never shown, so no
        // dismiss is needed.
        if (resultCode == Activity.RESULT_OK) {
            pd.show();
            if (requestCode == SELECT_FILE) {
                // The gallery URI overwrites cameraImageUri, so gTarget reads the selected image
                // from one field for both sources.
                cameraImageUri = data.getData();
                Glide.with(this).load(cameraImageUri).asBitmap().into(gTarget);
            } else if (requestCode == REQUEST_CAMERA) {
                Glide.with(this).load(cameraImageUri).asBitmap().into(gTarget);
            }
        }
    }

    /**
     * Glide decodes only to confirm the URI loads; the 512x512 bitmap is discarded and
     * CropActivity receives cameraImageUri. The progress dialog shown in onActivityResult is
     * dismissed here, after the next screen is started, or when the load fails.
     */
    private SimpleTarget gTarget = new SimpleTarget<Bitmap>(512, 512) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            // mContext is used as the Intent context, so this depends on onDestroy not having
            // cleared it before the load completes.
            Intent intent = new Intent(mContext, CropActivity.class);
            intent.putExtra("imageUri", cameraImageUri);
            startActivity(intent);
            pd.dismiss();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            pd.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        // The null check lets unregistering and clearing run once per instance. Any exception from
        // unregistering is swallowed so that super.onDestroy still runs.
        if (mContext != null) {
            try {
                unRegisterBroadcast();
            } catch (Exception e) {
            }
            mContext = null;
        }
        super.onDestroy();
    }

    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent mIntent) {
            String strAction = mIntent.getAction();
            Log.d("TEST", "onReceive");

            // A broadcast that arrives after onDestroy has cleared mContext is ignored instead of
            // touching views that are gone.
            if (mContext == null) {
                return;
            }

            // getAction can return null for an Intent without an action, and calling equals on it
            // would then throw; only the registered action reaches this receiver through the
            // filter.
            if (strAction.equals(("android.action.ACTION_REMOVE_ADS_PURCHASED"))) {
                initAds();
            }
        }
    }

    /* Add Photo Dialog */
    class AddPhotoDialog extends Dialog {

        Context ctx;

        public AddPhotoDialog(@NonNull Context context) {
            super(context);
            ctx = context;
        }

        public AddPhotoDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
            ctx = context;
        }

        protected AddPhotoDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            ctx = context;
        }

        @Override
        public void show() {
            // requestWindowFeature must come before setContentView, so the whole layout is built
            // inside show() and not in the constructor.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View popupView = LayoutInflater.from(ctx).inflate(R.layout.add_photo, null);
            setCanceledOnTouchOutside(false);
            // The dialog cannot be closed by tapping outside or pressing back; the cancel button
            // or one of the choices is the only way out.
            setCancelable(false);
            super.setContentView(popupView);

            TextView banner = findViewById(R.id.banner_add_photo);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            banner.setTypeface(tf);
            Button btnDismiss = (Button) popupView.findViewById(R.id.cancel);
            btnDismiss.setTypeface(tf);

            TextView galleryText = findViewById(R.id.gallery_text);
            TextView cameraText = findViewById(R.id.camera_text);
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            galleryText.setTypeface(tf);
            cameraText.setTypeface(tf);

            LinearLayout cameraItem = (LinearLayout) findViewById(R.id.camera_item);
            LinearLayout galleryItem = (LinearLayout) findViewById(R.id.gallery_item);

            galleryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission is checked again here because the dialog can outlive the
                    // check made when it was opened. The dialog is dismissed whether or not the
                    // gallery opens.
                    boolean result = UserPermission.checkPermission(mContext);
                    userChoosenTask = "Choose from Gallery";
                    if (result)
                        galleryIntent();

                    dismiss();
                }
            });

            cameraItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern as the gallery row: the camera opens only when the permission
                    // check passes, and the dialog closes either way.
                    boolean result = UserPermission.checkPermission(mContext);
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();

                    dismiss();
                }
            });

            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            super.show();
        }
    }
    /* Add Photo Dialog */

    /* Rate Dialog */
    class RateDialog extends Dialog {

        Context ctx;

        public RateDialog(@NonNull Context context) {
            super(context);
            ctx = context;
        }

        public RateDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
            ctx = context;
        }

        protected RateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            ctx = context;
        }

        @Override
        public void show() {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View popupView = LayoutInflater.from(ctx).inflate(R.layout.rate, null);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(popupView);

            TextView bannerQuality = findViewById(R.id.banner_quality);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            bannerQuality.setTypeface(tf);
            Button btnDismiss = (Button) popupView.findViewById(R.id.cancel);
            Button btnSave = (Button) popupView.findViewById(R.id.save);
            btnDismiss.setTypeface(tf);
            btnSave.setTypeface(tf);
            TextView bodyQuality = findViewById(R.id.bodyQuality);
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            bodyQuality.setTypeface(tf);

            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    appClosePrompt();
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The flag is saved before the store is opened, so a later back press goes
                    // straight to the exit dialog even if no store app is installed.
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("CutPasteRate", "yes").commit();
                    try {
                        // Builds a market: URI from this app's package name. If no installed app
                        // handles that scheme, ActivityNotFoundException is caught and only
                        // logged, and the dialog is already dismissed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            super.show();
        }
    }
    /* Rate Dialog */

    /* Love Dialog */
    class LoveDialog extends Dialog {

        /**
         * True only when the two-argument constructor is used; it decides whether declining leads
         * on to the exit dialog.
         */
        boolean exit = false;
        Context ctx;

        public LoveDialog(@NonNull Context context) {
            super(context);
            ctx = context;
        }

        /**
         * The exit flag is set to true whatever boolean is passed.
         */
        public LoveDialog(@NonNull Context context, boolean bool) {
            super(context);
            ctx = context;
            exit = true;
        }

        @Override
        public void show() {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View popupView = LayoutInflater.from(ctx).inflate(R.layout.love, null);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(popupView);

            TextView bannerQuality = findViewById(R.id.banner_quality);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            bannerQuality.setTypeface(tf);
            Button btnDismiss = (Button) popupView.findViewById(R.id.cancel);
            Button btnSave = (Button) popupView.findViewById(R.id.save);
            btnDismiss.setTypeface(tf);
            btnSave.setTypeface(tf);
            TextView bodyQuality = findViewById(R.id.bodyQuality);
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            bodyQuality.setTypeface(tf);

            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if(exit)
                        appClosePrompt();
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording "yes" means later online back presses skip this dialog and go to
                    // the rate or exit dialog. The rate dialog opens before this one is dismissed.
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("CutPasteLove", "yes").commit();
                    ratePrompt();
                    dismiss();
                }
            });
            super.show();
        }
    }
    /* Love Dialog */

    /* Exit Dialog */
    class ExitDialog extends Dialog {

        Context ctx;

        public ExitDialog(@NonNull Context context) {
            super(context);
            ctx = context;
        }

        @Override
        public void show() {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View popupView = LayoutInflater.from(ctx).inflate(R.layout.exit, null);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(popupView);

            TextView bannerQuality = findViewById(R.id.banner_quality);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            bannerQuality.setTypeface(tf);
            Button btnDismiss = (Button) popupView.findViewById(R.id.cancel);
            Button btnSave = (Button) popupView.findViewById(R.id.save);
            btnDismiss.setTypeface(tf);
            btnSave.setTypeface(tf);
            TextView bodyQuality = findViewById(R.id.bodyQuality);
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            bodyQuality.setTypeface(tf);

            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // finish is called on LandingActivity, not on the dialog, and it ends the
                    // start screen.
                    finish();
                }
            });
            super.show();
        }
    }
    /* Exit Dialog */
}

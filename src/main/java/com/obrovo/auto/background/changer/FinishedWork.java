/*
 * Shows a saved image after editing, lets the user share it, and runs a "love" then "rate" prompt
 * flow tied to interstitial ads when the user leaves. onCreate reads two extras: "mywork" switches
 * the screen into a plain viewing mode, and "imageSaveLocation" gives the file to preview and
 * share. Share buttons all go through onClick, which checks connectivity and whether the target
 * package is installed before sending an ACTION_SEND intent. The inner LoveDialog and RateDialog
 * store their answers in default shared preferences, and their back/stay flags decide which
 * LandingActivity interstitial call follows a dismiss. A handler loop shakes the promo icon until
 * onDestroy removes it.
 */
package com.obrovo.auto.background.changer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import common.Moreapp.adapter.config.AppUtils;

import java.io.File;

public class FinishedWork extends Activity implements View.OnClickListener , Animation.AnimationListener{

    ImageView previewThumb;
    Button promoApp;
    Button fbShare;
    Button allShare;
    Button instaShare;
    ImageButton homeBtn;
    ImageButton backBtn;
    /**
     * Decoded from imageSaveLocation in onCreate. It stays null when decoding fails, and the
     * preview ImageView is then given null.
     */
    Bitmap previewBitmap;
    /**
     * File path read once from the launching intent's extras. It stays null when there are no
     * extras or the key is absent.
     */
    String imageSaveLocation;
    Context context;
    /**
     * True when the launching intent carries a "mywork" extra, whatever its value. In that mode
     * the promo area stays untouched, no prompt opens on arrival, the preview has no zoom click,
     * and back simply finishes.
     */
    boolean myWork = false;
    Animation animZoomIn;
    ProgressDialog progressDialog;
    private AdView mAdView;
    LinearLayout lv_adview;
    Runnable runnableCode;
    /**
     * Created on the main thread in onCreate, so the shake runnable posted to it runs on the UI
     * thread.
     */
    Handler handler;
    ImageButton mButton;
    Animation mShakeAnimation;
    LinearLayout loc_promo;
    /**
     * These package names serve both for the installed check and for setPackage. The send intent
     * therefore resolves only inside that app.
     */
    private final String FB="com.facebook.katana";
    private final String WA="com.whatsapp";
    private final String IG="com.instagram.android";
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be read before the layout branches below, which all test it.
        if(getIntent().hasExtra("mywork"))
            myWork=true;
        setContentView(R.layout.activity_finished_work);

        loc_promo = (LinearLayout) findViewById(R.id.location_plus_promo);
        // The promo area is made visible only here. The layout decides how it looks in mywork
        // mode.
        if(!myWork)
            loc_promo.setVisibility(View.VISIBLE);

        context = this;

        mButton = (ImageButton)findViewById(R.id.promo_icon);
        mButton.setOnClickListener(this);


        // Loaded once and reused by every run of the shake loop.
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        handler = new Handler();
        // Shakes the promo icon every two seconds
        runnableCode = new Runnable() {
            @Override
            public void run() {
                mButton.startAnimation(mShakeAnimation);
                // The runnable reads its own field when it runs, which is why it is a field: a
                // local variable cannot refer to itself in its own initializer. Each run queues
                // the next one on the same handler, until onDestroy removes it.
                handler.postDelayed(runnableCode, 2000);
            }
        };
        // The first shake runs once the main thread reaches this post, after onCreate returns.
        handler.post(runnableCode);




        lv_adview = (LinearLayout) findViewById(R.id.smart_banner);
        mAdView = (AdView) findViewById(R.id.ad_view);
        // Sets the banner visibility up front, so it is right even when there is no network and no
        // ad request is made.
        if(AppUtils.isBannerAdsNeedToShow(this)){
            lv_adview.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
        }else{
            lv_adview.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
        }

        previewThumb = (ImageView)findViewById(R.id.previewThumb);
        homeBtn = (ImageButton)findViewById(R.id.homeBtn);

        // Offline, no listener is attached and no request is sent. The banner keeps the visibility
        // chosen above.
        if (isNetworkAvailable()) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // A loaded ad re-applies the same show-or-hide rule as before the request.
                    if(AppUtils.isBannerAdsNeedToShow(FinishedWork.this)){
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
                    // Only the container is hidden here. The AdView keeps whatever visibility it
                    // was given.
                    lv_adview.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }

        // The arrival prompt uses back false and stay true, so dismissing it calls the no-argument
        // interstitial and this activity stays open.
        if(!myWork){
            String loveCheck=PreferenceManager.getDefaultSharedPreferences(this).getString("CutPasteLove", "no");
            if(PreferenceManager.getDefaultSharedPreferences(this).getString("CutPasteRate", "no")=="no" ) {
                if(loveCheck=="no"){
                    new LoveDialog(context,false,true).show();
                }
                else{
                    new RateDialog(context,false,true).show();
                }
            }
        }
        // The extras bundle is null when the intent has none, and then imageSaveLocation stays
        // null.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null) {
            imageSaveLocation = bundle.getString("imageSaveLocation");
        }

        // Any decoding failure, including a null or missing path, is swallowed, so the screen
        // still opens with an empty preview.
        try{
            previewBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                    Uri.fromFile(new File(imageSaveLocation)));

        }catch (Exception e){

        }

        fbShare = (Button)findViewById(R.id.fb_share_btn);
        promoApp = (Button)findViewById(R.id.promo_app_btn);


        instaShare = (Button)findViewById(R.id.instagram_share_btn);
        allShare = (Button)findViewById(R.id.all_share_btn);

        backBtn = (ImageButton)findViewById(R.id.backBtn);


        // The listener is this activity, but its three callbacks do nothing. The zoom plays only
        // as a visual effect.
        animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        animZoomIn.setAnimationListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");

        previewThumb.setImageBitmap(previewBitmap);


        // The zoom on tap is set only outside mywork mode.
        if(!myWork){
            previewThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    previewThumb.startAnimation(animZoomIn);
                }
            });


        }

        fbShare.setOnClickListener(this);
        promoApp.setOnClickListener(this);
        instaShare.setOnClickListener(this);
        // This button is looked up inline and not kept in a field, because only onClick needs it.
        findViewById(R.id.whatsapp_share_btn).setOnClickListener(this);

        allShare.setOnClickListener(this);

        backBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids with no case here, such as the promo buttons, fall through
        // with no action.
        switch (v.getId()){

            // In "mywork" mode back finishes. Otherwise it shows the single-context interstitial,
            // which finishes this activity when the ad closes or at once.
            case R.id.backBtn:
                if(myWork){
                    finish();
                }
                else{

                    LandingActivity.showAdmobInterstitial(context);
                }

                break;

            // Offline, this goes straight to the two-context interstitial. Online, the stored
            // prompt answers choose between that call and a prompt dialog with default flags (back
            // and stay both false), whose dismiss button ends in the same two-context call.
            case R.id.homeBtn:
                if (isNetworkAvailable()) {
                    String loveCheck = PreferenceManager.getDefaultSharedPreferences(this).getString("CutPasteLove", "no");
                    if (PreferenceManager.getDefaultSharedPreferences(this).getString("CutPasteRate", "no") != "no") {
                        LandingActivity.showAdmobInterstitial(context, LandingActivity.mContext);
                    } else {
                        if (loveCheck == "no") {
                            new LoveDialog(context).show();
                        } else {
                            new RateDialog(context).show();
                        }
                    }
                } else {
                    LandingActivity.showAdmobInterstitial(context, LandingActivity.mContext);
                }
                break;

            // Each targeted share checks two things in order, connectivity and then the installed
            // package, and shows a toast for whichever fails first.
            case R.id.fb_share_btn:
                if (!isNetworkAvailable()) {
                    Toast.makeText(context, "No internet connection :(", Toast.LENGTH_SHORT).show();
                } else {
                    if (appInstalledOrNot(FB)) {
                        shareImage(FB);
                    } else {
                        Toast.makeText(context, "Facebook App is not installed", Toast.LENGTH_LONG).show();

                    }
                }
                break;
            case R.id.instagram_share_btn:
                if (!isNetworkAvailable()) {
                    Toast.makeText(context, "No internet connection :(", Toast.LENGTH_SHORT).show();
                } else {
                    if (appInstalledOrNot(IG)) {
                        shareImage(IG);
                    } else {
                        Toast.makeText(context, "Instagram App is not installed", Toast.LENGTH_LONG).show();

                    }
                }
                break;
            case R.id.whatsapp_share_btn:
                if (!isNetworkAvailable()) {
                    Toast.makeText(context, "No internet connection :(", Toast.LENGTH_SHORT).show();
                } else {
                    if (appInstalledOrNot(WA)) {
                        // The third target uses shareWa instead of shareImage, which sends the
                        // intent directly, with no chooser.
                        shareWa();
                    } else {
                        Toast.makeText(context, "Whatsapp App is not installed", Toast.LENGTH_LONG).show();

                    }
                }
                break;

            case R.id.all_share_btn:
                // The literal "all" makes shareImage leave the package unset. The chooser then
                // lists every handler for image/jpeg, and no network or install check is made
                // first.
                shareImage("all");
                break;

        }
    }
    /**
     * Answers whether the package is installed. getPackageInfo throws NameNotFoundException for an
     * unknown package, and that exception is the only negative signal. GET_ACTIVITIES only adds
     * detail that is never read.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Sends the image straight to one package, with no chooser. It adds a read-grant flag and
     * turns ActivityNotFoundException into a toast. A null path does nothing.
     */
    void shareWa() {

        Log.d("TEST", "imageSaveLocation==>" + imageSaveLocation);
        if (imageSaveLocation != null) {
            // Uri.parse keeps the stored string as it is, unlike shareImage, which builds a file
            // URI from the same path.
            final Uri imageUri = Uri.parse(imageSaveLocation);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(WA);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/jpeg");
            shareIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            try {
                startActivity(shareIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "Whatsapp App is not installed", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Wraps the send intent in a chooser titled "Share Image", so the user sees a chooser even
     * when one package is set. Failures inside the try are only printed.
     */
    void shareImage(String appPackage){


        File shareFile = new File(imageSaveLocation);
        try {

            Intent share = new Intent(Intent.ACTION_SEND);

            share.setType("image/jpeg");
            if(appPackage!="all")
                share.setPackage(appPackage);

            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            startActivity(Intent.createChooser(share, "Share Image"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty on purpose. The class implements AnimationListener only so it can register on
     * animZoomIn.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {


    }

    @Override
    public void onAnimationRepeat(Animation arg0) {


    }

    @Override
    public void onAnimationStart(Animation arg0) {


    }


    /**
     * Inflates the activity's options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_finished_work, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The settings item is consumed here but triggers nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Prompt dialog that records a positive answer under "CutPasteLove" and then opens RateDialog.
     * stay takes priority over back when choosing the interstitial after a dismiss.
     */
    class LoveDialog extends Dialog {

        /**
         * Both flags default to false, so the short constructors behave like back false and stay
         * false.
         */
        boolean back=false,stay=false;
        Context ctx;
        public LoveDialog(@NonNull Context context) {
            super(context);
            ctx=context;
        }

        public LoveDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
            ctx=context;
        }

        protected LoveDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            ctx=context;
        }
        public LoveDialog(@NonNull Context context,boolean back,boolean stay) {
            super(context);
            ctx=context;
            this.back=back;
            this.stay=stay;
        }
        /**
         * Builds the whole content inside show instead of in onCreate. requestWindowFeature has to
         * come before setContentView, which is why the title is removed first.
         */
        @Override
        public void show() {

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View popupView = inflater.inflate(R.layout.love, null);
            // The dialog cannot be closed by an outside touch or by back, so the only way out is
            // one of its two buttons.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(popupView);
            // This lookup uses the dialog's own findViewById, so it works only after
            // setContentView above.
            TextView banner_quality= (TextView) findViewById(R.id.banner_quality);
            Typeface tf= Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            banner_quality.setTypeface(tf);
            Button btnDismiss = (Button)popupView.findViewById(R.id.cancel);
            Button btnSave = (Button)popupView.findViewById(R.id.save);
            btnDismiss.setTypeface(tf);
            btnSave.setTypeface(tf);
            TextView body= (TextView) findViewById(R.id.bodyQuality);
            Typeface tf2= Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            body.setTypeface(tf2);

            btnDismiss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog is dismissed before the interstitial call, so it is gone
                    // whichever call below runs.
                    LoveDialog.this.dismiss();
                    if(stay) {
                        LandingActivity.showAdmobInterstitial();
                    }
                    else{
                        if(back)
                            LandingActivity.showAdmobInterstitial(context);

                        else
                            LandingActivity.showAdmobInterstitial(context, LandingActivity.mContext);
                    }

                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // commit writes the answer synchronously before the next dialog opens.
                    LoveDialog.this.dismiss();
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("CutPasteLove", "yes").commit();
                    // With both flags false, the else branch builds a RateDialog with the same
                    // false flags, so both paths lead to the same choice of interstitial.
                    if(stay || back) {
                        final RateDialog dialog = new RateDialog(ctx,back,stay);
                        dialog.show();
                    }
                    else{
                        final RateDialog dialog = new RateDialog(ctx);
                        dialog.show();
                    }
                }
            });


            super.show();

        }


    }
    /**
     * Second prompt, with the same layout steps and dismiss rules as LoveDialog. Its positive
     * button stores "CutPasteRate" as "yes" and opens this app's store listing.
     */
    class RateDialog extends Dialog {

        boolean back=false,stay=false;
        Context ctx;
        public RateDialog(@NonNull Context context) {
            super(context);
            ctx=context;
        }

        public RateDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
            ctx=context;
        }

        protected RateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            ctx=context;
        }
        public RateDialog(@NonNull Context context,boolean back,boolean stay) {
            super(context);
            ctx=context;
            this.back=back;
            this.stay=stay;
        }
        @Override
        public void show() {

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View popupView = inflater.inflate(R.layout.rate, null);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(popupView);
            TextView banner_quality= (TextView) findViewById(R.id.banner_quality);
            Typeface tf= Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            banner_quality.setTypeface(tf);
            Button btnDismiss = (Button)popupView.findViewById(R.id.cancel);
            Button btnSave = (Button)popupView.findViewById(R.id.save);
            btnDismiss.setTypeface(tf);
            btnSave.setTypeface(tf);
            TextView body= (TextView) findViewById(R.id.bodyQuality);
            Typeface tf2= Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            body.setTypeface(tf2);

            btnDismiss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    RateDialog.this.dismiss();
                    if(stay) {
                        LandingActivity.showAdmobInterstitial();
                    }
                    else{
                        if(back)
                            LandingActivity.showAdmobInterstitial(context);

                        else
                            LandingActivity.showAdmobInterstitial(context, LandingActivity.mContext);
                    }

                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RateDialog.this.dismiss();
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("CutPasteRate", "yes").commit();
                    // Builds a market details URI from this app's package name. When no installed
                    // app handles that scheme, the ActivityNotFoundException is only printed.
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+FinishedWork.this.getPackageName()));
                    try{
                        FinishedWork.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });


            super.show();

        }


    }

    /**
     * In mywork mode back finishes at once. Otherwise, offline means the no-argument interstitial
     * and then finish. Online, the stored answers choose between that same pair of steps and a
     * prompt with back true and stay false. The activity then stays open until the prompt's
     * dismiss button calls the single-context interstitial.
     */
    @Override
    public void onBackPressed() {
        if(myWork){
            finish();
        }
        else{
            if (isNetworkAvailable()) {
                String loveCheck = PreferenceManager.getDefaultSharedPreferences(this).getString("CutPasteLove", "no");
                if (PreferenceManager.getDefaultSharedPreferences(this).getString("CutPasteRate", "no") != "no") {
                    LandingActivity.showAdmobInterstitial();
                    finish();
                } else {
                    if (loveCheck == "no") {
                        new LoveDialog(context, true, false).show();
                    } else {
                        new RateDialog(context, true, false).show();
                    }
                }
            } else {
                LandingActivity.showAdmobInterstitial();
                finish();
            }
        }
    }

    /**
     * Removing the callbacks ends the shake loop. Without it the runnable would keep reposting
     * itself and keep this activity referenced after destruction.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnableCode);
        super.onDestroy();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, so both the null check
     * and isConnected are needed.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}

/*
 * Loads a picture into a CropImageView, lets the user trace a free-hand selection, cuts that
 * region out of the picture, refines it with draw and wipe brushes and undo, blurs its edge, and
 * hands the result to MainActivity. Glide delivers the bitmap to gTarget, which sets up source, a
 * blank cropped bitmap, myCanvas over cropped, and a paint whose BitmapShader reads from source.
 * The crop button fills the traced path with that paint, so source pixels land in cropped at the
 * same coordinates. The feather seek bar runs BlurUpdater to rebuild cropped with a blurred edge.
 * Done copies the image matrix and cropped into static fields before starting MainActivity, and
 * the back button steps back through these stages.
 */
package com.obrovo.auto.background.changer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrovo.auto.background.changer.util.UserPermission;

import common.Moreapp.adapter.config.AppUtils;

import java.io.File;

/*
    Steps:
    1. choose photo => default mode = no brush
    2. click draw / wipe to choose brush / wipe
    3. touch to paint / wipe
    4. undo
*/
public class CropActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    ImageButton btnReload, btnDone, btnCrop, btnReset, btnDoneFinal, btnReset2, btnUndo, btnDraw, btnWipe;
    RelativeLayout previewTray;
    CropImageView mCropImageView;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell a camera result from a gallery result.
     */
    private int REQUEST_CAMERA = 2;
    private int SELECT_FILE = 1;

    /**
     * cameraImageUri holds the camera output file and also a gallery pick, so onActivityResult
     * loads it in both cases.
     */
    Uri cameraImageUri, imageUri;
    File cameraImage;
    Context context;
    String userChoosenTask;

    /**
     * Canvas that the crop step draws on; it wraps mCropImageView.cropped and is re-pointed
     * whenever cropped is replaced, in the reset branch and in BlurUpdater.onPostExecute.
     */
    Canvas myCanvas;
    /**
     * Static, so the copy of the image matrix taken when Done is pressed stays reachable after
     * this activity is left.
     */
    static Matrix matrix;        // Current matrix
    LinearLayout buttons, buttons2, afterEdit, buttons3, featherTray;
    SeekBar featherSeekBar, brushSeekBar;
    ImageView prView;

    ProgressDialog pd;

    /**
     * Shader over the loaded source with CLAMP edges; once set on paint, filling any path copies
     * source pixels at the same coordinates.
     */
    BitmapShader shader;

    Paint paint;
    /**
     * Mutable copy of cropped taken on Done; static like matrix.
     */
    static Bitmap finalCropped;
    /**
     * Centre of the selection's bounding box, worked out in the crop branch and sent to
     * MainActivity as extras.
     */
    float fx, fy;
    private LinearLayout edge_parent;
    ImageView fakePointer;
    BrushImageView brushImageView;
    /**
     * Most recent feather task, kept so it can be cancelled before the next one starts.
     */
    BlurUpdater blurUpdater;

    LinearLayout lv_adview;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, gives mCropImageView its preview and pointer views, prepares the fill
        // paint, and starts loading the image passed in the launching intent's "imageUri" extra.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        context = this;
        edge_parent = (LinearLayout) findViewById(R.id.edge_parent);
        lv_adview = (LinearLayout) findViewById(R.id.smart_banner);
        previewTray = (RelativeLayout) findViewById(R.id.preview_tray);
        mCropImageView = (CropImageView) findViewById(R.id.image_view_bg);
        prView = (ImageView) findViewById(R.id.preview);
        fakePointer = (ImageView) findViewById(R.id.fake_pointer);
        mCropImageView.prView = prView;
        mCropImageView.previewTray = previewTray;
        mCropImageView.fakePointer = fakePointer;
        brushImageView = (BrushImageView) findViewById(R.id.brush_image_view);
        btnUndo = (ImageButton) findViewById(R.id.btn_undo);
        btnCrop = (ImageButton) findViewById(R.id.btn_crop);
        btnReload = (ImageButton) findViewById(R.id.btn_reload);
        btnReset = (ImageButton) findViewById(R.id.btn_reset);
        btnDone = (ImageButton) findViewById(R.id.btn_done);
        btnDoneFinal = (ImageButton) findViewById(R.id.btn_done_final);
        btnReset2 = (ImageButton) findViewById(R.id.btn_reset_2);
        buttons = (LinearLayout) findViewById(R.id.buttons);
        buttons2 = (LinearLayout) findViewById(R.id.buttons_2);
        buttons3 = (LinearLayout) findViewById(R.id.buttons_3);
        featherTray = (LinearLayout) findViewById(R.id.feather_tray);
        featherSeekBar = (SeekBar) findViewById(R.id.feather_seek_bar);
        featherSeekBar.setOnSeekBarChangeListener(this);
        btnDraw = (ImageButton) findViewById(R.id.img_btn_draw);
        btnWipe = (ImageButton) findViewById(R.id.img_btn_wipe);
        afterEdit = (LinearLayout) findViewById(R.id.after_edit);
        brushSeekBar = (SeekBar) findViewById(R.id.brush_seek_bar);
        brushSeekBar.setOnSeekBarChangeListener(this);
        pd = new ProgressDialog(context);
        pd.setTitle("Loading...");
        pd.setMessage("Please Wait");
        // Anti-aliased, dithered fill; the source shader is attached only later, in gTarget.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        Intent i = getIntent();
        imageUri = (Uri) i.getExtras().get("imageUri");

        // The result arrives in gTarget, which builds all crop state; until then cropped stays
        // null, and the reset and crop buttons refuse to run.
        Glide.with(context).load(imageUri)
                .asBitmap()
                .into(gTarget);

        mAdView = (AdView) findViewById(R.id.ad_view);

        // Banner visibility follows AppUtils both here and again when an ad loads.
        if (AppUtils.isBannerAdsNeedToShow(this)) {
            lv_adview.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            lv_adview.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
        }
        // An ad is requested only when a connected network is present.
        if (isNetworkAvailable()) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AppUtils.isBannerAdsNeedToShow(CropActivity.this)) {
                        lv_adview.setVisibility(View.VISIBLE);
                        mAdView.setVisibility(View.VISIBLE);
                    } else {
                        lv_adview.setVisibility(View.GONE);
                        mAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load hides only the outer container, not the AdView itself.
                    lv_adview.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        btnReload.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnReset2.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnDoneFinal.setOnClickListener(this);
        btnDraw.setOnClickListener(this);
        btnWipe.setOnClickListener(this);

        LandingActivity.showAdmobInterstitial();

        // Builds the 100 dp square pointer bitmap with a circle of radius half the brush bar's
        // progress; for example, density 2 and progress 40 give a 200 px square with a 20 px
        // circle at (100, 100). onProgressChanged repeats this when the brush size changes.
        int width = (int) (100 * mCropImageView.metrics.density);
        mCropImageView.fakeCircle = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas tempcanvas = new Canvas(mCropImageView.fakeCircle);
        tempcanvas.drawCircle(width / 2.0f, width / 2.0f, brushSeekBar.getProgress() / 2.0f, mCropImageView.circlePaint);
        mCropImageView.fakePointer.setImageBitmap(mCropImageView.fakeCircle);
    }

    /**
     * Lets the user pick any image through a chooser; the result comes back to onActivityResult
     * under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void cameraIntent() {
        // The output file is named after the current time in milliseconds in the external storage
        // root, and its URI is handed to the camera as EXTRA_OUTPUT. onActivityResult then loads
        // that file instead of reading the returned intent.
        cameraImage = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        cameraImageUri = Uri.fromFile(cameraImage);

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(i, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results start a load. The progress dialog shown here is dismissed in
        // gTarget.onResourceReady or onLoadFailed.
        if (resultCode == RESULT_OK) {
            pd.show();
            if (requestCode == SELECT_FILE) {
                // The gallery URI is kept in the same field that the camera branch reads.
                cameraImageUri = data.getData();

                Glide.with(this).load(cameraImageUri)
                        .asBitmap()
                        .into(gTarget);
            } else if (requestCode == REQUEST_CAMERA) {
                Glide.with(this).load(cameraImageUri)
                        .asBitmap()
                        .into(gTarget);
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onClick(View v) {
        // One listener for all buttons; the branches move the screen between selection, brush
        // editing and feather stages by toggling which button rows are visible.
        switch (v.getId()) {
            case R.id.btn_reload:
                new AddPhotoDialog(context).show();
                break;
            case R.id.btn_reset:
                // A null cropped means gTarget has not delivered an image yet.
                if (mCropImageView.cropped == null) {
                    Toast.makeText(context, "Please choose a photo", Toast.LENGTH_LONG).show();
                    break;
                }
                featherTray.setVisibility(View.INVISIBLE);
                afterEdit.setVisibility(View.INVISIBLE);
                buttons.setVisibility(View.VISIBLE);
                buttons2.setVisibility(View.INVISIBLE);
                buttons3.setVisibility(View.INVISIBLE);
                // Returns to selection mode: every path is cleared, the untouched source is shown,
                // and a fresh transparent cropped is made with myCanvas re-pointed to it, so the
                // next crop starts from empty.
                mCropImageView.crop = true;
                mCropImageView.path.reset();
                mCropImageView.realPath.reset();
                mCropImageView.allPath.clear();
                mCropImageView.startCrop = null;
                mCropImageView.setImageBitmap(mCropImageView.source);
                mCropImageView.cropped = Bitmap.createBitmap(mCropImageView.source.getWidth(), mCropImageView.source.getHeight(), Bitmap.Config.ARGB_8888);
                myCanvas.setBitmap(mCropImageView.cropped);
                mCropImageView.enableZoom = false;
                mCropImageView.edit = false;
                break;
            case R.id.btn_crop:
                if (mCropImageView.cropped == null) {
                    Toast.makeText(context, "Please choose a photo", Toast.LENGTH_LONG).show();
                    break;
                }
                // An empty path means nothing was traced yet.
                if (mCropImageView.path.isEmpty()) {
                    Toast.makeText(context, "Please select an area", Toast.LENGTH_LONG).show();
                    break;
                }

                edge_parent.setVisibility(View.GONE);
                buttons.setVisibility(View.INVISIBLE);
                buttons3.setVisibility(View.VISIBLE);
                afterEdit.setVisibility(View.VISIBLE);
                featherTray.setVisibility(View.VISIBLE);
                mCropImageView.crop = false;
                // Closes the traced outline back to its first point so it can be filled.
                mCropImageView.path.lineTo(mCropImageView.startCrop.x, mCropImageView.startCrop.y);
                mCropImageView.path.close();
                // Fills realPath with the shader paint, copying the selected source pixels into
                // the transparent cropped bitmap.
                myCanvas.drawPath(mCropImageView.realPath, paint);
                mCropImageView.setImageBitmap(mCropImageView.cropped);

                // The midpoint of the selection bounds; for example, xMin 100 and xMax 300 give fx
                // 200.
                fx = (mCropImageView.xMax + mCropImageView.xMin) / 2.0f;
                fy = (mCropImageView.yMax + mCropImageView.yMin) / 2.0f;

                mCropImageView.path.reset();

                // Editing starts here: the undo state is set up on the freshly cut bitmap,
                // realCanvas draws into cropped, and the wipe button is clicked so editing begins
                // in wipe mode with its shader.
                mCropImageView.initUndo();
                mCropImageView.prView.setImageBitmap(mCropImageView.cropped);
                mCropImageView.realCanvas = new Canvas(mCropImageView.cropped);
                mCropImageView.edit = true;
                mCropImageView.path.reset();
                btnWipe.performClick();
                mCropImageView.enableZoom = true;
                break;
            case R.id.btn_reset_2:
                btnReset.performClick();
                break;
            case R.id.btn_done:
                // Matrix and bitmap are copied into static fields before MainActivity starts; this
                // activity stays on the back stack.
                matrix = new Matrix(mCropImageView.getImageMatrix());
                Intent i = new Intent(context, MainActivity.class);
                finalCropped = mCropImageView.cropped.copy(Bitmap.Config.ARGB_8888, true);
                i.putExtra("fx", fx);
                i.putExtra("fy", fy);
                startActivity(i);
                break;
            case R.id.btn_undo:
                mCropImageView.undo();
                break;
            case R.id.btn_done_final:

                // Moves from brush editing to the feather stage, with editing and zoom turned off
                // and the view fitted to the screen.
                edge_parent.setVisibility(View.VISIBLE);
                afterEdit.setVisibility(View.GONE);
                buttons3.setVisibility(View.INVISIBLE);
                buttons.setVisibility(View.INVISIBLE);
                featherTray.setVisibility(View.VISIBLE);
                buttons2.setVisibility(View.VISIBLE);

                mCropImageView.realCanvas = new Canvas(mCropImageView.cropped);

                mCropImageView.edit = false;
                mCropImageView.enableZoom = false;
                mCropImageView.fitScreen();

                // If the bar was not already at 0, this fires onProgressChanged, which starts a
                // BlurUpdater with featherValue 0.
                featherSeekBar.setProgress(0);

                break;
            case R.id.img_btn_draw:
                // draw and changeShader together set what the brush does; each button also swaps
                // both icons so exactly one shows as on.
                mCropImageView.draw = true;
                btnDraw.setImageResource(R.drawable.btn_draw_on);
                btnWipe.setImageResource(R.drawable.btn_erase_off);
                mCropImageView.changeShader();
                break;
            case R.id.img_btn_wipe:
                mCropImageView.draw = false;
                btnDraw.setImageResource(R.drawable.btn_draw_off);
                btnWipe.setImageResource(R.drawable.btn_erase_on);
                mCropImageView.changeShader();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps one stage back. From brush editing it resets to selection; from the feather
        // stage it returns to brush editing; from selection mode it leaves.
        if (afterEdit.getVisibility() == View.VISIBLE) {
            Log.d("TEST", "afterEdit visible");
            mCropImageView.fitScreen();
            btnReset.performClick();
            edge_parent.setVisibility(View.GONE);
        } else if (featherTray.getVisibility() == View.VISIBLE) {
            Log.d("TEST", "featherTray visible");
            edge_parent.setVisibility(View.GONE);
            afterEdit.setVisibility(View.VISIBLE);
            buttons3.setVisibility(View.VISIBLE);
            featherTray.setVisibility(View.VISIBLE);
            buttons2.setVisibility(View.INVISIBLE);
            if (blurUpdater != null)
                blurUpdater.cancel(true);
            // Drops any blurred result by rebuilding cropped from undoBitmap, then replays the
            // stored vector paths and the current stroke on it.
            mCropImageView.cropped = mCropImageView.undoBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mCropImageView.prView.setImageBitmap(mCropImageView.cropped);
            mCropImageView.realCanvas.setBitmap(mCropImageView.cropped);
            for (MyPath x : mCropImageView.vector)
                mCropImageView.realCanvas.drawPath(x.path, x.paint);
            mCropImageView.realCanvas.drawPath(mCropImageView.myPath.path, mCropImageView.myPath.paint);
            mCropImageView.setImageBitmap(mCropImageView.cropped);
            mCropImageView.edit = true;
            mCropImageView.enableZoom = true;
        } else {
            if (mCropImageView.crop) {
                Log.d("TEST", "imageView crop");
                // When LandingActivity.restartLanding is set, the selection state is dropped and
                // LandingActivity becomes the root of a new task before this activity finishes.
                if (LandingActivity.restartLanding) {
                    // Clears the current cut and MainActivity's chosen background before
                    // LandingActivity restarts.
                    mCropImageView.cropped = null;
                    MainActivity.mSelectedbackground = null;
                    Intent i=new Intent(this,LandingActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                LandingActivity.showAdmobInterstitial();
                finish();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Canvas tempCanvas;
        int width;
        switch (seekBar.getId()) {
            case R.id.feather_seek_bar:
                // Each move cancels the pending blur and starts a new one. A cancelled AsyncTask
                // skips onPostExecute, so only the latest result replaces cropped.
                mCropImageView.featherValue = progress;
                if (blurUpdater != null)
                    blurUpdater.cancel(true);
                blurUpdater = new BlurUpdater();
                blurUpdater.execute(mCropImageView);
                break;
            case R.id.brush_seek_bar:
                // Brush size is the full progress value, while the preview circle's radius is half
                // of it; for example, progress 30 gives radius 15 px.
                mCropImageView.brushSize = progress;
                mCropImageView.updateBrush();
                brushImageView.circleRad = progress / 2.0f;
                // A copy of circlePaint, so the preview view has its own paint object.
                brushImageView.paint = new Paint(mCropImageView.circlePaint);
                brushImageView.invalidate();

                width = (int) (100 * mCropImageView.metrics.density);
                mCropImageView.fakeCircle = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                tempCanvas = new Canvas(mCropImageView.fakeCircle);
                tempCanvas.drawCircle(width / 2.0f, width / 2.0f, progress / 2.0f, mCropImageView.circlePaint);
                mCropImageView.fakePointer.setImageBitmap(mCropImageView.fakeCircle);
                break;
            default: {
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.brush_seek_bar:
                // The brush preview is visible only while the brush bar is being dragged.
                brushImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.brush_seek_bar:
                brushImageView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Tip popup shown after an image loads. Its dismiss button stores "no" under the "show"
     * preference when the checkbox is ticked and "yes" otherwise, and gTarget reads that value to
     * decide whether to show it again.
     */
    class CustomDialog extends Dialog {
        Context ctx;

        public CustomDialog(Context context) {
            super(context);
            ctx = context;
        }

        public CustomDialog(Context context, int themeResId) {
            super(context, themeResId);
            ctx = context;
        }

        protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            ctx = context;
        }

        @Override
        public void show() {
            // requestWindowFeature has to come before content is set, so it is called ahead of
            // setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View popupView = inflater.inflate(R.layout.popup_tip, null);

            setCanceledOnTouchOutside(false);
            setCancelable(true);
            super.setContentView(popupView);

            final CheckBox dontShow = (CheckBox) popupView.findViewById(R.id.dont_show);
            Button btnDismiss = (Button) popupView.findViewById(R.id.dismiss);
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dontShow.isChecked()) {
                        // commit writes the preference synchronously before the dialog closes.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putString("show", "no")
                                .commit();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putString("show", "yes")
                                .commit();
                    }
                    dismiss();
                }
            });

            super.show();
        }
    }

    /**
     * Non-cancelable chooser between gallery and camera, opened by the reload button.
     */
    class AddPhotoDialog extends Dialog {
        Context ctx;

        public AddPhotoDialog(@NonNull Context context) {
            super(context);
            ctx = context;
        }

        @Override
        public void show() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View popupView = inflater.inflate(R.layout.add_photo, null);

            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(popupView);

            TextView banner = (TextView) findViewById(R.id.banner_add_photo);
            // Two asset fonts are loaded: Regular for the title and cancel button, Light for the
            // option labels.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
            banner.setTypeface(tf);
            Button btnDismiss = (Button) popupView.findViewById(R.id.cancel);
            btnDismiss.setTypeface(tf);
            TextView mText = (TextView) findViewById(R.id.gallery_text);
            TextView mText2 = (TextView) findViewById(R.id.camera_text);
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            mText.setTypeface(tf);
            mText2.setTypeface(tf);
            LinearLayout lin_camera = (LinearLayout) findViewById(R.id.camera_item);
            LinearLayout lin_gallery = (LinearLayout) findViewById(R.id.gallery_item);
            lin_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is launched only when UserPermission.checkPermission returns
                    // true; the dialog closes either way and records which option was tapped.
                    boolean result = UserPermission.checkPermission(context);
                    userChoosenTask = "Choose from Gallery";
                    if (result) {
                        CropActivity.this.galleryIntent();
                    }
                    dismiss();
                }
            });
            lin_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean result = UserPermission.checkPermission(context);
                    userChoosenTask = "Take Photo";
                    if (result) {
                        CropActivity.this.cameraIntent();
                    }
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

    // Redraws the cropped bitmap with the current feather blur applied
    private class BlurUpdater extends AsyncTask<CropImageView, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(CropImageView... imageViews) {
            // Each run draws into its own transparent bitmap the size of source, so a cancelled
            // run never touches the shown bitmap.
            Bitmap blurred = Bitmap.createBitmap(imageViews[0].source.getWidth(), imageViews[0].source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas blurCanvas = new Canvas(blurred);
            try {
                Paint blurPaint = new Paint(paint);
                // Blur radius is featherValue / 4 with a floor of 1; for example, 20 gives 5.0 and
                // anything below 4, including 0, gives 1.
                blurPaint.setMaskFilter(new BlurMaskFilter(imageViews[0].featherValue < 4 ? 1 : imageViews[0].featherValue / 4.0f, BlurMaskFilter.Blur.NORMAL));
                // Each run draws into its own transparent bitmap the size of source, which
                // onPostExecute makes the new cropped. It replays the selection: first realPath,
                // then every stored path, then the stroke in progress.
                blurCanvas.drawPath(imageViews[0].realPath, blurPaint);
                for (MyPath x : imageViews[0].allPath) {
                    // The stored paths' own paints are changed in place, so they keep this mask
                    // filter after the run.
                    x.paint.setMaskFilter(new BlurMaskFilter(imageViews[0].featherValue < 4 ? 1 : imageViews[0].featherValue / 4.0f, BlurMaskFilter.Blur.NORMAL));
                    blurCanvas.drawPath(x.path, x.paint);
                }
                // The stroke's paint is copied rather than changed in place.
                Paint strokePaint = new Paint(imageViews[0].myPath.paint);
                strokePaint.setMaskFilter(new BlurMaskFilter(imageViews[0].featherValue < 4 ? 1 : imageViews[0].featherValue / 4.0f, BlurMaskFilter.Blur.NORMAL));
                blurCanvas.drawPath(imageViews[0].myPath.path, strokePaint);

            } catch (Exception e) {
                // On an exception, the partly drawn bitmap is still returned and shown.
                e.printStackTrace();
                Log.d("TEST", "save err=>" + Log.getStackTraceString(e));
            }
            return blurred;
        }

        @Override
        protected void onPostExecute(Bitmap blurred) {
            super.onPostExecute(blurred);
            // The new bitmap becomes cropped, and myCanvas is re-pointed to it so later crop fills
            // land on what is displayed.
            mCropImageView.cropped = blurred;
            myCanvas.setBitmap(blurred);
            mCropImageView.setImageBitmap(mCropImageView.cropped);
        }
    }

    /**
     * Glide target sized 512 by 512; receiving a bitmap resets all crop state for the new picture.
     */
    private SimpleTarget gTarget = new SimpleTarget<Bitmap>(512, 512) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            // Dismissed first, since onActivityResult shows the dialog before loading.
            pd.dismiss();
            if (resource != null) {

                // source is a mutable ARGB copy of the result, and cropped is a blank bitmap of
                // the same size. The shader must be set before any crop, because the crop fill
                // reads source through paint.
                mCropImageView.source = resource.copy(Bitmap.Config.ARGB_8888, true);
                mCropImageView.cropped = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), Bitmap.Config.ARGB_8888);
                mCropImageView.setImageBitmap(mCropImageView.source);
                mCropImageView.path = new Path();
                mCropImageView.init(context);
                myCanvas = new Canvas(mCropImageView.cropped);
                mCropImageView.crop = true;

                shader = new BitmapShader(mCropImageView.source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                // Shown unless the user ticked "don't show" earlier; the preference defaults to
                // "yes".
                CustomDialog cd = new CustomDialog(context);
                if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("show", "yes").equals("yes"))
                    cd.show();
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // On failure only the dialog closes; any previously loaded image and its state stay as
            // they were.
            pd.dismiss();
        }
    };
}

package com.obrovo.auto.background.changer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The steps a user takes, shared by the tests: pick a photo, trace, crop, open the editor. */
final class Flows {

    private Flows() {
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds; Glide and AsyncTask work on other threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A 200x200 photo whose every pixel differs from its neighbours. */
    static File writePhoto(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                photo.setPixel(x, y, Color.rgb(x, y, 255 - x / 2 - y / 2));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static LandingActivity landing() {
        grantPermissions();
        return Robolectric.buildActivity(LandingActivity.class).setup().visible().get();
    }

    /** Start, then the add-photo dialog's item: returns the request it starts for a result. */
    static ShadowActivity.IntentForResult addPhoto(LandingActivity landing, int item) {
        landing.findViewById(R.id.img_btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        ShadowActivity shadow = shadowOf(landing);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        return request;
    }

    /** Start, gallery, the picker answers with photo. */
    static void answerGallery(LandingActivity landing, File photo) {
        ShadowActivity.IntentForResult picker = addPhoto(landing, R.id.gallery_item);
        shadowOf(landing).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The gallery pick of photo: returns the intent that opens the crop screen. */
    static Intent pickFromGallery(LandingActivity landing, File photo) {
        answerGallery(landing, photo);
        ShadowActivity shadow = shadowOf(landing);
        await(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Opens the crop screen, waits for the photo and ticks the tip away. */
    static CropActivity openCrop(Intent intent) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().visible().get();
        await(() -> crop.mCropImageView.source != null);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.dont_show)).setChecked(true);
            ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
        }
        return crop;
    }

    static CropActivity openCrop() throws Exception {
        File photo = writePhoto(new File(Environment.getExternalStorageDirectory(), "photo.png"));
        return openCrop(pickFromGallery(landing(), photo));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One finger along the points (x, y each), given in view coordinates. */
    static void drag(View view, float... p) {
        touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        for (int i = 2; i < p.length; i += 2)
            touch(view, MotionEvent.ACTION_MOVE, p[i], p[i + 1]);
        touch(view, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1]);
    }

    /** One finger along the points, given in bitmap coordinates of the crop view. */
    static void stroke(CropImageView view, float... bitmapPoints) {
        float[] p = bitmapPoints.clone();
        view.getImageMatrix().mapPoints(p);
        drag(view, p);
    }

    /** Traces the square 50..150 of the photo and crops it. */
    static CropActivity cropSquare() throws Exception {
        CropActivity crop = openCrop();
        stroke(crop.mCropImageView, 50, 50, 150, 50, 150, 150, 50, 150);
        crop.findViewById(R.id.btn_crop).performClick();
        return crop;
    }

    /** The editor as the crop screen's done opens it, laid out and drawn once. */
    static MainActivity openEditor(CropActivity crop) {
        crop.findViewById(R.id.btn_done).performClick();
        Intent intent = shadowOf(crop).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        frame(main);
        return main;
    }

    /** Draws the activity's window once, as a frame on screen would. */
    static void frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.draw(new android.graphics.Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cut-out lands on half pixels in the editor, so its colours may move a step. */
    static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Color.alpha(expected) == Color.alpha(actual)
                        && Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    /** The scale of a matrix that only scales and translates. */
    static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    static float[] map(Matrix matrix, float x, float y) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        return p;
    }
}

/*
 * Robolectric tests of the editor screen, built on the shared Flows steps. Most tests crop the
 * photo's 50..150 square, open MainActivity, and may pick a background through HDPhotosActivity.
 * They then save and check pixels in the PNG that FinishedWork is given. Background points reach
 * the screen through the background view's matrix, while cut-out points are offset from the view
 * centre by the crop matrix's scale. The tests read and set MainActivity's static fields, so
 * noBackgroundYet clears the selected background before each test.
 */
package com.obrovo.auto.background.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * The pixel colour expected at background points away from the disc. It is compared exactly,
     * so the saved PNG must carry it unblended.
     */
    private static final int FIELD = 0xfff2f2f2;

    /**
     * The selected background is static and would leak between tests. A test that never calls
     * chooseBackground would then save onto an earlier test's background.
     */
    @Before
    public void noBackgroundYet() {
        MainActivity.mSelectedbackground = null;
    }

    /** Opens the picker from the editor, taps the thumbnail at position and chooses it. */
    private static void chooseBackground(MainActivity main, int position) {
        main.findViewById(R.id.btn_backgrounds).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The editor starts the picker for a result. This intent is used below both to build the
        // picker and to route its answer back.
        ShadowActivity.IntentForResult open = shadow.getNextStartedActivityForResult();
        assertEquals(HDPhotosActivity.class.getName(), open.intent.getComponent().getClassName());
        HDPhotosActivity picker = Robolectric.buildActivity(HDPhotosActivity.class, open.intent).setup().visible().get();
        RecyclerView strip = picker.findViewById(R.id.recycler_view);
        // Thumbnails bind asynchronously, so the holder for position may not exist until the
        // looper has run.
        Flows.await(() -> strip.findViewHolderForAdapterPosition(position) != null);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        picker.findViewById(R.id.choose).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver the result by itself, so the picker's code and intent are
        // handed to the editor here.
        shadow.receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Draws a frame so the editor lays out the new background before anything reads it.
        Flows.frame(main);
    }

    /** Saves and returns the PNG that FinishedWork is opened with. */
    private static Bitmap save(MainActivity main) {
        // Runs pending layout and drawing first, so the save sees the views' current state.
        Flows.frame(main);
        main.findViewById(R.id.btn_save).performClick();
        Intent finished = shadowOf(main).getNextStartedActivity();
        assertEquals(FinishedWork.class.getName(), finished.getComponent().getClassName());
        File file = new File(finished.getStringExtra("imageSaveLocation"));
        // The PNG must sit in a folder named after the app, directly under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name)), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * The float coordinates are truncated towards zero before the pixel is read.
     */
    private static int at(Bitmap saved, float[] point) {
        return saved.getPixel((int) point[0], (int) point[1]);
    }

    /**
     * Maps a point in the chosen background's bitmap through the background view's current matrix,
     * so it follows zoom and pan. For example, (20, 20) with scale 2 and translation (10, 0) lands
     * at (50, 40).
     */
    private static float[] onScreen(float x, float y) {
        return Flows.map(MainActivity.imageViewBg.matrix, x, y);
    }

    @Test
    public void savedPngShowsTheChosenBackgroundAroundTheCutOut() throws Exception {
        MainActivity main = Flows.openEditor(Flows.cropSquare());
        chooseBackground(main, 2);
        // Position 2 shows, and returns, bigImages[3].
        Bitmap chosen = BitmapFactory.decodeResource(main.getResources(), R.drawable.big_04);
        assertEquals(chosen.getPixel(180, 320), MainActivity.mSelectedbackground.getPixel(180, 320));

        Bitmap saved = save(main);
        // The cut-out is centred in the view and drawn at the crop scale s. Photo pixel (70, 130)
        // lies 30 left of and 30 below the square's centre (100, 100), so it lands at (cx - 30s,
        // cy + 30s).
        int cx = MainActivity.imageViewFg.getWidth() / 2, cy = MainActivity.imageViewFg.getHeight() / 2;
        float s = Flows.scale(CropActivity.matrix);
        Flows.assertNear(CropActivity.finalCropped.getPixel(100, 100), saved.getPixel(cx, cy));
        Flows.assertNear(CropActivity.finalCropped.getPixel(70, 130), saved.getPixel(Math.round(cx - 30 * s), Math.round(cy + 30 * s)));
        assertEquals(FIELD, at(saved, onScreen(20, 20)));

        // The cut-out covers the disc until it is moved aside.
        TopImageView fg = MainActivity.imageViewFg;
        // Moves the cut-out 100 photo pixels right, twice its half-width of 50, so the disc point
        // is no longer covered. The next save writes the new position.
        Flows.drag(fg, cx, cy, cx + 100 * s, cy);
        assertEquals(chosen.getPixel(180, 320), at(save(main), onScreen(180, 320)));
    }

    @Test
    public void blurSmoothsTheSavedBackground() throws Exception {
        MainActivity main = Flows.openEditor(Flows.cropSquare());
        chooseBackground(main, 0);
        // A point just beside the disc, which shows FIELD exactly while there is no blur.
        float[] nearDisc = onScreen(180, 164);
        assertEquals(FIELD, at(save(main), nearDisc));

        ((SeekBar) main.findViewById(R.id.seek_bar_bg)).setProgress(40);
        int blurred = at(save(main), nearDisc);
        assertNotEquals(FIELD, blurred);
        int disc = MainActivity.mSelectedbackground.getPixel(180, 320);
        // Blurring mixes the field with the disc, so the saved red must lie strictly between the
        // field's red and the disc's red.
        assertTrue(Color.red(blurred) < Color.red(FIELD) && Color.red(blurred) > Color.red(disc));
    }

    @Test
    public void dragsMoveTheCutOutOrPanTheZoomedBackground() throws Exception {
        MainActivity main = Flows.openEditor(Flows.cropSquare());
        chooseBackground(main, 0);
        TopImageView fg = MainActivity.imageViewFg;
        int cx = fg.getWidth() / 2, cy = fg.getHeight() / 2;
        int cut = CropActivity.finalCropped.getPixel(100, 100);
        // Lies 40 photo pixels left of the centre, inside the square, so before the move it shows
        // photo pixel (60, 100).
        float[] left = {cx - 40 * Flows.scale(CropActivity.matrix), cy};
        Flows.assertNear(CropActivity.finalCropped.getPixel(60, 100), at(save(main), left));

        // With the foreground layer active, a 60 view-pixel drag moves the cut-out by exactly
        // that, so its centre pixel is found at cx + 60.
        Flows.drag(fg, cx, cy, cx + 60, cy);
        Flows.frame(main);
        Bitmap moved = save(main);
        Flows.assertNear(cut, moved.getPixel(cx + 60, cy));
        // The cut-out has left this point, so it now shows the opaque background rather than the
        // photo.
        assertEquals(Color.alpha(at(moved, left)), 255);
        assertNotEquals(CropActivity.finalCropped.getPixel(60, 100), at(moved, left));

        // Switches drags to the background layer, which sets MainActivity.fg to false.
        main.findViewById(R.id.toggle_layer).performClick();
        assertFalse(MainActivity.fg);
        float[] aboveDisc = onScreen(180, 165);
        // aboveDisc is mapped before the zoom and reused after it; the next assertion expects it
        // still to show FIELD.
        MainActivity.imageViewBg.zoom(2, aboveDisc[0], aboveDisc[1]);
        float[] before = new float[9];
        MainActivity.imageViewBg.matrix.getValues(before);
        assertEquals(FIELD, at(save(main), aboveDisc));

        // Events still go to the foreground view. A 30-pixel upward drag must lower the
        // background's y translation by exactly 30.
        Flows.drag(fg, 40, 200, 40, 170);
        float[] after = new float[9];
        MainActivity.imageViewBg.matrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_Y] - 30, after[Matrix.MTRANS_Y], 0.01);
        Bitmap panned = save(main);
        // Moving the background up brings the disc under the same screen point.
        assertEquals(MainActivity.mSelectedbackground.getPixel(180, 320), at(panned, aboveDisc));
        // Panning the background must leave the cut-out where the earlier drag put it.
        Flows.assertNear(cut, panned.getPixel(cx + 60, cy));
    }

    /** Two fingers at a and b (x, y each); action carries the second pointer's index where needed. */
    private static void twoFingers(TopImageView view, int action, float... ab) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = ab[2 * i];
            coords[i].y = ab[2 * i + 1];
        }
        // Builds two pointers with ids 0 and 1. The remaining arguments give no meta or button
        // state, precision 1, and zero device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event comes from the obtain pool and goes back once it has been dispatched.
        event.recycle();
    }

    @Test
    public void clockwiseTwistTurnsTheCutOutClockwise() throws Exception {
        MainActivity main = Flows.openEditor(Flows.cropSquare());
        TopImageView fg = MainActivity.imageViewFg;
        Flows.touch(fg, MotionEvent.ACTION_DOWN, 100, 150);
        // Puts index 1 into the pointer-index bits, so the second finger is the one going down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        twoFingers(fg, secondDown, 100, 150, 200, 150);
        // The line between the fingers turns from horizontal to the diagonal from (100, 100) to
        // (200, 200). Because y grows downwards, that reads as +45 degrees, clockwise.
        twoFingers(fg, MotionEvent.ACTION_MOVE, 100, 100, 200, 200);
        assertEquals(45, fg.mRotationDegree, 0.01);
        Flows.frame(main);
        Bitmap turned = save(main);
        // The square's corner at 45 degrees reaches past its unturned half-width of 50 photo pixels.
        int cx = fg.getWidth() / 2, cy = fg.getHeight() / 2;
        float s = Flows.scale(CropActivity.matrix);
        // A point 65 photo pixels above the centre lies beyond the half-width of 50. It is still
        // inside the turned square, whose corner reaches 50 times root 2, about 70.7.
        assertEquals(255, Color.alpha(turned.getPixel(cx, Math.round(cy - 65 * s))));
        // The point (-45, -45) lies inside the unturned square but outside the turned one. Points
        // on the turned square satisfy |x| + |y| <= 70.7, and here the sum is 90.
        assertEquals(0, Color.alpha(turned.getPixel(Math.round(cx - 45 * s), Math.round(cy - 45 * s))));
    }

    @Test
    public void withoutBackgroundTheSavedPngIsTransparentAroundTheCutOutAtItsCropSize() throws Exception {
        CropActivity crop = Flows.cropSquare();
        // The square's left and right edges on its middle row, mapped to crop-view pixels, give
        // the width the cut-out had on the crop screen.
        float[] edges = {50, 100, 150, 100};
        crop.mCropImageView.getImageMatrix().mapPoints(edges);
        MainActivity main = Flows.openEditor(crop);
        Bitmap saved = save(main);
        int cx = MainActivity.imageViewFg.getWidth() / 2, cy = MainActivity.imageViewFg.getHeight() / 2;
        Flows.assertNear(CropActivity.finalCropped.getPixel(100, 100), saved.getPixel(cx, cy));
        assertEquals(0, Color.alpha(saved.getPixel(5, 5)));
        int left = cx, right = cx;
        // Walks outwards along the centre row until the next pixel is transparent, so left is the
        // first opaque column and right the last.
        while (Color.alpha(saved.getPixel(left - 1, cy)) != 0)
            left--;
        while (Color.alpha(saved.getPixel(right + 1, cy)) != 0)
            right++;
        // As wide as on the crop screen, and still centred.
        assertEquals(edges[2] - edges[0], right + 1 - left, 3);
        assertEquals(cx - left, right + 1 - cx, 3);
    }

    @Test
    public void pickerRightShowsTheLastThumbnailAndBackReturnsNothing() {
        // Built without an intent, since no editor starts it here.
        HDPhotosActivity picker = Robolectric.buildActivity(HDPhotosActivity.class).setup().visible().get();
        RecyclerView strip = picker.findViewById(R.id.recycler_view);
        picker.findViewById(R.id.right).performClick();
        // Position p shows bigImages[p + 1], as the first test relies on. The last image,
        // bigImages[length - 1], is therefore at position length - 2.
        Flows.await(() -> ((LinearLayoutManager) strip.getLayoutManager()).findLastVisibleItemPosition()
                == HDPhotosActivity.bigImages.length - 2);
        picker.findViewById(R.id.left).performClick();
        Flows.await(() -> ((LinearLayoutManager) strip.getLayoutManager()).findFirstVisibleItemPosition() == 0);

        picker.findViewById(R.id.back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }
}

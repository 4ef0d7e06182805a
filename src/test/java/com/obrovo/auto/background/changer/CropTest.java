/*
 * Robolectric tests, run with native graphics, drive the crop screen and the landing screen the
 * way a user would, then check the resulting pixels, dialogs, toasts, intents and permission
 * requests. They cover cutting along a traced outline, the tip dialog, a pick that fails to
 * decode, the camera path, starting without permissions, cropping with nothing traced, wipe, draw
 * and undo strokes, and feathering followed by stepping back.
 */
package com.obrovo.auto.background.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    @Test
    public void galleryPhotoIsCutAlongTheTracedOutline() throws Exception {
        CropActivity crop = Flows.openCrop();
        CropImageView view = crop.mCropImageView;
        assertEquals(200, view.source.getWidth());

        // The view maps screen touches back through its inverse image matrix, so a bitmap point is
        // first mapped forward to get where to touch.
        float[] p = Flows.map(view.getImageMatrix(), 50, 50);
        // The first down in crop mode, while startCrop is null, starts both outlines at this
        // point. The tray shows on down and hides on up.
        Flows.touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        assertEquals(View.VISIBLE, crop.previewTray.getVisibility());
        Flows.touch(view, MotionEvent.ACTION_UP, p[0], p[1]);
        assertEquals(View.INVISIBLE, crop.previewTray.getVisibility());
        // The stroke continues the outline from (50,50), in bitmap coordinates, so the traced area
        // is the square from 50 to 150 on each axis.
        Flows.stroke(view, 150, 50, 150, 150, 50, 150);
        crop.findViewById(R.id.btn_crop).performClick();

        // Points inside the square keep the source pixel exactly.
        for (int[] in : new int[][]{{100, 100}, {60, 60}, {140, 140}, {60, 140}})
            assertEquals(view.source.getPixel(in[0], in[1]), view.cropped.getPixel(in[0], in[1]));
        // Each of these points lies outside the square, past one side or a corner, and must come
        // out fully transparent.
        for (int[] out : new int[][]{{20, 20}, {180, 100}, {100, 190}, {40, 100}})
            assertEquals(0, Color.alpha(view.cropped.getPixel(out[0], out[1])));

        crop.findViewById(R.id.btn_done).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        float fx = editor.getFloatExtra("fx", -1), fy = editor.getFloatExtra("fy", -1);
        // The cut-out's position handed to the editor falls inside the traced square.
        assertTrue(fx > 50 && fx < 150 && fy > 50 && fy < 150);
        // finalCropped is the bitmap the editor draws, so it must hold the same cut as the view.
        assertEquals(view.cropped.getPixel(100, 100), CropActivity.finalCropped.getPixel(100, 100));
    }

    @Test
    public void tipShowsUntilDontShowIsTicked() throws Exception {
        File photo = Flows.writePhoto(new File(Environment.getExternalStorageDirectory(), "tip.png"));
        LandingActivity landing = Flows.landing();
        Intent open = Flows.pickFromGallery(landing, photo);
        CropActivity first = Robolectric.buildActivity(CropActivity.class, open).setup().visible().get();
        Flows.await(() -> first.mCropImageView.source != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();

        // Resetting makes getLatestDialog report only dialogs from the next screen.
        ShadowDialog.reset();
        CropActivity second = Robolectric.buildActivity(CropActivity.class, open).setup().visible().get();
        Flows.await(() -> second.mCropImageView.source != null);
        assertTrue("shown again while not ticked", ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.reset();
        Flows.openCrop(open);
        CropActivity third = Robolectric.buildActivity(CropActivity.class, open).setup().visible().get();
        Flows.await(() -> third.mCropImageView.source != null);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPickThatDoesNotDecodeClosesTheProgressAndOpensNothing() throws Exception {
        File notAPhoto = new File(Environment.getExternalStorageDirectory(), "note.png");
        // A .png name with text inside, so decoding fails.
        Files.write(notAPhoto.toPath(), "not a photo".getBytes());
        LandingActivity landing = Flows.landing();
        Flows.answerGallery(landing, notAPhoto);
        // The progress dialog must close even though decoding failed, and no screen opens after
        // it.
        Flows.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoOpensTheCropScreen() throws Exception {
        LandingActivity landing = Flows.landing();
        ShadowActivity.IntentForResult camera = Flows.addPhoto(landing, R.id.camera_item);
        ShadowActivity shadow = shadowOf(landing);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the capture intent asked for it, and the result is then
        // delivered with no data.
        Flows.writePhoto(new File(output.getPath()));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The crop screen is started later, not during receiveResult, so the test waits for it.
        Flows.await(() -> shadow.peekNextStartedActivity() != null);

        Intent open = shadow.getNextStartedActivity();
        // The crop screen gets the capture output's uri itself.
        assertEquals(output, open.getParcelableExtra("imageUri"));
        CropActivity crop = Flows.openCrop(open);
        // Glide decodes an opaque photo in 16 bits, so the colour comes back within a few steps.
        int pixel = crop.mCropImageView.source.getPixel(150, 20);
        assertTrue(Math.abs(Color.red(pixel) - 150) < 8 && Math.abs(Color.green(pixel) - 20) < 8
                && Math.abs(Color.blue(pixel) - 170) < 8);
    }

    @Test
    public void startWithoutPermissionAsksAndOpensNothing() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().visible().get();
        // No permission is granted here, so start asks for permissions instead of opening
        // anything.
        landing.findViewById(R.id.img_btn_start).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(landing).getLastRequestedPermission().requestedPermissions.length > 0);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(landing).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void cropNeedsATracedArea() throws Exception {
        CropActivity crop = Flows.openCrop();
        // Nothing has been traced, so crop shows a toast and stays in crop mode.
        crop.findViewById(R.id.btn_crop).performClick();
        assertEquals("Please select an area", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.mCropImageView.crop);
    }

    @Test
    public void wipeClearsDrawRestoresAndUndoDropsTheLastStroke() throws Exception {
        CropActivity crop = Flows.cropSquare();
        CropImageView view = crop.mCropImageView;
        int original = view.source.getPixel(100, 100);

        // Editing starts in wipe mode, with a 40 px brush: 30 px (on screen) off the stroke is untouched.
        int off = 100 + Math.round(30 / Flows.scale(view.getImageMatrix()));
        Flows.stroke(view, 70, 100, 130, 100);
        assertEquals(0, Color.alpha(view.cropped.getPixel(100, 100)));
        assertEquals(view.source.getPixel(100, off), view.cropped.getPixel(100, off));

        // Draw paints through a shader of source, so the wiped pixel comes back exactly.
        crop.findViewById(R.id.img_btn_draw).performClick();
        Flows.stroke(view, 70, 100, 130, 100);
        assertEquals(original, view.cropped.getPixel(100, 100));

        // The first undo drops the draw stroke and replays the wipe onto undoBitmap, so the pixel
        // is clear again. The second drops the wipe as well.
        crop.findViewById(R.id.btn_undo).performClick();
        assertEquals(0, Color.alpha(view.cropped.getPixel(100, 100)));
        crop.findViewById(R.id.btn_undo).performClick();
        assertEquals(original, view.cropped.getPixel(100, 100));

        crop.findViewById(R.id.img_btn_wipe).performClick();
        ((SeekBar) crop.findViewById(R.id.brush_seek_bar)).setProgress(80);
        Flows.stroke(view, 70, 100, 130, 100);
        assertEquals(0, Color.alpha(view.cropped.getPixel(100, off)));
    }

    @Test
    public void featherSoftensTheEdgeAndBackStepsOut() throws Exception {
        CropActivity crop = Flows.cropSquare();
        CropImageView view = crop.mCropImageView;
        // (52,100) is two pixels inside the square's left edge and fully opaque before feathering.
        assertEquals(255, Color.alpha(view.cropped.getPixel(52, 100)));

        crop.findViewById(R.id.btn_done_final).performClick();
        ((SeekBar) crop.findViewById(R.id.feather_seek_bar)).setProgress(40);
        // Feathering finishes after setProgress returns, so the test waits until the edge pixel is
        // partly transparent while the centre stays opaque.
        Flows.await(() -> {
            int alpha = Color.alpha(view.cropped.getPixel(52, 100));
            return alpha > 0 && alpha < 255;
        });
        assertEquals(255, Color.alpha(view.cropped.getPixel(100, 100)));

        // Each back steps out one stage: feather to edit with the sharp edge restored, then edit
        // to crop with the on-screen outline cleared. Only the third back closes the screen.
        crop.onBackPressed();
        assertTrue(view.edit);
        assertEquals(255, Color.alpha(view.cropped.getPixel(52, 100)));
        crop.onBackPressed();
        assertTrue(view.crop);
        assertTrue(view.path.isEmpty());
        assertFalse(crop.isFinishing());
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
    }
}

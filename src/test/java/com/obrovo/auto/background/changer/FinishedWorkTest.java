/*
 * Robolectric tests of the screens shown after saving. MyWork lists saved images; FinishedWork
 * previews one saved PNG and offers sharing, home, back and rating prompts. Most tests write a
 * 200x200 photo with Flows.writePhoto and open FinishedWork on its path through the
 * imageSaveLocation extra. Network state, installed packages, purchases and preferences are set on
 * Robolectric's shadows or stores before the screen is built, because it reads them as it opens.
 * The DecodingMedia shadow replaces MediaStore's bitmap loader so that previews carry real pixels.
 */
package com.obrovo.auto.background.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import common.Moreapp.adapter.config.InAppPurchaseManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FinishedWorkTest.DecodingMedia.class)
public class FinishedWorkTest {

    /** Robolectric's own getBitmap returns a blank bitmap; this one decodes the file, as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed once decoding ends. If decodeStream cannot read the file it
            // returns null, and that null is passed on.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static FinishedWork finished(String path, boolean myWork) {
        return screen(path, myWork).get();
    }

    /**
     * The screen is fully set up and visible when returned, so any dialog shown on opening is
     * already up for the caller.
     */
    private static ActivityController<FinishedWork> screen(String path, boolean myWork) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishedWork.class).putExtra("imageSaveLocation", path);
        // MyWork's own intent is checked only for the presence of this extra, so tests add it the
        // same way.
        if (myWork)
            intent.putExtra("mywork", "mywork");
        return Robolectric.buildActivity(FinishedWork.class, intent).setup().visible();
    }

    private static String photo() throws Exception {
        // Each call rewrites the same saved.png under external storage.
        return Flows.writePhoto(new File(Environment.getExternalStorageDirectory(), "saved.png")).getPath();
    }

    @Test
    public void myWorkShowsSavedImagesAndOpensOne() throws Exception {
        MainActivity main = Flows.openEditor(Flows.cropSquare());
        main.findViewById(R.id.btn_save).performClick();
        // Ten milliseconds pass between the two saves, after which the grid must list two images.
        SystemClock.sleep(10);
        main.findViewById(R.id.btn_save).performClick();
        // currentPath holds the latest save, and the grid's first item must open it, so the newest
        // image is listed first.
        String newest = MainActivity.imageViewFg.currentPath;

        MyWork myWork = Robolectric.buildActivity(MyWork.class).setup().visible().get();
        RecyclerView grid = myWork.findViewById(R.id.rv_images);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, myWork.findViewById(R.id.no_image).getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Waits until Glide has finished loading both thumbnails, not just until the items are
        // bound.
        Flows.await(() -> grid.getChildCount() == 2 && loaded(grid.getChildAt(0)) && loaded(grid.getChildAt(1)));

        grid.getChildAt(0).performClick();
        Intent open = shadowOf(myWork).getNextStartedActivity();
        assertEquals(newest, open.getStringExtra("imageSaveLocation"));
        assertTrue(open.hasExtra("mywork"));

        FinishedWork finished = Robolectric.buildActivity(FinishedWork.class, open).setup().visible().get();
        // The preview must match the decoded file in width and centre pixel, which relies on
        // DecodingMedia.
        Bitmap preview = ((BitmapDrawable) ((ImageView) finished.findViewById(R.id.previewThumb)).getDrawable()).getBitmap();
        Bitmap file = BitmapFactory.decodeFile(newest);
        assertEquals(file.getWidth(), preview.getWidth());
        assertEquals(file.getPixel(file.getWidth() / 2, file.getHeight() / 2), preview.getPixel(file.getWidth() / 2, file.getHeight() / 2));
        assertEquals(View.GONE, finished.findViewById(R.id.location_plus_promo).getVisibility());
        finished.findViewById(R.id.backBtn).performClick();
        assertTrue(finished.isFinishing());
    }

    private static boolean loaded(View item) {
        // Glide keeps its request in the image view's tag. A null tag means no load has started
        // yet.
        Request request = (Request) item.findViewById(R.id.iv_photo).getTag();
        return request != null && request.isComplete();
    }

    @Test
    public void myWorkWithAnEmptyFolderShowsTheNoImageText() {
        // Flows.landing grants the storage permissions, and nothing is saved, so MyWork finds no
        // images.
        Flows.landing();
        MyWork myWork = Robolectric.buildActivity(MyWork.class).setup().visible().get();
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.no_image).getVisibility());
        assertEquals(View.INVISIBLE, myWork.findViewById(R.id.rv_images).getVisibility());
    }

    @Test
    public void shareToAllAppsSendsTheFile() throws Exception {
        String path = photo();
        FinishedWork finished = finished(path, true);
        finished.findViewById(R.id.all_share_btn).performClick();
        Intent chooser = shadowOf(finished).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent with no package set, so the chooser is not limited to
        // one app. Its stream is a file URI of the saved path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(null, send.getPackage());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void appSharesNeedTheAppAndANetwork() throws Exception {
        FinishedWork finished = finished(photo(), true);
        String[][] apps = {{"com.facebook.katana", "Facebook"}, {"com.instagram.android", "Instagram"},
                {"com.whatsapp", "Whatsapp"}};
        int[] buttons = {R.id.fb_share_btn, R.id.instagram_share_btn, R.id.whatsapp_share_btn};
        // Each app is tried first while its package is missing: a toast naming it appears and
        // nothing starts.
        for (int i = 0; i < 3; i++) {
            finished.findViewById(buttons[i]).performClick();
            assertEquals(apps[i][1] + " App is not installed", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(finished).getNextStartedActivity());

            PackageInfo info = new PackageInfo();
            info.packageName = apps[i][0];
            // Installing a package by name alone is enough for the share to go ahead. The SEND may
            // arrive bare or inside a chooser, so it is unwrapped when needed.
            shadowOf(finished.getPackageManager()).installPackage(info);
            finished.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(finished).getNextStartedActivity();
            Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
                    ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i][0], send.getPackage());
        }

        // Offline, every button shows the same toast even though all three packages are now
        // installed.
        Flows.offline();
        for (int button : buttons) {
            // Resets so the toast checked is the one from this click.
            ShadowToast.reset();
            finished.findViewById(button).performClick();
            assertEquals("No internet connection :(", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void homeBringsTheLandingScreenForwardOnceRatedOrOffline() throws Exception {
        Flows.landing();
        // With a rating stored, no love dialog appears and the promo is visible.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("CutPasteRate", "yes").commit();
        FinishedWork rated = finished(photo(), false);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, rated.findViewById(R.id.location_plus_promo).getVisibility());
        rated.findViewById(R.id.homeBtn).performClick();
        Intent home = shadowOf(rated).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes home return to the existing landing screen rather than stack a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // With preferences cleared and the device offline, the love dialog opens, is cancelled,
        // and home still leads to the landing screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Flows.offline();
        FinishedWork offline = finished(photo(), false);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        offline.findViewById(R.id.homeBtn).performClick();
        assertEquals(LandingActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    /** Offline, the love dialog is dismissed and back is tapped: has the screen finished? */
    private static boolean backFinishes() throws Exception {
        FinishedWork finished = finished(photo(), false);
        // Cancels the love dialog so the screen's own back button is the one tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        finished.findViewById(R.id.backBtn).performClick();
        return finished.isFinishing();
    }

    @Test
    public void backLeavesTheScreenWithAdsAndAfterTheyAreRemoved() throws Exception {
        Flows.offline();
        LandingActivity landing = Flows.landing();
        assertTrue("with ads", backFinishes());
        // Records the remove-ads product for this package, then runs the same back flow again.
        InAppPurchaseManager.getInstance().recordPurchase(landing, landing.getPackageName() + ".removeads");
        assertTrue("ads removed", backFinishes());
    }

    @Test
    public void theShakingPromoIconStopsWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<FinishedWork> screen = screen(photo(), true);
        // Held in an array so the anonymous listener can increment it.
        int[] shakes = {0};
        // setAnimationListener keeps a single listener, so this one replaces any the screen set;
        // only starts are counted.
        screen.get().mShakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                shakes[0]++;
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Advances the main looper five seconds so the shake has time to start.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shakes[0] > 0);
        // After destroy, five more seconds must start no shake, so the screen has stopped
        // scheduling them.
        screen.destroy();
        shakes[0] = 0;
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, shakes[0]);
    }

    @Test
    public void loveYesLeadsToRateWhoseYesOpensTheStore() throws Exception {
        Flows.landing();
        FinishedWork finished = finished(photo(), false);
        ShadowDialog love = shadowOf(ShadowDialog.getLatestDialog());
        // Yes on the love dialog stores CutPasteLove and dismisses it, and the rate dialog becomes
        // the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(finished).getString("CutPasteLove", "no"));
        assertTrue(love.hasBeenDismissed());

        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(finished).getString("CutPasteRate", "no"));
        // Yes on the rate dialog stores CutPasteRate and opens the store page for this package.
        Intent store = shadowOf(finished).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + finished.getPackageName(), store.getDataString());
    }
}

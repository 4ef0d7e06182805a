/*
 * Robolectric tests of the landing screen. Its menu entries open store and privacy addresses, and
 * the remove-ads entry and banner hide once a purchase is recorded and broadcast. Back chains the
 * love, rate and exit dialogs when online but goes straight to exit when offline. Each screen
 * comes from Flows.landing or is built after granting permissions, with the network state set
 * first where it matters.
 */
package com.obrovo.auto.background.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import common.Moreapp.adapter.config.InAppPurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    /**
     * Clicks the entry and checks that it started a VIEW intent for exactly this address.
     */
    private static void assertOpens(LandingActivity landing, int entry, String address) {
        landing.findViewById(entry).performClick();
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    @Test
    public void ratePrivacyAndMoreAppsOpenTheirAddresses() {
        LandingActivity landing = Flows.landing();
        assertOpens(landing, R.id.rate_view, "market://details?id=" + landing.getPackageName());
        assertOpens(landing, R.id.privacy_view, "https://app-privacy.example/privacy-policy.html");
        assertOpens(landing, R.id.more_app_view, "market://search?q=pub:Obrovo");
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseIsBroadcast() {
        Flows.offline();
        LandingActivity landing = Flows.landing();
        // While no purchase exists, tapping remove-ads leaves both the entry and the banner
        // visible.
        landing.findViewById(R.id.remove_ads_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.remove_ads_view).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.smart_banner).getVisibility());

        InAppPurchaseManager.getInstance().recordPurchase(landing, landing.getPackageName() + ".removeads");
        // The purchase is recorded first, then this broadcast is sent. await runs the main looper
        // until the entry hides.
        landing.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
        Flows.await(() -> landing.findViewById(R.id.remove_ads_view).getVisibility() == View.GONE);
        assertEquals(View.GONE, landing.findViewById(R.id.smart_banner).getVisibility());
    }

    @Test
    public void backOnlineChainsLoveRateAndExit() {
        LandingActivity landing = Flows.landing();
        // The ad service answers "no fill": the banner hides, the remove-ads entry stays.
        Flows.await(() -> landing.findViewById(R.id.smart_banner).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.remove_ads_view).getVisibility());

        // Online, back opens the love dialog; yes there stores CutPasteLove and opens the rate
        // dialog.
        landing.onBackPressed();
        Dialog love = ShadowDialog.getLatestDialog();
        assertTrue(love instanceof LandingActivity.LoveDialog);
        love.findViewById(R.id.save).performClick();
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(landing).getString("CutPasteLove", "no"));

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof LandingActivity.RateDialog);
        // Cancelling the rate dialog opens the exit dialog, whose yes finishes the screen.
        rate.findViewById(R.id.cancel).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof LandingActivity.ExitDialog);
        exit.findViewById(R.id.save).performClick();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void twoLandingScreensAreDestroyedInTurn() {
        Flows.grantPermissions();
        ActivityController<LandingActivity> first = Robolectric.buildActivity(LandingActivity.class).setup();
        ActivityController<LandingActivity> second = Robolectric.buildActivity(LandingActivity.class).setup();
        first.destroy();
        // The system checks this flag after onDestroy and throws when super.onDestroy() was skipped.
        ReflectionHelpers.setField(second.get(), "mCalled", false);
        second.destroy();
        // super.onDestroy sets mCalled back to true, so this shows the second destroy reached it
        // after the first screen was gone.
        assertTrue((Boolean) ReflectionHelpers.getField(second.get(), "mCalled"));
    }

    @Test
    public void backOfflineOpensTheExitDialogAtOnce() {
        Flows.offline();
        LandingActivity landing = Flows.landing();
        landing.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LandingActivity.ExitDialog);
        // Cancelling the exit dialog leaves the screen running.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(landing.isFinishing());
    }
}

/*
 * Resolves the app's launcher activity through the package manager and checks that it is
 * LandingActivity. It then starts that activity through Robolectric and checks that the banner
 * uses a non-default typeface and that six controls are visible. Finally it prints one line naming
 * the component, the banner text and those controls.
 */
package com.obrovo.auto.background.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): resolves the manifest's MAIN/LAUNCHER activity, starts it and
 * prints what the landing screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsTheLandingScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        ComponentName component = launch.getComponent();
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(component.getClassName()).asSubclass(Activity.class);
        assertEquals(LandingActivity.class, launcher);

        // Passing the launch intent gives the activity the same intent the launcher would; setup()
        // runs create through resume, and visible() attaches the window.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        TextView banner = activity.findViewById(R.id.app_banner);
        assertNotNull(banner.getTypeface());
        assertNotEquals(Typeface.DEFAULT, banner.getTypeface());
        StringBuilder shown = new StringBuilder("Started " + component.flattenToShortString() + ": \"" + banner.getText() + "\"");
        int[] ids = {R.id.img_btn_start, R.id.img_btn_my_work, R.id.rate_view, R.id.privacy_view,
                R.id.more_app_view, R.id.remove_ads_view};
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            // Appends resource entry names such as img_btn_start, so the printed line lists the
            // checked controls.
            shown.append(", ").append(activity.getResources().getResourceEntryName(id));
        }
        System.out.println(shown);
    }
}

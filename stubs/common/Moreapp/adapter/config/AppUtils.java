// Stand-in for the maker's common library: the ad flag, read from the billing stand-in, and the
// store and web entries, each of which opens its address in a VIEW intent.
package common.Moreapp.adapter.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

    /** True until the remove-ads product (the package name plus ".removeads") is bought. */
    public static boolean isBannerAdsNeedToShow(Context context) {
        return !InAppPurchaseManager.getInstance().isPurchased(context, context.getPackageName() + ".removeads");
    }

    public static void updateRateClicked(Activity activity) {
        launchUrl(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void moreAppClicked(Activity activity) {
        launchUrl(activity, "market://search?q=pub:Obrovo");
    }

    public static void launchUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

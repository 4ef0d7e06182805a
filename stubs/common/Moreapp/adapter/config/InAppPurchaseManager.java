// Stand-in for the maker's billing library. There is no store here: every purchase flow answers
// unpaid, and nothing in the app marks a product bought. Only a test's own call to
// recordPurchase() may do that.
package common.Moreapp.adapter.config;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class InAppPurchaseManager {

    private static final InAppPurchaseManager INSTANCE = new InAppPurchaseManager();

    public static InAppPurchaseManager getInstance() {
        return INSTANCE;
    }

    public void startPurchaseFlow(Activity activity, String sku) {
        Toast.makeText(activity, "Purchase not completed: the store is not available", Toast.LENGTH_LONG).show();
    }

    boolean isPurchased(Context context, String sku) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("purchased:" + sku, false);
    }

    /** For tests only: records sku as bought, as a completed store purchase would. */
    public void recordPurchase(Context context, String sku) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("purchased:" + sku, true).commit();
    }
}

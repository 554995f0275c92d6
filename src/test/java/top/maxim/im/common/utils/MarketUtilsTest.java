/*
 * Checks how MarketUtils picks an app store and opens the app's listing. The installer package
 * recorded by the package manager picks the store. The static Build.MANUFACTURER value picks a
 * vendor, and that vendor falls back to a web listing when no store app can take the intent. Both
 * tests read the intent that the activity started through its Robolectric shadow.
 */
package top.maxim.im.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MarketUtilsTest {

    @Test
    public void opensTheInstallingStoresListing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records the installing store for this package; getMarketVendor reads it back.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.xiaomi.market");

        MarketUtils.openMarket(activity, MarketUtils.getMarketVendor(activity));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store's own URI scheme with this package's id, addressed to the store's package
        // only.
        assertEquals("mimarket://details?id=" + activity.getPackageName(), started.getDataString());
        assertEquals("com.xiaomi.market", started.getPackage());
    }

    @Test
    public void oppoDeviceFallsBackToTheWebListingWhenNoStoreAnswers() {
        // Overwrites the static manufacturer field before the activity is built, so the vendor
        // check maps it to the vendor constant asserted next.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OnePlus");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(MarketUtils.VENDOR_OPPO, MarketUtils.getMarketVendor(activity));
        String web = "https://app.market.oppo.com/details?packagename=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
        // Only a browser is registered for the web URL; nothing answers the store intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(webIntent, browser);
        // With checkActivities(true), startActivity throws for an intent nothing resolves, so the
        // store intent fails and the code must open the web URL.
        shadowOf(activity.getApplication()).checkActivities(true);

        MarketUtils.openMarket(activity, MarketUtils.VENDOR_OPPO);

        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

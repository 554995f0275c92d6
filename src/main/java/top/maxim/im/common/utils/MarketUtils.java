/*
 * Works out which app store this app was installed from and opens the app's listing in that store.
 * getMarketVendor checks the installer package first and falls back to the device manufacturer or
 * brand. openMarket turns a vendor string into a store-specific URI plus an optional target
 * package and starts it; only OPPO gets extra fallbacks. The public vendor constants are the
 * values the two methods share.
 */
package top.maxim.im.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class MarketUtils {

    public static final String VENDOR_HUAWEI = "HUAWEI";
    public static final String VENDOR_HONOR = "HONOR";
    public static final String VENDOR_XIAOMI = "XIAOMI";
    public static final String VENDOR_OPPO = "OPPO";
    public static final String VENDOR_VIVO = "VIVO";
    public static final String VENDOR_TENCENT = "TENCENT";
    public static final String VENDOR_QIHOO = "360";
    public static final String VENDOR_GOOGLE_PLAY = "GOOGLE_PLAY";
    public static final String VENDOR_OTHER = "OTHER";

    private static final String PKG_HUAWEI = "com.huawei.appmarket";
    private static final String PKG_HONOR = "com.hihonor.appmarket";
    private static final String PKG_XIAOMI = "com.xiaomi.market";
    private static final String PKG_OPPO = "com.oppo.market";
    private static final String PKG_OPPO_HEYTAP = "com.heytap.market";
    private static final String PKG_VIVO = "com.bbk.appstore";
    private static final String PKG_TENCENT = "com.tencent.android.qqdownloader";
    private static final String PKG_QIHOO = "com.qihoo.appstore";
    private static final String PKG_GOOGLE_PLAY = "com.android.vending";

    public static String getMarketVendor(Context context) {
        // Stays "" if the lookup throws; getInstallerPackageName can also return null, and the
        // equals checks below match neither value.
        String installer = "";
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception ignored) {
        }
        if (PKG_HUAWEI.equals(installer)) return VENDOR_HUAWEI;
        if (PKG_HONOR.equals(installer)) return VENDOR_HONOR;
        if (PKG_XIAOMI.equals(installer)) return VENDOR_XIAOMI;
        if (PKG_OPPO.equals(installer) || PKG_OPPO_HEYTAP.equals(installer)) return VENDOR_OPPO;
        if (PKG_VIVO.equals(installer)) return VENDOR_VIVO;
        if (PKG_TENCENT.equals(installer)) return VENDOR_TENCENT;
        if (PKG_QIHOO.equals(installer)) return VENDOR_QIHOO;
        if (PKG_GOOGLE_PLAY.equals(installer)) return VENDOR_GOOGLE_PLAY;

        // Brand matching only detects OPPO, VIVO, XIAOMI, HUAWEI and HONOR; Tencent, 360 and
        // Google Play come only from the installer. Sub-brands map to their parent, e.g. a OnePlus
        // device gives OPPO and a Redmi gives XIAOMI.
        String brand = Build.MANUFACTURER;
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        if (brand == null) brand = "";
        // Locale.US makes the lowercasing independent of the device language, so the substring
        // tests behave the same on every device.
        brand = brand.toLowerCase(Locale.US);
        if (brand.contains("oppo") || brand.contains("oneplus")) return VENDOR_OPPO;
        if (brand.contains("vivo")) return VENDOR_VIVO;
        if (brand.contains("xiaomi") || brand.contains("redmi")) return VENDOR_XIAOMI;
        if (brand.contains("huawei")) return VENDOR_HUAWEI;
        if (brand.contains("honor")) return VENDOR_HONOR;
        return VENDOR_OTHER;
    }

    /**
     * getPackageInfo throws when the package is not installed, and that is read as false.
     */
    private static boolean hasPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void openMarket(Activity activity, String vendor) {
        String pkg = activity.getPackageName();
        String marketUri;
        String marketPkg = null;

        if (VENDOR_HUAWEI.equals(vendor)) {
            marketUri = "appmarket://details?id=" + pkg;
            marketPkg = PKG_HUAWEI;
        } else if (VENDOR_HONOR.equals(vendor)) {
            marketUri = "market://details?id=" + pkg;
            marketPkg = PKG_HONOR;
        } else if (VENDOR_XIAOMI.equals(vendor)) {
            marketUri = "mimarket://details?id=" + pkg;
            marketPkg = PKG_XIAOMI;
        } else if (VENDOR_OPPO.equals(vendor)) {
            marketUri = "oppomarket://details?packagename=" + pkg;
            // The HeyTap store package is tried before the older OPPO one; if neither is
            // installed, marketPkg stays null and the intent goes to any app that handles the URI.
            if (hasPackage(activity, PKG_OPPO_HEYTAP)) {
                marketPkg = PKG_OPPO_HEYTAP;
            } else if (hasPackage(activity, PKG_OPPO)) {
                marketPkg = PKG_OPPO;
            }
        } else if (VENDOR_VIVO.equals(vendor)) {
            marketUri = "vivomarket://details?id=" + pkg;
            marketPkg = PKG_VIVO;
        } else if (VENDOR_TENCENT.equals(vendor)) {
            marketUri = "tmast://appdetails?pname=" + pkg;
            marketPkg = PKG_TENCENT;
        } else if (VENDOR_QIHOO.equals(vendor)) {
            marketUri = "market://details?id=" + pkg;
            marketPkg = PKG_QIHOO;
        } else if (VENDOR_GOOGLE_PLAY.equals(vendor)) {
            marketUri = "market://details?id=" + pkg;
            marketPkg = PKG_GOOGLE_PLAY;
        } else {
            marketUri = "market://details?id=" + pkg;
        }

        if (tryStart(activity, marketUri, marketPkg)) return;

        if (VENDOR_OPPO.equals(vendor)) {
            String oppoAppUri = "market://details?id=" + pkg;
            if (tryStart(activity, oppoAppUri, marketPkg)) return;
            String oppoWeb = "https://app.market.oppo.com/details?packagename=" + pkg;
            tryStart(activity, oppoWeb, null);
        }
    }

    private static boolean tryStart(Activity activity, String uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        // Only ActivityNotFoundException is caught and reported as false, which lets openMarket
        // fall through to its next URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

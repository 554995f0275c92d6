/*
 * Prepares an Intent that shares content URIs, so receiving apps can read them and, if asked,
 * write them. prepareIntent filters and de-duplicates the URIs, adds the grant flags and attaches
 * the URIs as ClipData. It then grants the permission to each package with an activity that
 * resolves the intent. createChooser copies the grant flags and ClipData onto a chooser wrapper,
 * so prepareIntent must run on the source intent first.
 */
package top.maxim.im.common.utils;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class IntentUriGrantHelper {

    private static final String DEFAULT_CLIP_LABEL = "shared_uri";

    private IntentUriGrantHelper() {
    }

    private static void attachClipData(Context context, Intent intent, String clipLabel, List<Uri> uris) {
        if (uris.isEmpty()) {
            return;
        }
        // newUri looks up the first URI's MIME type through the resolver; the remaining URIs are
        // added as plain items, so all of them travel in one ClipData.
        ClipData clipData = ClipData.newUri(context.getContentResolver(), resolveClipLabel(clipLabel), uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clipData.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clipData);
    }

    private static List<Uri> collectGrantUris(Uri... uris) {
        Set<Uri> unique = new LinkedHashSet<>();
        for (Uri uri : uris) {
            if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                continue;
            }
            unique.add(uri);
        }
        return new ArrayList<>(unique);
    }

    public static Intent createChooser(Intent sourceIntent, CharSequence title) {
        Intent chooserIntent = Intent.createChooser(sourceIntent, title);
        // buildGrantFlags(true) serves as a mask, so only the read and write grant bits actually
        // set on the source are copied, not its other flags.
        chooserIntent.addFlags(sourceIntent.getFlags() & buildGrantFlags(true));
        chooserIntent.setClipData(sourceIntent.getClipData());
        return chooserIntent;
    }

    private static void grantResolvedActivities(Context context, Intent intent, List<Uri> uris, int flags) {
        PackageManager packageManager = context.getPackageManager();
        // Each package with an activity matching the intent under MATCH_DEFAULT_ONLY gets every
        // URI granted with the same flags.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                continue;
            }
            String targetPackage = resolveInfo.activityInfo.packageName;
            if (targetPackage == null || targetPackage.isEmpty()) {
                continue;
            }
            for (Uri uri : uris) {
                context.grantUriPermission(targetPackage, uri, flags);
            }
        }
    }

    public static void prepareIntent(Context context, Intent intent, boolean writable, String clipLabel, Uri... uris) {
        if (context == null || intent == null || uris == null || uris.length == 0) {
            return;
        }
        List<Uri> grantUris = collectGrantUris(uris);
        if (grantUris.isEmpty()) {
            return;
        }
        int flags = buildGrantFlags(writable);
        intent.addFlags(flags);
        attachClipData(context, intent, clipLabel, grantUris);
        grantResolvedActivities(context, intent, grantUris, flags);
    }

    public static String resolveClipLabel(String clipLabel) {
        // Null, empty or whitespace-only labels fall back to "shared_uri"; others are trimmed,
        // e.g. "  photo " becomes "photo".
        if (clipLabel == null || clipLabel.trim().isEmpty()) {
            return DEFAULT_CLIP_LABEL;
        }
        return clipLabel.trim();
    }

    public static int buildGrantFlags(boolean writable) {
        return Intent.FLAG_GRANT_READ_URI_PERMISSION
                | (writable ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0);
    }
}

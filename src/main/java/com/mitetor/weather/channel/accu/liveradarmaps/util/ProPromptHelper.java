/*
 * Sends the user to store pages and to a share sheet through implicit intents. Each open method
 * first tries a market: URI. If no activity handles it, the method retries with the equivalent
 * https page, and any other failure is ignored. shareApp asks findShareIntent for one send intent
 * per keyword, then shows them all in a single chooser. Every started intent carries
 * FLAG_ACTIVITY_NEW_TASK, which allows a non-Activity context.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ProPromptHelper {

    /**
     * The store-scheme and web addresses come in pairs; each open method uses the second of its
     * pair only as a fallback.
     */
    private static final String PRO_PAGE_STORE = "market://details?id=com.mitetor.weather.channel.accu.liveradarmaps.pro";
    private static final String PRO_PAGE_WEB = "https://play.google.com/store/apps/details?id=com.mitetor.weather.channel.accu.liveradarmaps.pro";
    private static final String FREE_PAGE_WEB = "https://play.google.com/store/apps/details?id=com.mitetor.weather.channel.accu.liveradarmaps";
    private static final String FREE_PAGE_STORE = "market://details?id=com.mitetor.weather.channel.accu.liveradarmaps";
    private static final String DEVELOPER_PAGE_STORE = "market://developer?id=Sample+Studio";
    private static final String DEVELOPER_PAGE_WEB = "https://play.google.com/store/apps/developer?id=Sample+Studio";

    public static void openProPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse(PRO_PAGE_STORE));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse(PRO_PAGE_WEB));
                context.startActivity(intent);
            } catch (Exception ignore) {
            }
        }
    }

    public static void openDeveloperPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse(DEVELOPER_PAGE_STORE));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse(DEVELOPER_PAGE_WEB));
                context.startActivity(intent);
            } catch (Exception ignore) {
            }
        }
    }

    public static void openAppPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse(FREE_PAGE_STORE));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse(FREE_PAGE_WEB));
                context.startActivity(intent);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Keywords are tried in array order, and a keyword with no matching app adds nothing. The
     * first intent found becomes the chooser's main target and the others are shown as extra
     * choices. If none match, nothing is shown.
     */
    public static void shareApp(Context context) {
        if (context == null) return;
        List<Intent> shareIntents = new ArrayList<>();
        String[] prioritySites = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String site:prioritySites) {
            Intent intent = findShareIntent(context, site);
            if (intent != null) shareIntents.add(intent);
        }
        if (shareIntents.isEmpty()) return;
        try {
            // remove(0) takes the first intent out of the list, so it is not offered twice as an
            // initial intent.
            Intent wrapperIntent = Intent.createChooser(shareIntents.remove(0), "Share app");
            wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Then add the rest
            wrapperIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    shareIntents.toArray(new Parcelable[shareIntents.size()]));
            // Then try to start the new activity
            context.startActivity(wrapperIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Lists every activity that accepts ACTION_SEND for the chosen MIME type and takes the first
     * whose lowercase package or activity name contains the keyword. That match is pinned as the
     * target package, with a subject and the app's store link as text. It returns null when
     * nothing matches.
     */
    private static Intent findShareIntent(Context context, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (url.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(shareIntent, 0);
        if (resolves.isEmpty()) return null;
        for (ResolveInfo info : resolves) {
            if (info.activityInfo.packageName.toLowerCase().contains(url)
                    || info.activityInfo.name.toLowerCase().contains(url)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.mitetor.weather.channel.accu.liveradarmaps");
                shareIntent.setPackage(info.activityInfo.packageName);
                return shareIntent;
            }
        }
        return null;
    }
}

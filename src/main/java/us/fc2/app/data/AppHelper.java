/*
 * Static helpers that read App rows from the content provider and hand an App to other activities:
 * installing a downloaded package, opening its store page, sharing, opening system settings,
 * launching it, and reading installed version codes. The two lookups query AppProvider.appsUri
 * with the shared columns projection and build an App from the first matching row.
 * openDownloadedApk and isApkDownloaded build the same file name in the public Downloads
 * directory, so the two must stay in step. Every intent starter catches ActivityNotFoundException,
 * so a device with no handler does nothing, except for openApkFile's fallback.
 */
package us.fc2.app.data;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

import us.fc2.app.AppStore;
import us.fc2.app.model.App;
import us.fc2.app.provider.AppProvider;

public class AppHelper implements App.Columns {

    /**
     * Projection for app queries. It leaves out three columns of the apps table (is_installed,
     * update_date and sort_index), so these lookups do not read them.
     */
    public static final String[] columns = {
            "_id",
            "title",
            "publisher",
            "publisher_id",
            "description",
            "update_info",
            "package_name",
            "version_name",
            "version_code",
            "local_version_code",
            "icon_url",
            "screen_shots",
            "is_adult",
            "category_id",
            "price",
            "rating",
            "is_purchased",
            "is_comment_wrote",
            "download_url",
            "download_count",
            "min_sdk_version",
            "link_url",
            "google_play_url",
            "is_ad_app",
            "priority"
    };

    /**
     * Returns null when the context is null or no row has this _id. The id is bound as a selection
     * argument, not concatenated into the where clause.
     */
    public static App getAppById(Context context, long appId) {
        App app = null;
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            String where = "_id = ?";
            String[] parameters = {Long.toString(appId)};
            Cursor cursor = null;
            try {
                cursor = cr.query(AppProvider.appsUri, columns, where, parameters, null);
                if (cursor != null && cursor.moveToFirst()) {
                    app = new App(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return app;
    }

    /**
     * No sort order is given, so if several rows share a package name, the result is whichever row
     * the provider yields first. Returns null when no row matches.
     */
    @Nullable
    public static App getAppByPackageName(@NonNull Context context, @NonNull String packageName) {
        App app = null;
        ContentResolver cr = context.getContentResolver();
        String where = "package_name = ?";
        String[] parameters = {packageName};
        Cursor cursor = null;
        try {
            cursor = cr.query(AppProvider.appsUri, columns, where, parameters, null);
            if (cursor != null && cursor.moveToFirst()) {
                app = new App(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return app;
    }

    /**
     * For package com.example.game at version 1.2, the file looked for is
     * Downloads/com.example.game_v1.2.apk. If that file is missing, nothing happens.
     */
    public static void openDownloadedApk(@NonNull Context context, @NonNull App app) {
        if (isApkDownloaded(app)) {
            String fileName = app.getPackageName() + "_v" + app.getVersionName() + ".apk";
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File target = new File(downloads, fileName);
            openApkFile(context, target);
        }
    }

    /**
     * Does nothing when the file does not exist.
     */
    public static void openApkFile(@NonNull Context context, @NonNull File apkFile) {
        if (apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets this start an activity from a non-activity context, such as an
            // application or service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority must match a FileProvider registered in the manifest, and the file
            // must lie under one of its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "us.fc2.app.provider.FileProvider", apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Each activity that can handle the install intent gets read and write access to the
            // content Uri. A receiver cannot open a FileProvider Uri without such a grant.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            try {
                context.startActivity(intent);
                Log.d("AppHelper", "  Uri : " + uri.toString());
            } catch (ActivityNotFoundException e) {
                // Fall back to a plain file Uri
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                // This retry is outside any try block, so if no activity accepts the file Uri
                // either, ActivityNotFoundException reaches the caller.
                context.startActivity(intent);
            }
        }
    }

    /**
     * Checks only that a file with the expected name exists, using the same naming as
     * openDownloadedApk.
     */
    public static boolean isApkDownloaded(@NonNull App app) {
        String fileName = app.getPackageName() + "_v" + app.getVersionName() + ".apk";
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File target = new File(downloads, fileName);
        return target.exists();
    }

    public static void openGooglePlayPage(@NonNull Context context, @NonNull App app, @Nullable String referrer) {
        Uri googlePlayUri = Uri.parse(app.getGooglePlayUrl());
        Uri.Builder builder = googlePlayUri.buildUpon();
        // A non-empty referrer is appended as a query parameter, so a URL ending in ?id=x becomes
        // ?id=x&referrer=abc. A null or empty referrer leaves the stored URL unchanged.
        if (!TextUtils.isEmpty(referrer)) {
            builder.appendQueryParameter("referrer", referrer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Not available on your terminal!
        }

    }

    public static void shareApp(@NonNull Context context, @NonNull App app) {
        // The shared text is the quoted title, a dash, then the URL chosen by getAppUrl, for
        // example "Puzzle" - followed by that URL.
        String title = "\"" + app.getTitle() + "\"";
        String appUrl = getAppUrl(app);
        String shareText = title + " - " + appUrl;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Not available on your terminal!
        }
    }

    public static void openAppSettings(@NonNull Context context, @NonNull App app) {
        // The application details settings screen expects a package: scheme Uri naming the target
        // package.
        Uri uri = Uri.parse("package:" + app.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Not available on your terminal!
        }
    }

    /**
     * Unlike the other intent helpers, this one ignores a null context or app. It also does
     * nothing when PackageManager returns no launch intent, as happens when the package is not
     * installed or has no launcher activity.
     */
    public static void launchApp(Context context, App app) {
        if (context == null || app == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Not available on your terminal!
            }
        }
    }

    /**
     * The result is the link URL if set, else the store URL, else a page on the site. For example,
     * with both URLs empty and id 42, the result is the site Uri with path segment app and query
     * app_id=42.
     */
    public static String getAppUrl(@NonNull App app) {
        String appUrl;
        if (TextUtils.isEmpty(app.getLinkUrl())) {
            if (TextUtils.isEmpty(app.getGooglePlayUrl())) {
                Uri.Builder builder = AppStore.getSiteUri().buildUpon();
                builder.appendEncodedPath("app");
                builder.appendQueryParameter("app_id", String.valueOf(app.getId()));
                appUrl = builder.build().toString();
            } else {
                appUrl = app.getGooglePlayUrl();
            }
        } else {
            appUrl = app.getLinkUrl();
        }
        return appUrl;
    }

    /**
     * A null context yields -1.
     */
    public static int getCurrentVersionCode(Context context) {
        if (context == null) {
            return -1;
        }
        return getPackageVersionCode(context, context.getPackageName());
    }

    /**
     * Reads versionCode from PackageManager and returns -1 for a null context. A package name that
     * is not installed ends in an unchecked RuntimeException wrapping NameNotFoundException, so
     * callers looking up other packages need to catch it.
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        int version;
        try {
            if (context == null) {
                version = -1;
            } else {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                version = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return version;
    }
}

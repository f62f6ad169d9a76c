/*
 * Handles a download broadcast. For ACTION_DOWNLOAD_COMPLETE it looks up the finished file's URI
 * and MIME type from DownloadManager, grants read and write access on that URI to each activity
 * that can view it, and starts that view intent. Any other action with extras opens the system
 * downloads list instead. Intents without extras are only logged. Every activity is started with
 * FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an Activity.
 */
package us.fc2.app;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static String tag = "DownloadCompleteReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "+ onReceive(Context, Intent)");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(tag, "  extras is null");
        } else {
            String action = intent.getAction();
            Log.d(tag, "  action : " + action);

            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                for (String key : extras.keySet()) {
                    Log.d(tag, "  " + key + " : " + extras.get(key).toString());
                }

                try {
                    // The id tells DownloadManager which finished download to look up.
                    long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                    // A failed download has no file to install.
                    if (uri == null) {
                        return;
                    }
                    String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                    installIntent.setDataAndType(uri, mimeType);

                    PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : resolveInfos) {
                        // Permission is granted to every package that can handle the intent,
                        // because the chooser may pick any of them and the content URI is
                        // otherwise not readable by them.
                        context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    context.startActivity(installIntent);
                } catch (ActivityNotFoundException e) {
                    // nop
                }
            } else {
                Intent viewIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

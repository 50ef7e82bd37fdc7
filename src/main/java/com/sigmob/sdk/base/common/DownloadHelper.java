/*
 * Static helpers around the system DownloadManager. They enqueue an ad's package under the
 * material's title, check whether a URL is still in flight, and send a download error to
 * TrackingReporter.
 */
package com.sigmob.sdk.base.common;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sigmob.sdk.base.common.tracking.TrackingReporter;
import com.sigmob.sdk.base.common.tracking.TrackingType;
import com.sigmob.sdk.base.models.AdUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads an ad's package through the system DownloadManager.
 */
public final class DownloadHelper {
    private DownloadHelper() {
    }

    public static void startDownload(Context context, String url, AdUnit ad) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(ad.getMaterial().title);
        // The notification stays up while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * True while DownloadManager holds the url pending, running or paused.
     */
    public static boolean isDownloading(Context context, String url) {
        if (url == null) {
            return false;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Queries all downloads without a filter and matches them in Java. The cursor is closed by
        // try-with-resources, and a null cursor yields false.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor != null && cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Successful and failed entries are skipped; only pending, running or paused ones
                // count.
                boolean active = status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED;
                // The URL must equal the stored request URI exactly.
                if (active && url.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void reportDownloadError(AdUnit ad, String category, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("sub_category", "error");
        map.put("error_message", message);
        // Sent as a SIGMOB_TRACKING point under REWARDED_VIDEO with the ad's request id; category
        // is passed through unchanged.
        TrackingReporter.getInstance().report(ad, TrackingType.SIGMOB_TRACKING, AdFormat.REWARDED_VIDEO, ad.getRequestId(), category, map);
    }
}

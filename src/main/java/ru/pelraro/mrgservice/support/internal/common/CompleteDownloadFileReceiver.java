/*
 * Turns the system's download-complete broadcast into a callback that says whether the download
 * succeeded and gives the last path segment of its URI. onReceive drops null intents, a missing
 * listener and any other action. It then reads the download id from the extra, queries
 * DownloadManager for that id, and takes the status and URI from the first row. Past those guards
 * the listener is always called once, with "-1" as the file id when there is no id, no row or no
 * readable URI.
 */
package ru.pelraro.mrgservice.support.internal.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;

public class CompleteDownloadFileReceiver extends BroadcastReceiver {

    public static final String TAG = CompleteDownloadFileReceiver.class.getSimpleName();
    /**
     * This string is the same action as DownloadManager.ACTION_DOWNLOAD_COMPLETE, so it matches
     * broadcasts sent by the system download service.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

    private OnCompleteDownloadListener actionListener;

    public CompleteDownloadFileReceiver(OnCompleteDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || actionListener == null) {
            return;
        }

        if (!ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // get the refid from the download manager
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        String fileId = null;
        boolean complete = false;

        // getLongExtra returns -1 when the extra is absent, so a missing id skips the query and
        // reports complete=false with file id "-1".
        if (referenceId > -1) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(referenceId);
            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Only STATUS_SUCCESSFUL counts as complete; failed, paused or pending rows
                    // report false but still pass along their file id.
                    complete = status == DownloadManager.STATUS_SUCCESSFUL;
                    String downloadFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    // For a URI ending in ".../files/abc123" the file id becomes "abc123".
                    fileId = Uri.parse(downloadFileName).getLastPathSegment();
                }
            } catch (Throwable e) {
                // Any error while reading the row, such as getColumnIndex returning -1, is only
                // logged; the listener still gets whatever was set before the failure.
                MRGSLog.d(TAG + " could not get file name from cursor");
            } finally {
                cursor.close();
            }
        }
        fileId = fileId == null ? "-1" : fileId;
        actionListener.onCompleteDownload(complete, fileId);
    }

    public interface OnCompleteDownloadListener {
        void onCompleteDownload(boolean isComplete, @NonNull String fileId);
    }
}

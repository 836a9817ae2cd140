/*
 * Sends each photo path to StorageUtil.upload and keeps count of the transfers still open in
 * pendingUploads. onStartCommand adds one for each accepted upload, each UploadListener takes one
 * away when its transfer reaches a final state, and stopWhenDone ends the service once the count
 * is back at zero.
 */
package com.garretor.segurapp.guard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads the photos of a new event. The extra "files" holds their full paths; each one goes to
 * the event bucket under its file name, the name the event stores and EventActivity downloads.
 * The service stops once every upload has completed or failed.
 */
public class UploadImagesService extends Service {

    private static final String TAG = "UploadImagesService";

    private static final String BUCKET = "lansavik-event-uploads";

    /**
     * Shared by onStartCommand and every listener. It counts accepted uploads that are not yet
     * COMPLETED or FAILED.
     */
    private int pendingUploads = 0;

    /**
     * Passed to stopSelf, which Android ignores if a newer start id has already arrived, so a
     * later batch is not cut short.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // From Android O, a service started as a foreground service must call startForeground soon
        // after starting, so the notification is attached here when NotificationCreator returns
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;

        // A null intent or a missing extra uploads nothing, and the stopWhenDone call below then
        // stops the service at once.
        ArrayList<String> files = intent != null ? intent.getStringArrayListExtra("files") : null;
        if (files != null) {
            for (String path : files) {
                File file = new File(path);
                TransferObserver observer = StorageUtil.upload(BUCKET, file.getName(), file, this);
                // A null observer means the upload was refused; there is nothing to wait for.
                if (observer != null) {
                    pendingUploads++;
                    observer.setTransferListener(new UploadListener(file.getName()));
                }
            }
        }
        // Needed for a batch in which no upload was accepted. For example, two paths with one
        // refused leave the count at 1, and the service stops when the other transfer finishes.
        stopWhenDone();
        return START_NOT_STICKY;
    }

    private void stopWhenDone() {
        if (pendingUploads == 0) {
            stopSelf(lastStartId);
        }
    }

    private class UploadListener implements TransferListener {

        private final String name;

        /**
         * Stops a second final state for the same transfer from counting down twice, which would
         * stop the service while other uploads are still open.
         */
        private boolean finished = false;

        UploadListener(String name) {
            this.name = name;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            if (!finished && (TransferState.COMPLETED.equals(state) || TransferState.FAILED.equals(state))) {
                finished = true;
                Log.i(TAG, "Upload of " + name + ": " + state);
                pendingUploads--;
                stopWhenDone();
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Log.d(TAG, "Upload of " + name + ": " + bytesCurrent + "/" + bytesTotal);
        }

        @Override
        public void onError(int id, Exception ex) {
            // Only logs; the count drops in onStateChanged when the state reaches FAILED.
            Log.w(TAG, "Upload of " + name + " failed", ex);
        }
    }
}

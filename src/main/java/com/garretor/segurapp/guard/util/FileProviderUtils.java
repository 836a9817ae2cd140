/*
 * Creates a new media file in an AppEvents folder on external storage and returns a URI for it, or
 * null when the folder cannot be created.
 */
package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.time.ImageCache;

import java.io.File;

public class FileProviderUtils extends FileProvider {

    private static final String PATH_NAME = "AppEvents";
    private static final String AUTHORITY = "com.garretor.segurapp.guard.provider";
    private static final String TAG = FileProviderUtils.class.getCanonicalName();

    public static Uri getImagePublicUri(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), PATH_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            FirebaseCrashlytics.getInstance().log("failed to create directory");
            return null;
        }

        ImageCache cache = ImageCache.getInstance(context);
        // The file is created by the shared image cache inside that folder.
        File file = cache.createMediaFile(1, dir);

        // content:// URI on newer versions, file:// URI otherwise
        if (SDKUtils.isAtLeast(Build.VERSION_CODES.N)) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        else {
            return Uri.fromFile(file);
        }
    }
}

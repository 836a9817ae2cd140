// Stand-in for Firebase Crashlytics: crash reports, log lines, keys and the user id go to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Uploads nothing: reports, lines, keys and user id only reach Logcat, unlike the real SDK.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "Recorded exception", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "Key " + key + " = " + value);
    }

    public void setCustomKey(String key, long value) {
        Log.i(TAG, "Key " + key + " = " + value);
    }

    public void setCustomKey(String key, boolean value) {
        Log.i(TAG, "Key " + key + " = " + value);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "User id = " + identifier);
    }
}

/*
 * Creates broadcast PendingIntents through one method that the two shorter overloads call, filling
 * in FLAG_IMMUTABLE and request code 0.
 */
package com.garretor.segurapp.guard.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PendingIntentUtils {

    public static PendingIntent getSafe(Context context, Intent intent) {
        return getSafe(context, intent, PendingIntent.FLAG_IMMUTABLE, 0);
    }

    public static PendingIntent getSafe(Context context, Intent intent, int flag) {
        return getSafe(context, intent, flag, 0);
    }

    public static PendingIntent getSafe(Context context, Intent intent, int flag, int requestCode) {
        PendingIntent pendingIntent = null;
        // Below API 23, where FLAG_IMMUTABLE does not exist, every flag passed in is dropped and 0
        // is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
        } else {
	        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        }
        return pendingIntent;
    }
}

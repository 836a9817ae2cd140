/*
 * Creates notification builders that work across Android versions. From API 26 it first registers
 * a high-importance channel and binds the builder to it; older versions get a builder without a
 * channel.
 */
package com.garretor.segurapp.guard.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class SDKUtils {

    private static final int API_23 = 23;
    private static final int API_26 = 26;

    public static Notification.Builder getNotificationBuilder(Context context, Class type) {
        // The class name is the channel id and the canonical name plus "Channel" is its visible
        // name. For nested class a.b.Outer$Inner this gives id "a.b.Outer$Inner" and name
        // "a.b.Outer.InnerChannel".
        return getNotificationBuilder(context, type.getName(), String.format("%sChannel", type.getCanonicalName()));
    }

    public static Notification.Builder getNotificationBuilder(Context context, String id, String name) {
        Notification.Builder builder;
        if (isAtLeast(API_26)) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls are allowed.
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, id);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    /**
     * True when the running level is apiLevel or later.
     */
    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}

/*
 * Builds the notification that goes with a fixed id, which getNotificationId exposes so callers
 * can post or replace it under that id. The builder is created and filled on the first call only,
 * and later calls reuse it. The context, title and text from that first call therefore stay in
 * effect, and each call returns a fresh Notification built from the same settings.
 */
package com.garretor.segurapp.guard.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.garretor.segurapp.guard.R;

public class NotificationCreator {
	
	private static final String CHANNEL_ID = "0001";
	private static final int NOTIFICATION_ID = 303030;
	
	private final static String CHANNEL_NAME = "Guard";
	
	private static Notification.Builder builder;
	
	public static int getNotificationId() {
		return NOTIFICATION_ID;
	}
	
	@SuppressWarnings("deprecation")
	public static Notification getNotification(Context context) {
		if (builder == null) {
			// From Android 8.0 the builder is tied to the channel id, and the low-importance
			// channel is registered with the system notification manager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel chan = new NotificationChannel(
						CHANNEL_ID,CHANNEL_NAME,
						NotificationManager.IMPORTANCE_LOW);
				NotificationManager manager = context.getSystemService(NotificationManager.class);
				builder = new Notification.Builder(context
						.getApplicationContext(),
						CHANNEL_ID);
				manager.createNotificationChannel(chan);
			} else {
				// Before Android 8.0 there are no channels.
				builder = new Notification.Builder(context.getApplicationContext());
			}
			builder.setContentTitle(context
					.getString(R.string.notificationTitle));
			builder.setSmallIcon(R.drawable.ic_security_notification);
			builder.setLargeIcon(BitmapFactory.decodeResource(context
					.getResources(), R.drawable.ic_security_notification));
			builder.setContentText(context.getString(R.string.notificationMessage));
		}
		return builder.build();
	}
}

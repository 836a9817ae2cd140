/*
 * Handles C2DM registration broadcasts by passing the registration ID, error and platform key
 * extras to RegistrationClient for enqueueing.
 */
package com.garretor.commons.connection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.net.RegistrationClient;

/**
 * Broadcast Receiver that handles C2DM registration intents.
 */
public class RegistrationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.i("C2DM", "Registration Receiver called");
		final String action = intent.getAction();

		// All three extras are read before the action check, and any of them may be null.
		final String registrationId = intent.getStringExtra("registration_id");
		final String error = intent.getStringExtra("error");
		final String platformKey = intent.getStringExtra("platform_key");

		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			// Only intents that carry an ID are enqueued, so an intent with just an error extra is
			// dropped here without a log line.
			if (registrationId != null) {
				Log.i("C2DM", "Received registration ID");
				Log.i("C2DM", "dmControl: registrationId = " + registrationId + ", error = " + error);
				RegistrationClient.enqueueRegistration(registrationId, error, platformKey, context);
			}
		}
	}

}

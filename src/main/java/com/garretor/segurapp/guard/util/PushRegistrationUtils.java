/*
 * Registers and unregisters the device for push messages. Registration starts a service with a
 * REGISTER intent aimed at RegistrationReceiver that carries the configured sender id.
 * Unregistration, which LogoutAsync calls before logging out, notifies the backend in a background
 * task and broadcasts an UNREGISTER intent. Both intents carry an immutable PendingIntent under
 * the app extra.
 */
package com.garretor.segurapp.guard.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.garretor.commons.connection.receiver.RegistrationReceiver;

import app.enums.ConfigParam;
import app.data.AppData;
import app.net.RegistrationClient;

public class PushRegistrationUtils {
    
    public static final String TAG = PushRegistrationUtils.class.getSimpleName();

    public static Intent getRegisterIntent(Context context) {
    	AppData appData = AppData.getInstance(context);
        String senderId = appData.getString(ConfigParam.A_PUSH_SENDER);
        Intent registrationIntent = new Intent(context, RegistrationReceiver.class);
        registrationIntent.setAction("com.google.android.c2dm.intent.REGISTER");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        registrationIntent.putExtra("sender", senderId);
        return registrationIntent;
    }
    
    public static void registerPush(Context context) {
    	Intent registrationIntent = getRegisterIntent(context);
        context.startService(registrationIntent);
    }
    
    public static void unregisterPush(Context context) {
		AppData appData = AppData.getInstance(context);
		// Without an authenticated AppData there is no user id to send, so nothing is
		// unregistered, not even by the local broadcast.
		if (!appData.isAuthenticated()) {
			Log.w(TAG, "Called unregister push without a valid AppData!");
			return;
		}
		String userId = appData.getUserId().toString();
		String pkgName = appData.getAppId();
		String platform = "FIREBASE_CM";
		// The task runs on a background thread, so the broadcast below goes out without waiting
		// for the server's reply.
		UnregisterTask task = new UnregisterTask(context);
		task.execute(userId, pkgName, platform);
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.putExtra("app", PendingIntentUtils.getSafe(context, new Intent()));
		context.sendBroadcast(intent);
	}
    
    private static class UnregisterTask extends
			AsyncTask<String, Void, Integer> {

		private final Context context;

		UnregisterTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			RegistrationClient client = new RegistrationClient();
			// The params are read by position as user id, app id and platform, in the order
			// unregisterPush passes them.
			return client.unregister(params[0], params[1], params[2], context);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The result is only logged, so a failed unregistration does not stop the logout.
			Log.i(TAG, "Unregistration result: " + result);
			super.onPostExecute(result);
		}

	}

}

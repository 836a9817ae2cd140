/*
 * Listens for C2DM message broadcasts and, when the payload extra equals "update_configuration",
 * reloads the app's configurations on a background thread. onReceive filters by action,
 * handleConfigurationUpdate filters by payload, and ConfigurationUpdateTask runs the load off the
 * main thread so the receiver returns quickly.
 */
package com.garretor.commons.connection.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.data.AppData;
import app.time.ConfigurationUtils;

public class ConfigurationUpdateReceiver extends BroadcastReceiver {

	public class ConfigurationUpdateTask extends AsyncTask<Void, Void, Void> {

		private Context context;

		public ConfigurationUpdateTask(final Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(final Void... params) {
			ConfigurationUtils.loadConfigurations(AppData.getInstance(this.context), this.context);
			return null;
		}

	}

	private void handleConfigurationUpdate(final Context context, final Intent intent) {
		final String type = intent.getStringExtra("payload");
		// Any other payload, including a missing (null) one, is ignored; calling equals on the
		// constant avoids a null check.
		if ("update_configuration".equals(type)) {
			new ConfigurationUpdateTask(context).execute();
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		Log.w("C2DM", "Message Receiver called");

		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {

			this.handleConfigurationUpdate(context, intent);

		}
	}

}

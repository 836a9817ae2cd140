/*
 * Runs the guard's home screen: it greets the guard by the name kept in AppData, routes each
 * action-bar menu item to another screen or dialog, and tints the action bar by network state. A
 * ConnectivityReceiver is built once in onCreate, registered in onResume and unregistered in
 * onPause, so it only changes the bar while the screen is in the foreground. onCreate also deletes
 * three files under the app's files directory once, guarded by a flag in private preferences.
 */
package com.garretor.segurapp.guard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.LogoutAsync;
import com.garretor.segurapp.guard.util.ViewUtils;

import app.data.AppData;
import app.time.DialogUtils;

import java.io.File;

public class MainScreenActivity extends MainActivity {

	/**
	 * Empty and without a super call, so pressing back leaves this screen open.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(true);

		final String guardName = AppData.getInstance(this).getInstanceValue("GUARD_NAME");

		   setTitle(getString(R.string.msgWelcome, guardName));

		// Built once here, so the null checks in onResume and onPause pass for the rest of the
		// activity's life.
		connectivityReceiver = new ConnectivityReceiver();

		try {

			// The preferences file serves only as a marker: once "fixed" is stored, the deletions
			// are skipped on later launches until the app's data is cleared.
			final SharedPreferences prefs = getSharedPreferences("google_bug_154855417",
					Context.MODE_PRIVATE);
			if (!prefs.contains("fixed")) {
				File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
				File corruptedSavedClientParams = new File(getFilesDir(),
						"SavedClientParameters.data.cs");
				File corruptedParams = new File(getFilesDir(),
						"DATA_ServerControlledParametersManager.data.v1."
								+ getBaseContext().getPackageName());
				// delete returns false instead of throwing when a file is absent, so a fresh
				// install with none of these files still gets the flag.
				corruptedZoomTables.delete();
				corruptedSavedClientParams.delete();
				corruptedParams.delete();

				// Stored only after the deletions; if anything above throws, the catch records it,
				// the flag stays unset and the cleanup runs again on the next onCreate.
				prefs.edit().putBoolean("fixed", true).apply();
			}

		}
		catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main_screen, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
			case R.id.menu_about:
				DialogUtils.showOkDialog(this, getString(R.string.msgAbout, ViewUtils.getVersion(this)),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				return true;
			case R.id.menu_new_event:
				startActivity(new Intent(this, EventCreateActivity.class));
				return true;
			case R.id.menu_events:
				startActivity(EventListActivity.newIntent(this));
				return true;
			case R.id.menu_rounds:
				startActivity(new Intent(this, PatrolStatusActivity.class));
				return true;
			case R.id.menu_tasks:
				startActivity(TaskListActivity.createIntent(this));
				return true;
			case R.id.menu_logout:
				DialogUtils.showConfirmDialog(this, getString(R.string.msgShouldExit), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						new LogoutAsync(MainScreenActivity.this).execute();
					}
				});
				return true;
			case R.id.menu_login_attemps:
				startActivity(new Intent(this, LoginAttemptsActivity.class));
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (connectivityReceiver != null) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// it is recorded to Crashlytics rather than crashing the pause.
				unregisterReceiver(connectivityReceiver);
			}
			catch (IllegalArgumentException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (connectivityReceiver != null) {
			try {
				registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			catch (IllegalArgumentException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	public class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() != null) {
				// Reads the broadcast's networkInfo extra; a CONNECTED state clears the subtitle
				// and paints the bar g_blue.
				final NetworkInfo ni = (NetworkInfo) intent.getExtras().get("networkInfo");
				if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
					getSupportActionBar().setSubtitle(null);
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.g_blue)));
				}
				else if (intent.getBooleanExtra("noConnectivity", Boolean.FALSE)) {
					// Reached only without a connected network and with noConnectivity set; any
					// other broadcast leaves the bar unchanged.
					getSupportActionBar().setSubtitle(R.string.lblNotConnected);
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.g_red)));
				}
			}
		}
	}

	private ConnectivityReceiver connectivityReceiver;
}

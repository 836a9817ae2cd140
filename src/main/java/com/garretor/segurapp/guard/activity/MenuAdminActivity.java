/*
 * Shows the admin menu: its buttons open the GPS point and NFC tag screens, and its action bar
 * offers logout by broadcast. onCreate closes the screen for guards whose GUARD_IS_ADMIN value is
 * not "true".
 */
package com.garretor.segurapp.guard.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garretor.segurapp.guard.R;

import app.data.AppData;
import app.time.DialogUtils;

public class MenuAdminActivity extends BaseLogoutActivity {

	public void goToCreatePoint(View view) {
		startActivity(new Intent(this, NewGPSPointActivity.class));
	}

	/**
	 * Without an NFC adapter the tag screen is never opened; an OK dialog explains why instead.
	 */
	public void goToManageTag(View view) {

		if (nfcAdapter == null) {
			DialogUtils.showOkDialog(this, getString(R.string.msgNfcNotSupported),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
						}
					});
		} else {
			startActivity(new Intent(this, TagManagerActivity.class));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_admin);

		// Boolean.valueOf gives false for null or any text other than "true" in any letter case,
		// so a missing value counts as not admin.
		final boolean isAdmin = Boolean.valueOf(AppData.getInstance(this).getInstanceValue("GUARD_IS_ADMIN"));
		// finish does not end onCreate, so the title and the NFC lookup below still run before the
		// screen closes.
		if (!isAdmin)
			finish();

		getSupportActionBar().setTitle(getString(R.string.tagModeTitle));

		// Null when the device has no NFC. goToManageTag relies on this having run in onCreate.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_admin, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_logout:

				DialogUtils.showConfirmDialog(this, getString(R.string.msgShouldExit), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout here is only a broadcast of the action string AppData supplies,
						// sent once the guard confirms.
						sendBroadcast(new Intent(AppData.getLogoutAction(MenuAdminActivity.this)));
					}
				});
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	private NfcAdapter nfcAdapter;
}

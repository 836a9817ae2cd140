/*
 * Portrait screen where the user enters a device description and a code to register the device.
 * clickRegistration validates both fields, then RegistrationTask calls DeviceApi.registerDevice in
 * the background under a progress dialog. A true result opens LoginActivity and closes this
 * screen, and a failure shows its error. clickGetCode opens a web page instead.
 */
package com.garretor.segurapp.guard.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garretor.segurapp.guard.R;

import app.time.DialogUtils;
import app.time.ProgressTask;
import app.time.ServiceResult;
import api.DeviceApi;

public class DeviceRegistrationActivity extends BaseLogoutActivity {

	EditText codeInput;
	EditText descriptionInput;
	
	private class RegistrationTask extends ProgressTask<String, Void, ServiceResult> {

		public RegistrationTask(Context context, String progressTitle, String progressMessage) {
			super(context, progressTitle, progressMessage);
		}

		@Override
		protected ServiceResult doInBackground(String... args) {
			// The args arrive as description, then code, the order in which clickRegistration
			// passes them.
			return DeviceApi.registerDevice(args[0], args[1]);
		}

		@Override
		protected void onPostExecute(ServiceResult result)  {
			super.onPostExecute(result);
			// A successful call whose data is false leaves the user on this screen with no
			// message.
			if (!result.isSuccess()) {
				DialogUtils.showMessageDialog(result.getErrorMessage(getContext()), 
						getString(R.string.lblOk), getContext());
			} else {
				if (((Boolean)result.getData())) {
					Intent intent = new Intent(getContext(), LoginActivity.class);
					startActivity(intent);
					// finish removes this screen, so pressing back from login does not return
					// here.
					finish();
				}
			}
		}		
	}

	/**
	 * Returns the first error message, or null when both fields hold non-blank text;
	 * whitespace-only input counts as blank. Description is checked first, so when both are blank
	 * only its message shows.
	 */
	private  String validateFields(String code, String description) {
		if (description == null || "".equals(description.trim())) {
			return getString(R.string.msgFieldRequired, getString(R.string.lblCellphoneDescription));
		}
		if (code == null || "".equals(code.trim())) {
			return getString(R.string.msgFieldRequired, getString(R.string.lblCode));
		}
		return null;
	}

	/**
	 * Takes a View so it matches the signature a layout onClick attribute calls.
	 */
	public void clickGetCode(View target) {
		String url = "https://dashboard.app.example/device/newDevice";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DialogUtils.showAlertById(R.string.msgNoBrowserInstalled, R.string.lblOk, this);
		} 
	}

	public void clickRegistration(View target) {
		String code = codeInput.getText().toString();
		String description = descriptionInput.getText().toString();
		String fieldValidationResult = validateFields(code, description);
		if (fieldValidationResult == null) {
			RegistrationTask task = 
					new RegistrationTask(this, getString(R.string.lblLoading), 
							getString(R.string.loadingDeviceRegistration));
			task.execute(description, code);
		} else {
			DialogUtils.showMessageDialog(fieldValidationResult, getString(R.string.lblOk), this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle(getString(R.string.lblRegistrationTitle));
		setContentView(R.layout.register_device);
		codeInput = findViewById(R.id.textCode);
		descriptionInput = findViewById(R.id.textDeviceDescription);
	}
	
}

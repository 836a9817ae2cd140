/*
 * Logs the guard out as a progress task: onPreExecute unregisters push first, doInBackground calls
 * the login API's logout, and onPostExecute either broadcasts the app's logout action or shows the
 * server's error message in a dialog.
 */
package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.content.Intent;

import com.garretor.segurapp.guard.R;

import api.LoginApi;
import app.data.AppData;
import app.time.DialogUtils;
import app.time.ProgressTask;
import app.time.ServiceResult;

public class LogoutAsync extends ProgressTask<Void, Void, ServiceResult> {
	
	public LogoutAsync(Context context) {
		super(context, 
				context.getString(R.string.lblLoading), 
				context.getString(R.string.loadingGuardLogout));
	}
	
	/**
	 * LastLoginHolder's receiver listens for this same action and clears its login list when it
	 * arrives.
	 */
	private void logout() {
		Intent logoutIntent = new Intent(
				AppData.getLogoutAction(getContext()));
		getContext().sendBroadcast(logoutIntent);
	}

	@Override
	protected ServiceResult doInBackground(Void... params) {
		LoginApi client = LoginApi.getInstance(getContext());
		ServiceResult result = client.logout();
		return result;
	}

	@Override
	protected void onPostExecute(ServiceResult result) {
		super.onPostExecute(result);
		if (result.isSuccess()){
			logout();
		} else {
			DialogUtils.showMessageDialog(result.getErrorMessage(getContext()), 
					getContext().getString(R.string.lblOk), 
					getContext());
		}
	}

	@Override
	protected void onPreExecute() {
		PushRegistrationUtils.unregisterPush(getContext());
		super.onPreExecute();
	}
	
}

/*
 * Shows the guard's recent login attempts in a list. onCreate reuses the list cached in
 * LastLoginHolder, and only when that list is empty runs LoadLoginAttemptsTask, which fetches from
 * GuardApi, caches the result and fills the adapter. Each row gets its label and background color
 * from applyResultStyle and its date from the fmtDateTime pattern.
 */
package com.garretor.segurapp.guard.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.commons.dto.GuardLoginListResultDto;
import com.garretor.commons.dto.GuardLoginResultDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.LastLoginHolder;

import app.base.BaseActivity;
import app.enums.LoginResult;
import api.GuardApi;
import app.time.ProgressTask;
import app.time.ServiceResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LoginAttemptsActivity extends BaseActivity {

	private SimpleDateFormat dateFormat;
	private LoginAttemptAdapter adapter;

	/**
	 * Builds login_row rows and reuses a recycled row when one is passed in, updating only the
	 * views found in it.
	 */
	private class LoginAttemptAdapter
			extends
				ArrayAdapter<GuardLoginResultDto> {

		private ArrayList<GuardLoginResultDto> items;

		public LoginAttemptAdapter(Context context, int textViewResourceId,
				ArrayList<GuardLoginResultDto> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convertedView = convertView;

			if (convertedView == null) {
				LayoutInflater inflater = (LayoutInflater) LoginAttemptsActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertedView = inflater.inflate(R.layout.login_row, null);
			}
			LinearLayout lytBackground = convertedView
					.findViewById(R.id.lytLoginRow);
			GuardLoginResultDto item = getItem(position);

			// A null item leaves the row's previous text in place, and a missing label or date
			// view is skipped.
			if (item != null) {
				TextView resultText = convertedView
						.findViewById(R.id.lblLoginResult);
				TextView dateText = convertedView
						.findViewById(R.id.lblLoginDateResult);

				if (resultText != null) {
					resultText.setText(applyResultStyle(item.getResult(),
							lytBackground));
				}
				if (dateText != null) {
					dateText.setText(dateFormat.format(item.getDate()));
				}
			}

			return convertedView;
		}
	}

	private class LoadLoginAttemptsTask
			extends
				ProgressTask<Void, Void, ServiceResult> {

		public LoadLoginAttemptsTask() {
			super(LoginAttemptsActivity.this,
					getString(R.string.lblLoading),
					getString(R.string.loadingLoginAttempts));
		}

		@Override
		protected ServiceResult doInBackground(Void... params) {
			GuardApi guardApi = GuardApi.getInstance(getContext());

			return guardApi.fetchLastLogins();
		}

		@Override
		protected void onPostExecute(ServiceResult result) {
			// On success the fetched list replaces the cache, so later visits skip the request. On
			// failure a toast shows the error and the list stays as it was.
			if (result.isSuccess()) {
				GuardLoginListResultDto dto = (GuardLoginListResultDto) result
						.getData();
				List<GuardLoginResultDto> loginList = dto.getLoginList();

				LastLoginHolder.getInstance(getApplicationContext())
						.setGuardLoginList(loginList);
				setLoginAttempts(loginList);
			} else {
				Toast.makeText(getContext(),
						result.getErrorMessage(getContext()),
						Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_attempts_view);

		adapter = new LoginAttemptAdapter(LoginAttemptsActivity.this,
				R.layout.login_row, new ArrayList<GuardLoginResultDto>());
		ListView list = findViewById(R.id.loginAttemptsList);
		list.setAdapter(adapter);
		list.setTextFilterEnabled(true);

		// Set before setLoginAttempts below adds rows, because getView formats each row's date
		// with it.
		dateFormat = new SimpleDateFormat(getString(R.string.fmtDateTime));

		List<GuardLoginResultDto> loginList = LastLoginHolder
				.getInstance(LoginAttemptsActivity.this).getGuardLoginList();
		if (loginList.isEmpty()) {
			new LoadLoginAttemptsTask().execute();
		} else {
			setLoginAttempts(loginList);
		}
	}

	/**
	 * Maps a result code to a label and background color. LOGIN_AUTH gives green with the success
	 * label, LOGIN_DEVICE gives red with the device error label, and any other non-null code gives
	 * red with the generic error label. A null result returns an empty string and leaves the
	 * background unchanged.
	 */
	private String applyResultStyle(String result, View lytBackground) {
		String text = "";
		int color = R.color.clrRed;
		int resId = R.string.lblLoginError;

		if (result != null) {
			if (LoginResult.LOGIN_AUTH.toString().equals(result)) {
				color = R.color.clrGreen;
				resId = R.string.lblLoginSuccessful;
			} else if (result.equals(LoginResult.LOGIN_DEVICE.toString())) {
				resId = R.string.lblLoginDeviceError;
			}

			lytBackground.setBackgroundColor(getResources().getColor(color));
			text = getString(resId);
		}

		return text;
	}

	/**
	 * Replaces the adapter contents entry by entry; ArrayAdapter's clear and add notify the list
	 * by default.
	 */
	private void setLoginAttempts(List<GuardLoginResultDto> loginList) {
		adapter.clear();
		for (GuardLoginResultDto resultDto : loginList) {
			adapter.add(resultDto);
		}
	}
}

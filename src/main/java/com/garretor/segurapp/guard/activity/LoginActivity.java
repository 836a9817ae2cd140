/*
 * Runs the guard login screen. On create it starts LoginService in the foreground and calls
 * refreshData, which disables the refresh button and runs LoadDeviceTask and LoadGuardsTask side
 * by side to show the device name, the account logo and a spinner of guards whose selection fills
 * the email field. Tapping login runs LoginTask, which validates the fields, authenticates the
 * dashboard client and calls the login API. A successful login is saved and chains into
 * LoadConfigurationTask and then LoadGuardDataTask, which opens the next screen and finishes this
 * activity. The preferences file keeps the last email under "taxi_id", which is read on create and
 * by the spinner and written after login.
 */
package com.garretor.segurapp.guard.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.commons.dto.GuardResultDto;
import com.garretor.commons.dto.GuardUsernameDto;
import com.garretor.commons.dto.GuardUsernameListResultDto;
import com.garretor.commons.dto.LoginResultDto;
import com.garretor.commons.dto.device.DeviceDetailsResultDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.service.LoginService;
import com.garretor.segurapp.guard.util.AlarmUtils;
import com.garretor.segurapp.guard.util.ErrorMapper;
import com.garretor.segurapp.guard.util.LastLocationHolder;
import com.garretor.segurapp.guard.util.NetworkUtils;

import app.client.Credentials;
import app.client.DashboardClient;
import app.client.HttpException;
import app.constants.AppConstants;
import app.data.AppData;
import app.net.RegistrationClient;
import app.time.ConfigurationUtils;
import app.time.DialogUtils;
import app.time.ImageCache;
import app.time.ProgressTask;
import app.time.ServiceResult;
import app.enums.AppType;
import app.enums.LoginResult;
import app.enums.errors.ErrorCode;
import api.DeviceApi;
import api.GuardApi;
import api.LoginApi;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Overrides onLogout from BaseLogoutActivity so the logout signal only logs a debug line on this
 * screen instead of acting on it.
 */
public class LoginActivity extends BaseLogoutActivity {

	private static final String TAG = "LoginActivity";
	/**
	 * Opened in onCreate. Key "taxi_id" holds the last email used; it is written by
	 * saveLoginResult and LoadConfigurationTask and read to preselect the guard and prefill the
	 * email.
	 */
	private SharedPreferences preferences;
	/**
	 * Assigned in onCreate and then called from LoginTask's background thread.
	 */
	private LoginApi loginClient;
	private FloatingActionButton refreshButton;
	private EditText emailInput;
	private EditText passwordInput;
	private TextView versionText;
	private ImageView connectionLed;
	private GuardApplication app;
	private LocationManager locationManager;
	private Spinner guardSpinner;
	/**
	 * Registered in onStart and unregistered in onStop, so the connection LED follows connectivity
	 * changes only while the activity is started.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateConnectionLed();
		}
	};

	/**
	 * Looks up this device's registration by its UUID. onPreExecute shows the cached logo for the
	 * stored account id. onPostExecute reports an error, hands over to DeviceRegistrationActivity
	 * when the server knows no device, or shows the device description and fetches the account
	 * logo.
	 */
	private class LoadDeviceTask
			extends
				AsyncTask<Void, Void, DeviceDetailsResultDto> {

		private AppData appData;

		@Override
		protected DeviceDetailsResultDto doInBackground(Void... arg0) {
			DeviceApi deviceApi = DeviceApi
					.getInstance(getApplicationContext());

			appData.setEmail("dashboard_user_", "DASHBOARD_USER_PASSWORD_PLACEHOLDER");

			return deviceApi.fetchDeviceDetails(appData.getDeviceUuid());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Assigned here on the UI thread because doInBackground, which runs after
			// onPreExecute, reads the same instance.
			appData = AppData.getInstance(getBaseContext());

			Drawable logo = null;
			// The account id stored under SERVICE_ID by an earlier lookup names the cached logo
			// file; for example, account 42 gives "42_guard_logo.png". With no id, logo stays null
			// and setLogo shows the default header logo.
			String serviceId = appData
					.getInstanceValue(String.valueOf(AppConstants.SERVICE_ID));
			if (serviceId != null) {
				logo = ImageCache.getInstance(LoginActivity.this)
						.getDrawable(serviceId + "_guard_logo.png");
			}

			setLogo(logo);
		}

		@Override
		protected void onPostExecute(DeviceDetailsResultDto result) {
			ProgressBar progress = LoginActivity.this
					.findViewById(R.id.deviceNameProgress);
			progress.setVisibility(View.GONE);

			TextView deviceText = LoginActivity.this
					.findViewById(R.id.deviceNameText);
			deviceText.setVisibility(View.VISIBLE);

			// A null result means the request failed. A result without a device means this UUID is
			// not registered, so the screen opens registration and closes itself.
			if (result == null) {
				deviceText.setText(R.string.lblDeviceError);
			} else if (result.getDevice() == null) {
				deviceText.setText(R.string.lblDeviceNotRegistered);

				Intent intent = new Intent(getApplicationContext(),
						DeviceRegistrationActivity.class);
				startActivity(intent);

				LoginActivity.this.finish();
			} else {
				deviceText.setText(result.getDevice().getDescription());

				// Storing the account id lets the next onPreExecute find the cached logo before
				// the network answers.
				Long idAccount = result.getDevice().getIdAccount();
				if (idAccount != null) {
					appData.putInstanceValue(String.valueOf(AppConstants.SERVICE_ID),
							String.valueOf(idAccount));
					new LoadLogoTask().execute(idAccount);
				}

				// Tags crash reports with the device description and the account and client ids.
				FirebaseCrashlytics.getInstance()
						.setCustomKey("device",
								result.getDevice().getDescription());
				FirebaseCrashlytics.getInstance().setCustomKey("account",
						idAccount + " Client: " + result.getDevice().getIdClient());
			}
		}
	}

	/**
	 * Fetches the guard names for the spinner and re-enables the refresh button that refreshData
	 * disabled. On a failed call, or a missing or empty list, the spinner is hidden.
	 */
	private class LoadGuardsTask
			extends
				AsyncTask<Void, Void, ServiceResult> {

		@Override
		protected ServiceResult doInBackground(Void... arg0) {
			GuardApi guardApi = GuardApi.getInstance(getApplicationContext());
			return guardApi.fetchDescriptions();
		}

		@Override
		protected void onPostExecute(ServiceResult result) {
			refreshButton.setEnabled(true);

			// getData is cast only when the call succeeded; otherwise dto stays null and the else
			// branch hides the spinner.
			final GuardUsernameListResultDto dto = result.isSuccess()
					? (GuardUsernameListResultDto) result.getData()
					: null;

			if (dto != null && dto.getGuards() != null
					&& !dto.getGuards().isEmpty()) {
				final List<GuardUsernameDto> items = result != null && dto
						.getGuards() != null ? dto.getGuards() : Collections
								.<GuardUsernameDto>emptyList();

				// The adapter reads the captured list and uses positions as item ids. Each row
				// shows name plus last name, with administrators in red.
				guardSpinner.setAdapter(new BaseAdapter() {

					@Override
					public boolean hasStableIds() {
						return true;
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						TextView view;
						if (convertView == null) {
							LayoutInflater layoutInflater = getLayoutInflater();
							view = (TextView) layoutInflater.inflate(
									R.layout.support_simple_spinner_dropdown_item,
									parent, false);
						} else {
							view = (TextView) convertView;
						}
						GuardUsernameDto guard = (GuardUsernameDto) getItem(
								position);
						view.setTag(getItem(position));
						view.setText(guard.getName() + " " + guard.getLastname());
						if (guard.isAdministrator()) {
							view.setTextColor(
									ContextCompat.getColor(LoginActivity.this,
											R.color.red_600));
						}
						return view;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public Object getItem(int position) {
						return items.get(position);
					}

					@Override
					public int getCount() {
						return items == null ? 0 : items.size();
					}
				});

				// Compares each guard's email with the saved "taxi_id"; when several match, the
				// last matching index ends up selected.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getEmail()
							.equals(preferences
									.getString("taxi_id", ""))) {
						guardSpinner.setSelection(i);
					}
				}

				guardSpinner.setVisibility(View.VISIBLE);
			} else {
				guardSpinner.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the account logo by id through ImageCache off the UI thread. Any exception is logged
	 * and yields null, which setLogo turns into the default header logo.
	 */
	private class LoadLogoTask extends AsyncTask<Long, Void, Drawable> {

		@Override
		protected Drawable doInBackground(Long... params) {
			Drawable logo = null;

			Long idAccount = params[0];
			try {
				logo = ImageCache.getInstance(LoginActivity.this)
						.loadDrawable(
								idAccount + "_guard_logo.png");
			} catch (Exception e) {
				Log.i(TAG, "Error while getting dynamic logo.", e);
				logo = null;
			}

			return logo;
		}

		@Override
		protected void onPostExecute(Drawable logo) {
			setLogo(logo);

			super.onPostExecute(logo);
		}
	}

	/**
	 * Takes email and password as its two execute parameters. The device identity is read in the
	 * constructor, on the thread that creates the task.
	 */
	public class LoginTask
			extends
				ProgressTask<String, Void, ServiceResult> {

		private AppData.DeviceIdentity deviceIdentity;

		public LoginTask(Context context, String title, String message) {
			super(context, title, message);

			deviceIdentity = AppData.getInstance(context).getDeviceIdentity();
		}

		@Override
		protected ServiceResult doInBackground(String... params) {
			// Starts with an empty result so the catch blocks have an object to mark with the
			// error.
			ServiceResult result = new ServiceResult();

			String email = params[0];
			String password = params[1];

			try {

				// The dashboard client is authenticated first. An HttpException or IOException
				// here skips the login request entirely.
				Credentials credentials = new Credentials(
						AppType.GUARD.getAppId(), email, password,
						AppData.getInstance(getContext()).getDeviceUuid());

				DashboardClient.getInstance(getContext())
						.authenticate(credentials);

				// The last known location, which may be null, is sent with the device UUID, device
				// id, SIM serial and app version.
				Location loc = LastLocationHolder.getInstance(getContext())
						.getLastLocation();

				result = loginClient.login(deviceIdentity.getUuid(),
						deviceIdentity.getDeviceId(),
						deviceIdentity.getSimSerial(), getAppVersion(), loc);

			} catch (HttpException e) {
				// An HTTP failure keeps the server's message as text. An I/O failure is recorded
				// as the IO_ERROR code instead.
				result.setErrorMessage(e.getMessage());
			} catch (IOException e) {
				result.setError(ErrorCode.IO_ERROR);
			}

			return result;
		}

		@Override
		protected void onPostExecute(ServiceResult result) {
			super.onPostExecute(result);

			String message = null;
			// A successful call can still carry LOGIN_DEVICE in dto.getError; that case shows the
			// mapped error and stops. Any other result is saved and the configuration load starts,
			// and the early return skips the message dialog.
			if (result.isSuccess()) {
				LoginResultDto dto = (LoginResultDto) result.getData();

				if (!LoginResult.LOGIN_DEVICE.toString().equals(dto.getError())) {
					saveLoginResult(dto);

					new LoadConfigurationTask(getContext(),
							getString(R.string.lblLoading),
							getString(R.string.loadingConfiguration))
									.execute(dto);
					return;
				} else {
					message = ErrorMapper.get(getContext(), dto.getError());
				}

			} else {
				// DEVICE_REGISTRATION opens a confirm dialog whose button sends the user to the
				// device candidates page in a browser. When no app can handle the intent, an alert
				// is shown instead.
				if (ErrorCode.DEVICE_REGISTRATION.toString()
						.equals(result.getError())) {
					DialogUtils.showConfirmDialog(getContext(),
							getString(R.string.msgDeviceRegistrationSuccess),
							getString(R.string.lblRegisterDevice), getString(
									R.string.lblOk),
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialogInterface, int i) {
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://dashboard.example/device/candidates"));
									try {
										startActivity(browserIntent);
									} catch (ActivityNotFoundException activityNotFound) {
										DialogUtils.showAlertById(
												R.string.msgNoBrowserInstalled,
												R.string.lblOk,
												LoginActivity.this);
									}
								}
							});
					return;

				} else if ("subscription_inactive".equals(result.getError())) {
					message = getString(R.string.msgSubscriptionInactive);
				} else {
					// DEVICE_MISSING also reruns refreshData, so LoadDeviceTask can send the user
					// to device registration.
					if (ErrorCode.DEVICE_MISSING.toString()
							.equals(result.getError())) {
						refreshData();
					}
					message = result.getErrorMessage(getContext());
				}
			}

			DialogUtils.showMessageDialog(message, getString(R.string.lblOk),
					getContext());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cancelling here stops the task before doInBackground, so no request is sent.
			// AsyncTask then skips onPostExecute, and the dialog lists each empty field.
			String message = getValidationError();
			if (message != null) {
				cancel(true);
				DialogUtils.showMessageDialog(message, getString(R.string.lblOk),
						getContext());
			}
		}
	}

	/**
	 * Loads the server configurations through ConfigurationUtils. On true it stops LoginService,
	 * saves the email and starts LoadGuardDataTask; otherwise it reports that the configuration is
	 * not available.
	 */
	private class LoadConfigurationTask
			extends
				ProgressTask<LoginResultDto, Void, Boolean> {

		public LoadConfigurationTask(Context context, String title,
				String message) {
			super(context, title, message);
		}

		@Override
		protected Boolean doInBackground(LoginResultDto... paramsArg) {
			return ConfigurationUtils.loadConfigurations(
					AppData.getInstance(getContext()), getContext());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				// LoginService was started in onCreate and is stopped only after both login and
				// configuration succeeded.
				Intent intent = new Intent(LoginActivity.this, LoginService.class);
				stopService(intent);
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("taxi_id", emailInput.getText().toString());
				editor.commit();

				new LoadGuardDataTask(LoginActivity.this,
						getString(R.string.lblLoading),
						getString(R.string.loadingGuardData)).execute();
			} else {
				DialogUtils.showMessageDialog(getString(
						R.string.msgConfigurationNotAvailable),
						getString(R.string.lblOk), LoginActivity.this);
			}
		}
	}

	/**
	 * Fetches the logged-in guard's details and stores the full name and admin flag in AppData. It
	 * then opens MenuAdminActivity for administrators or GuardActivity for everyone else.
	 */
	private class LoadGuardDataTask
			extends
				ProgressTask<Void, Void, ServiceResult> {

		public LoadGuardDataTask(Context context, String title,
				String message) {
			super(context, title, message);
		}

		@Override
		protected ServiceResult doInBackground(Void... arg0) {
			GuardApi guardApi = GuardApi.getInstance(getContext());

			return guardApi.fetchGuardDetails();
		}

		@Override
		protected void onPostExecute(ServiceResult result) {
			super.onPostExecute(result);

			if (result.isSuccess()) {
				AppData appData = AppData.getInstance(getContext());
				GuardResultDto guardResult = (GuardResultDto) result.getData();
				appData.putInstanceValue("GUARD_NAME",
						guardResult.getGuard().getName() + " " + guardResult
								.getGuard().getLastname());
				appData.putInstanceValue("GUARD_IS_ADMIN",
						guardResult.getGuard().getAdministrator().toString());

				Intent intent;
				if (guardResult.getGuard().getAdministrator()) {
					intent = new Intent(LoginActivity.this,
							MenuAdminActivity.class);
				} else {
					intent = new Intent(LoginActivity.this,
							GuardActivity.class);
				}
				startActivity(intent);

			} else {
				Toast.makeText(getContext(),
						result.getErrorMessage(getContext()),
						Toast.LENGTH_LONG).show();
			}

			// The activity finishes whether or not the guard data loaded; on failure only the
			// toast is left as feedback.
			LoginActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	protected void onLogout() {
		Log.d(TAG, "Ignore Logout filter.");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.login_view);

		// Preferences, login client and location manager must be set before refreshData and
		// onResume use them.
		preferences = getSharedPreferences(
				"segurapp_shared_file", MODE_PRIVATE);
		loginClient = LoginApi.getInstance(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		guardSpinner = findViewById(R.id.guardList);

		emailInput = findViewById(R.id.textLoginEmail);
		passwordInput = findViewById(R.id.textLoginPassword);
		versionText = findViewById(R.id.appVersion);
		connectionLed = findViewById(R.id.connection_led);
		refreshButton = findViewById(R.id.button_refresh);

		versionText.setText(getAppVersion());

		guardSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> spinner, View view,
							int position, long id) {
						GuardUsernameDto guard = (GuardUsernameDto) spinner.getSelectedItem();
						emailInput.setText(guard.getEmail());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		final String savedEmail = preferences.getString("taxi_id",
				"");
		emailInput.setText(savedEmail);

		// Clears the update-state alarm and starts LoginService as a foreground service while the
		// login screen is shown.
		AlarmUtils.removeUpdateStateAlarm(getApplicationContext());

		Intent intent = new Intent(this, LoginService.class);
		ContextCompat.startForegroundService(this, intent);

		// onResume reads app, so it has to be assigned here in onCreate.
		app = (GuardApplication) getApplication();
		refreshData();
	}

	@Override
	protected void onResume() {
		// The forced-logout flag on the application is shown once and then cleared, so the message
		// does not repeat on the next resume.
		if (app.isForcedLogout()) {
			DialogUtils.showMessageDialog(
					getString(R.string.msgSessionInvalidated),
					getString(R.string.lblOk), this);

			app.setForcedLogout(false);
		}

		// With GPS off, a dialog offers the location settings; cancelling that dialog finishes
		// this activity.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showLocationDisabledDialog(R.string.msgGpsProviderDisabled);
		}

		updateConnectionLed();

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(connectivityReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onStop() {
		// Mirrors the registration in onStart. The activity also finishes whenever it stops, so
		// leaving this screen ends it.
		unregisterReceiver(connectivityReceiver);
		finish();

		super.onStop();
	}

	/**
	 * Fills the installed versionName into R.string.app_version. If the package lookup fails, it
	 * returns an empty string.
	 */
	public String getAppVersion() {
		String version = "";
		try {
			version = getString(R.string.app_version, getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);

		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "The system could not retrieve the app version.");
		}

		return version;
	}

	private void showLocationDisabledDialog(int messageId) {
		AlertDialog.Builder locationDialog = new AlertDialog.Builder(this);

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 0);
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		};

		locationDialog.setMessage(messageId)
				.setPositiveButton(R.string.lblOk, positiveListener)
				.setOnCancelListener(cancelListener).create().show();
	}

	private void updateConnectionLed() {
		connectionLed.setImageResource(
				NetworkUtils.isConnected() ? R.drawable.led_on
						: R.drawable.led_off);
	}

	public void refreshClick(View view) {
		refreshData();
	}

	/**
	 * Disables refresh until LoadGuardsTask's onPostExecute enables it again. The two tasks start
	 * together, with no ordering between their results.
	 */
	private void refreshData() {

		refreshButton.setEnabled(false);

		new LoadDeviceTask().execute();
		new LoadGuardsTask().execute();
	}

	private void setLogo(Drawable logo) {
		ImageView logoImage = this.findViewById(R.id.idLogo);

		// Falls back to the default header logo when no logo was loaded, and never hands Glide an
		// activity that is finishing.
		if (logo == null || isFinishing()) {
			logoImage.setImageResource(R.drawable.ic_header_logo);
		} else {
			Glide.with(this).load(logo).into(logoImage);
		}
	}

	/**
	 * Returns null when both fields have text. Otherwise it returns one "field required" line per
	 * empty field, each ending in a newline, so two empty fields give two lines.
	 */
	public String getValidationError() {
		StringBuilder message = new StringBuilder();
		if (TextUtils.isEmpty(emailInput.getText())) {
			message.append(getString(R.string.msgFieldRequired,
					getString(R.string.lblEmail)));
			message.append("\n");
		}
		if (TextUtils.isEmpty(passwordInput.getText())) {
			message.append(getString(R.string.msgFieldRequired,
					getString(R.string.lblPassword)));
			message.append("\n");
		}

		return message.length() > 0 ? message.toString() : null;
	}

	public void loginClick(View target) {
		startLogin(emailInput.getText().toString(),
				passwordInput.getText().toString());
	}

	public void guardRegisterClick(View target) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://dashboard.example/guards/create"));
		try {
			startActivity(browserIntent);
		} catch (ActivityNotFoundException activityNotFound) {
			DialogUtils.showAlertById(R.string.msgNoBrowserInstalled, R.string.lblOk, this);
		}
	}

	/**
	 * Saves the id, the client and the typed email and password through AppData.saveCredentials,
	 * and keeps only the email in preferences. It also tags Crashlytics with the user id, email,
	 * device, client and version. The method always returns true.
	 */
	private boolean saveLoginResult(LoginResultDto dto) {
		AppData.getInstance(this).saveCredentials(dto.getId(), dto.getClient(),
				emailInput.getText().toString(),
				passwordInput.getText().toString());

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("taxi_id",
				emailInput.getText().toString());
		// the password is not kept on the device
		editor.remove("taxi_pass");
		editor.commit();

		FirebaseCrashlytics.getInstance().setUserId(String.valueOf(dto.getId()));
		FirebaseCrashlytics.getInstance()
				.setCustomKey("email",
						emailInput.getText().toString());
		FirebaseCrashlytics.getInstance()
				.setCustomKey("device", dto.getDevice());
		FirebaseCrashlytics.getInstance()
				.setCustomKey("client", dto.getClient());
		FirebaseCrashlytics.getInstance().setCustomKey("version", getAppVersion());

		// When a registration id is stored under this key, push registration is queued again for
		// the logged-in account.
		String registrationId = preferences.getString("635727938", null);
		if (registrationId != null) {
			RegistrationClient.enqueueRegistration(registrationId, null, "FIREBASE_CM", this);
		}

		return true;
	}

	/**
	 * The LoginTask runs its field validation in onPreExecute, so empty fields never reach the
	 * network.
	 */
	private void startLogin(String email, String password) {
		new LoginTask(this, getString(R.string.lblLoading),
				getString(R.string.loadingLoginValidation))
						.execute(email, password);
	}
}

package com.garretor.segurapp.guard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.receiver.UpdatePositionReceiver;
import com.garretor.segurapp.guard.util.AlarmUtils;
import com.garretor.segurapp.guard.util.EventManager;
import com.garretor.segurapp.guard.util.RoundManager;
import com.garretor.segurapp.guard.util.TaskManager;
import com.garretor.segurapp.guard.workers.PanicMonitoringWorker;

import alarm.AlertManager;
import app.base.BaseActivity;
import app.data.AppData;
import app.location.update.UpdateManager;

/**
 * Activity que inicializa la sesión. Se mantiene el estado del usuario (guard)
 * mediante {@link SessionManager}, ingresando luego a {@link LoginActivity},
 * {@link MainScreenActivity}, {@link GuardMapActivity} o
 * {@link MenuAdminActivity} según dicho estado.
 */
public class GuardActivity extends BaseActivity {

	/**
	 * Initialize the session by using current {@link AppData} instance and
	 * {@link UpdateManager}.
	 */
	private void initSession() {

		// The admin check runs first. An admin session returns early, so none of the workers,
		// alarms or managers below are started.
		boolean authenticated = AppData.getInstance(this).isAuthenticated();
		String adminState = AppData.getInstance(this).getInstanceValue(
				"GUARD_IS_ADMIN");

		// The stored value must be exactly "true", compared case-sensitively.
		if (authenticated && adminState != null
				&& Boolean.TRUE.toString().equals(adminState)) {
			SessionManager.getInstance().setState(
					SessionManager.SessionState.ADMIN);
			return;
		}

		FirebaseCrashlytics.getInstance().log("Authenticated AppData: " + authenticated);
		FirebaseCrashlytics.getInstance().log(
				"StateHolder State: " + SessionManager.getInstance().getState());
		if (authenticated) {
			Log.d("GuardActivity",
					"First time to load application with authenticated guard.");
			SessionManager.getInstance().setState(
					SessionManager.SessionState.LOGIN);

			PanicMonitoringWorker.schedule(this);

			// Actualizar la posición.
			UpdateManager updateManager = GuardApplication.getDataManager();
			// Starting only when inactive avoids a second start on each launch.
			if (!updateManager.isActive()) {
				updateManager.start();
			}

			AlarmUtils.createUpdateBatteryAlarm(getApplicationContext());

			AlertManager.getInstance();

			// A TaskManager start failure is only logged, and the rest of the startup still runs.
			try {
				TaskManager.get(getApplication()).start();
			} catch (RuntimeException e) {
				Log.w("TaskManager", e);
			}

			EventManager.get(this).start();

			RoundManager.get().start();

			// request a position update
			sendBroadcast(new Intent(getApplicationContext(),
					UpdatePositionReceiver.class));
		} else {
			SessionManager.getInstance().setState(
					SessionManager.SessionState.LOGOUT);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll removes StrictMode checks for the calling thread. It stays in effect after
		// this activity finishes.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		initSession();
		Intent it;

		// control de la inicialización de la aplicación y las pantallas.
		switch (SessionManager.getInstance().getState()) {
			case LOGIN:
				it = new Intent(this, MainScreenActivity.class);
			break;
			case PANIC:
				it = new Intent(this, GuardMapActivity.class);
			break;
			case ADMIN:
				it = new Intent(this, MenuAdminActivity.class);
			break;
			case LOGOUT:
			// ir al login
			default:
				it = new Intent(this, LoginActivity.class);
			break;
		}
		// The target screen comes from the state that initSession just set.
		startActivity(it);
		// Finishing keeps this launcher screen out of the back stack.
		finish();
	}

}

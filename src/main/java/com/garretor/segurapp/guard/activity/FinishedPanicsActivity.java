/*
 * Lists the panics held by PanicActiveService, one row each with the user's full name and the
 * formatted date. The activity binds to the service in onStart and unbinds in onStop. When the
 * connection comes up, it copies the service's sorted panics into a new adapter. The accept button
 * clears the service's panics only while bound, and closes the screen in either case.
 */
package com.garretor.segurapp.guard.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.commons.dto.panic.PanicDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.service.PanicActiveService;

import app.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FinishedPanicsActivity extends BaseActivity {

	/**
	 * This is set only in onServiceConnected; any use of it is guarded by bound.
	 */
	private PanicActiveService service = null;

	private boolean bound;

	private ListView listView;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder binder) {
			PanicActiveService.LocalBinder localBinder = (PanicActiveService.LocalBinder) binder;
			service = localBinder.getService();

			bound = true;

			// The service's panics are copied into a new list, so the adapter does not hold the
			// service's own collection.
			showPanics(new ArrayList<PanicDto>(service.getSortedPanics()));
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// Only the flag is reset here; service keeps its last reference, so no code should
			// rely on it without checking bound.
			bound = false;
		}

	};

	private void showPanics(final List<PanicDto> panics) {
		// The layout passed here is not used for rows, because getView inflates
		// simple_list_item_2.
		listView.setAdapter(new PanicAdapter(FinishedPanicsActivity.this,
				android.R.layout.simple_spinner_item, panics));
	}

	/**
	 * Action del botón aceptar que limpia los panics del servicio y cierra la
	 * Activity.
	 *
	 * @param view
	 *            Botón que quedó presionado.
	 */
	public void onAccept(final View view) {
		// If the button is pressed before the connection is made, the panics are not cleared, but
		// the screen still closes.
		if (bound) {
			service.clearPanics();
		}
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finished_panics_view);

		listView = findViewById(R.id.finishedlist);

	}

	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, PanicActiveService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding is done only after a connection has set bound; resetting it stops onAccept
		// from using the service.
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}

	private class PanicAdapter extends ArrayAdapter<PanicDto> {

		private List<PanicDto> panics;

		private SimpleDateFormat dateFormat;

		public PanicAdapter(final Context context, final int resource,
				final List<PanicDto> items) {
			super(context, resource, items);
			this.panics = items;
			// The date pattern comes from a string resource, and the formatter is built once per
			// adapter.
			dateFormat = new SimpleDateFormat(
					getString(R.string.fmtDateTime));
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(android.R.layout.simple_list_item_2, null);
			}

			PanicDto panic = panics.get(position);
			// A null entry returns the row without setting any text.
			if (panic != null) {

				TextView nameText = view.findViewById(android.R.id.text1);
				TextView dateText = view.findViewById(android.R.id.text2);
				// Both lookups are null-checked, so a layout without text1 or text2 still produces
				// a row.
				if (nameText != null) {
					nameText.setText(panic.getUserName() + " "
							+ panic.getUserLastName());
				}
				if (dateText != null) {
					dateText.setText(dateFormat.format(panic.getDate()));
				}
			}
			return view;
		}
	}
}

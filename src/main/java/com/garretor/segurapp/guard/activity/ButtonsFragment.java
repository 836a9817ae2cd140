/*
 * Builds a menu screen whose buttons open other activities, start NFC scanning, log out or toggle
 * a flashlight. onCreateView inflates the layout and wires every listener. The light toggle opens
 * the camera in torch mode and keeps it in the camera field, which onPause also reads. onPause
 * releases that camera and unchecks the toggle, so leaving the screen turns the light off.
 */
package com.garretor.segurapp.guard.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.LogoutAsync;

import app.time.DialogUtils;

public class ButtonsFragment extends Fragment {

	private ToggleButton lightToggle;
	/**
	 * Non-null only while the torch is lit: set when the toggle turns on, cleared when it turns
	 * off or in onPause.
	 */
	private Camera camera;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.buttons_fragment,  container, false);
		
		Button roundsButton = view.findViewById(R.id.btn_buttons_rounds);
		roundsButton.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), PatrolStatusActivity.class);
			startActivity(intent);
			
		});
		
		Button newEventButton = view.findViewById(R.id.btn_buttons_new_event);
		newEventButton.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), EventCreateActivity.class);
			startActivity(intent);
		});

		Button tasksButton = view.findViewById(R.id.btn_buttons_tasks);
		tasksButton.setOnClickListener(v -> {
			Intent intent = TaskListActivity.createIntent(getActivity());
			startActivity(intent);
		});
		
		Button scanqrButton = view.findViewById(R.id.btn_buttons_scan_qr);
		scanqrButton.setOnClickListener(v -> {
			Intent intent = ScanQRActivity.createIntent(getActivity());
			startActivity(intent);
		});
		
		Button scannfcButton = view.findViewById(R.id.btn_buttons_scan_nfc);
		scannfcButton.setOnClickListener(v -> {
			// getDefaultAdapter returns null on devices without NFC, so the scan screen opens only
			// when an adapter exists; otherwise an OK dialog with an empty handler explains.
			if (NfcAdapter.getDefaultAdapter(getActivity()) == null) {
				DialogUtils.showOkDialog(getActivity(), getString(R.string.msgNfcNotSupported),
						(dialog, which) -> { });
			} else {
				Intent intent = TagCheckinActivity.createIntent(getActivity());
				startActivity(intent);
			}
		});
		
		Button eventsButton = view.findViewById(R.id.btn_buttons_events);
		eventsButton.setOnClickListener(v -> {
			Intent intent = EventListActivity.newIntent(getActivity());
			startActivity(intent);		
		});

		Button logoutButton = view.findViewById(R.id.btn_buttons_exit);
		// Logout runs only after the user confirms; LogoutAsync is started from the confirm
		// callback.
		logoutButton.setOnClickListener(v -> DialogUtils.showConfirmDialog(getActivity(),getString( R.string.msgShouldExit), (dialog, which) -> {
			LogoutAsync logoutTask = new LogoutAsync(getActivity());
			logoutTask.execute();
		}));
		
		lightToggle = view.findViewById(R.id.btn_buttons_light);
		lightToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
			try {				
				// Checked on every toggle, before the camera is touched. Without a flash the
				// toggle is forced back to off, and only turning it on shows the alert.
				Boolean hasFlash = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
				if (!hasFlash) {
					if (isChecked)
						DialogUtils.showAlertById(R.string.msg_no_light, R.string.lblOk, getActivity());
					buttonView.setChecked(Boolean.FALSE);
				} else {
					if (isChecked) {
						// Camera.open takes the first back-facing camera; the instance is kept so
						// a later toggle-off or onPause can release it.
						camera = Camera.open();
						Camera.Parameters p = camera.getParameters();
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(p);
						// The torch is driven through a running preview bound to an offscreen
						// texture that is never displayed.
						SurfaceTexture previewTexture = new SurfaceTexture(0);
						camera.setPreviewTexture(previewTexture);
						camera.startPreview();
					} else {
						// The null check covers an off event with no open camera, as when onPause
						// has already released it.
						if (camera != null) {
							camera.stopPreview();
							camera.release();
							camera = null;
						}
					}
				}
			} catch (Exception e) {
				// Any failure, such as a camera that cannot be opened, is recorded to Crashlytics
				// and the toggle is left as it is.
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		});

		return view;

    }

	@Override
    public void onPause() {
    	super.onPause();
    	try {    		
    		// Releasing here hands the camera back whenever the fragment leaves the foreground; a
    		// later toggle-on opens it again.
    		if (camera != null) {
    			camera.stopPreview();
    			camera.release();
    			camera = null;
    		}
    		if (lightToggle != null) {
    			// Unchecking fires the listener with isChecked false; camera is already null by
    			// then, so only the toggle changes.
    			lightToggle.setChecked(Boolean.FALSE);
    		}
    	} catch(Exception e) {
    		FirebaseCrashlytics.getInstance().recordException(e);
    	}
    }
  
    @Override
    public void onResume() {
        super.onResume();
    }    	
}

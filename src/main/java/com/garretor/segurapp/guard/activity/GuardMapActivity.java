/*
 * Displays active panic alerts on a Google map for a guard. While resumed, it binds to
 * PanicActiveService, receives panic lists through the PanicListener callback and passes them into
 * a PanicStatusHolder. It then refreshes the list adapter, the detail labels and the markers for
 * one selected panic. The guard's own position comes first from the passive provider's last known
 * fix and then from location broadcasts, and it is drawn as a separate marker. The map arrives
 * asynchronously, so marker updates are skipped until onMapReady, which calls refreshSelection to
 * draw whatever was already selected. When the session is not in PANIC state, or the holder
 * reports every panic resolved, a dialog ends monitoring and returns the session to login.
 */
package com.garretor.segurapp.guard.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garretor.commons.dto.panic.PanicDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.service.PanicActiveService;
import com.garretor.segurapp.guard.util.PanicStatusHolder;
import com.garretor.segurapp.guard.workers.PanicMonitoringWorker;

import app.time.DialogUtils;
import app.panic.listener.PanicListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GuardMapActivity extends ExitOnLogoutActivity implements OnMapReadyCallback, PanicListener {

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateTimeFormat;
    private DecimalFormat accuracyFormat;

    private ListView panicListView;
    private PanicAdapter panicAdapter;
    private PanicStatusHolder panicStatusHolder;

    private ListView hideListView;
    private LinearLayout panicDetailsLayout;
    private TextView birthDateView;
    private TextView cellphoneView;
    private TextView phoneView;
    private TextView firstNameView;
    private TextView lastNameView;
    private TextView accuracyView;
    private TextView antennaStatusView;
    private TextView pendingView;
    private TextView gpsStatusView;
    private Button hidePanicListButton;
    private PanicDto selectedPanic;
    private LatLng userLocation;

    private Marker userMarker;
    private Marker houseMarker;
    private Marker locationMarker;
    private GoogleMap map;

    private PanicActiveService panicService = null;
    private boolean serviceBound = false;

    /**
     * Reads the "location" extra as a Location and moves the guard's own marker; a broadcast
     * without that extra is ignored. The receiver is registered in onResume and unregistered in
     * onPause, so updates arrive only while the screen is in the foreground.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object object = bundle.get("location");
                if (object != null) {
                    Location loc = (Location) object;
                    userLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
                    updateLocationMarker(userLocation);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Patterns come from string resources: dateFormat renders birth dates in the details pane,
        // dateTimeFormat renders the panic date in each list row, and accuracyFormat renders the
        // fix accuracy.
        dateFormat = new SimpleDateFormat(this.getString(R.string.fmtDate));
        dateTimeFormat = new SimpleDateFormat(this.getString(R.string.fmtDateTime));
        accuracyFormat = new DecimalFormat(getString(R.string.cfgAccuracyFormat));

        setContentView(R.layout.guardmap);
        panicStatusHolder = new PanicStatusHolder();

        // hideListView and panicListView are looked up with the same id, so toggling
        // hideListView's visibility shows or hides the panic list itself.
        hideListView = findViewById(R.id.panicActiveList);
        accuracyView = findViewById(R.id.lblMapAccuracy);
        antennaStatusView = findViewById(R.id.lblMapIsAntennaActive);
        birthDateView = findViewById(R.id.lblMapBirthDate);
        cellphoneView = findViewById(R.id.lblMapCellphone);
        gpsStatusView = findViewById(R.id.lblMapIsGpsActive);
        lastNameView = findViewById(R.id.lblMapLastName);
        pendingView = findViewById(R.id.lblMapPending);
        firstNameView = findViewById(R.id.lblMapFirstName);
        phoneView = findViewById(R.id.lblMapPhone);
        panicDetailsLayout = findViewById(R.id.idLytPanicDetails);
        hidePanicListButton = findViewById(R.id.btnHidePanicList);

        // The adapter starts empty; refreshPanicList fills it once the service delivers data.
        panicAdapter = new PanicAdapter(this, R.layout.login_row, new ArrayList<PanicDto>());
        panicListView = findViewById(R.id.panicActiveList);
        panicListView.setAdapter(panicAdapter);
        panicListView.setTextFilterEnabled(true);

        // Seeds userLocation from the passive provider's last fix, which may be null; its marker
        // is drawn later by refreshSelection, once the map exists.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null) {
            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }

        SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        smf.getMapAsync(this);

        // Tapping a row makes that panic the selection and redraws details and markers;
        // refreshSelection also hides the list again.
        panicListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedPanic = (PanicDto) panicListView.getItemAtPosition(position);
            refreshSelection();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration done in onResume.
        unregisterReceiver(locationReceiver);
        // The listener is removed before unbinding so the service stops calling into a paused
        // activity; serviceBound skips both calls when no connection was completed or it was lost.
        if (serviceBound) {
            panicService.removeListener(this);
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onResume() {
        // Outside PANIC state there is nothing to monitor, so the resolved dialog is shown instead
        // of binding; the location receiver is registered in either case.
        if (SessionManager.getInstance().getState() != SessionManager.SessionState.PANIC) {
            showAllResolvedDialog();
        } else {
            Intent intent = new Intent(this, PanicActiveService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        registerReceiver(locationReceiver,
                new IntentFilter("com.garretor.segurapp.guard.service.LocationUpdateService.LOCATION_BROADCAST"));
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restores the object returned by onRetainCustomNonConfigurationInstance() before a
        // configuration change. The status holder is replaced too, so the next service bind
        // updates the restored holder.
        StateSnapshot stateSnapshot = (StateSnapshot) getLastCustomNonConfigurationInstance();
        if (stateSnapshot != null) {
            panicDetailsLayout.setVisibility(stateSnapshot.getVisibility());
            selectedPanic = stateSnapshot.getPanic();
            panicStatusHolder = stateSnapshot.getStatusHolder();
            userLocation = stateSnapshot.getLocation();
        }
    }

    /**
     * On connect, any data the service already holds goes through the holder and is shown at once,
     * and then this activity is registered for later updates. serviceBound is set only after the
     * listener is added, so onPause removes exactly what was added.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PanicActiveService.LocalBinder binder = (PanicActiveService.LocalBinder) service;
            panicService = binder.getService();

            if (panicService.isDataReady()) {
                panicStatusHolder.update(panicService.getPanicList());
                refreshPanicList();
                refreshSelection();
            }

            panicService.addListener(GuardMapActivity.this);
            serviceBound = true;
        }

        // Clearing the flag after an unexpected disconnect makes onPause skip removeListener and
        // unbindService.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Hides the my-location button and zooms to level 17, then lets refreshSelection place the
     * markers that earlier updates had to skip.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.animateCamera(CameraUpdateFactory.zoomTo(17));

        refreshSelection();
    }

    /**
     * Called with each new panic list; while the activity is finishing the holder is still updated
     * but the UI is left alone.
     */
    @Override
    public void onPanicsReceived(List<PanicDto> panicDtos) {
        panicStatusHolder.update(panicDtos);
        if (!this.isFinishing()) refreshPanicList();
    }

    /**
     * Prefers the user's own coordinates; when either of them is missing, both come from the
     * property. Example: userLat present but userLon null yields the property position. toLatLng
     * requires both chosen values to be non-null.
     */
    private LatLng getPanicLatLng(PanicDto panicDto) {
        BigDecimal lat = panicDto.getUserLat();
        BigDecimal lon = panicDto.getUserLon();
        if (lon == null || lat == null) {
            lat = panicDto.getPropertyLat();
            lon = panicDto.getPropertyLon();
        }

        return this.toLatLng(lat, lon);
    }

    private LatLng toLatLng(BigDecimal lat, BigDecimal lon) {
        return new LatLng(lat.doubleValue(), lon.doubleValue());
    }

    private BitmapDescriptor toBitmapDescriptor(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Overload that passes -1, meaning the default marker icon; it is used for the guard's
     * location marker.
     */
    private Marker updateMarker(Marker marker, LatLng position, String title) {
        return updateMarker(marker, position, title, -1);
    }

    /**
     * Creates a marker only when none exists. An existing marker is moved and given the title
     * passed in; its icon stays as first set. Without a map, the passed marker (possibly null) is
     * returned unchanged.
     */
    private Marker updateMarker(Marker marker, LatLng position, String title, int iconId) {
        if (isMapReady()) {
            if (marker == null) {
                MarkerOptions mo = new MarkerOptions();
                mo.position(position);
                mo.title(title);
                if (iconId != -1) mo.icon(getIconDescriptor(iconId));
                return map.addMarker(mo);
            } else {
                marker.setPosition(position);
                marker.setTitle(title);
            }
        }
        return marker;
    }

    /**
     * True shows the active label and false shows the not-active label.
     */
    private String getStatusText(Boolean mapIsAntennaActive) {
        return getString(mapIsAntennaActive ? R.string.lblActive : R.string.lblNotActive);
    }

    /**
     * Uses the same zoom of 17 as onMapReady; a null position or a call made before the map is
     * ready is ignored.
     */
    private void moveCamera(LatLng position) {
        if (position != null && isMapReady()) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
        }
    }

    private void updateLocationMarker(LatLng userLocation) {
        this.locationMarker = updateMarker(locationMarker, userLocation, "");
    }

    /**
     * Fills every detail label from the panic and then redraws its markers. Only the state
     * "PENDING" shows the pending label. A null accuracy shows the no-fix text; otherwise the
     * value is formatted with accuracyFormat.
     */
    private void showDetails(PanicDto panic) {
        this.firstNameView.setText(panic.getUserName());
        this.lastNameView.setText(panic.getUserLastName());
        String text = "PENDING".equals(panic.getState()) ? getString(R.string.lblPending) : "";
        pendingView.setText(text);
        birthDateView.setText(dateFormat.format(panic.getBirthdate()));
        cellphoneView.setText(panic.getCellphone());
        phoneView.setText(panic.getPhone());
        this.antennaStatusView.setText(getStatusText(panic.getIsAntenna()));
        this.gpsStatusView.setText(getStatusText(panic.getIsGps()));

        BigDecimal accuracy = panic.getAccuracy();
        this.accuracyView.setText(accuracy == null ?
            getString(R.string.lblPresitionNoFix) : getString(R.string.lblPresitionFix, accuracyFormat.format(accuracy)));

        showPanicMarkers(panic);
    }

    /**
     * Matches by id rather than by reference, because each update delivers new PanicDto objects;
     * returns false when nothing is selected.
     */
    private boolean containsSelectedPanic(List<PanicDto> resolved) {
        if (selectedPanic == null) return false;
        for (PanicDto p : resolved) {
            if (selectedPanic.getId().equals(p.getId())) return true;
        }
        return false;
    }

    private BitmapDescriptor getIconDescriptor(int drawableId) {
        return toBitmapDescriptor(BitmapFactory.decodeResource(getResources(), drawableId));
    }

    /**
     * The user marker is only placed when both user coordinates are present. Otherwise an existing
     * user marker is removed, so it shows no other panic's user.
     */
    private void showPanicMarkers(PanicDto panic) {
        if (panic.getUserLat() != null && panic.getUserLon()!= null) {
            LatLng position = toLatLng(panic.getUserLat(), panic.getUserLon());
            userMarker = updateMarker(userMarker, position, panic.getUserName(), R.drawable.ic_panic_red);
        } else if (userMarker != null) {
            userMarker.remove();
            userMarker = null;
        }

        // The house marker is redrawn on every call and needs both property coordinates to be
        // present.
        LatLng position = toLatLng(panic.getPropertyLat(), panic.getPropertyLon());
        houseMarker = updateMarker(houseMarker, position, panic.getPropertyName(), R.drawable.ic_home_red);
    }

    /**
     * Replaces the selection with the fresh object that has the same id, so the details show
     * updated fields; if no id matches, the old object stays selected. Requires selectedPanic to
     * be non-null.
     */
    private void updateSelectedPanic(List<PanicDto> panics) {
        for (PanicDto panic : panics) {
            if (selectedPanic.getId().equals(panic.getId())) {
                selectedPanic = panic;
                break;
            }
        }
    }

    /**
     * Confirming stops the panic service, sets the session to LOGIN, starts PanicMonitoringWorker
     * and closes this screen.
     */
    private void showAllResolvedDialog() {
        DialogUtils.showOkDialog(
                this, getString(R.string.msgAllPanicsResolved), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    stopService(new Intent(this, PanicActiveService.class));
                    returnToLoginState();
                    finish();
                });
    }

    private boolean isMapReady() {
        return map != null;
    }

    /**
     * Also runs before the map is ready: the details are filled while markers and camera moves are
     * skipped until onMapReady calls this again. Every call hides the panic list.
     */
    private void refreshSelection() {
        if (selectedPanic != null) {
            this.showDetails(selectedPanic);
            moveCamera(getPanicLatLng(selectedPanic));
        }
        if (userLocation != null) updateLocationMarker(userLocation);

        hideListView.setVisibility(View.INVISIBLE);
    }

    private void returnToLoginState() {
        SessionManager.getInstance().setState(SessionManager.SessionState.LOGIN);
        PanicMonitoringWorker.start(this);
    }

    /**
     * Rebuilds the rows from the holder's current panics. The selection falls back to the first
     * panic in the list when nothing was selected or when the selected panic is among those
     * resolved in the last change; otherwise it is refreshed by id. Example: if A is selected and
     * the last change resolved A, the selection moves to panics.get(0). An empty list returns
     * early and leaves the previous rows on screen.
     */
    private void refreshPanicList() {
        PanicStatusHolder.PanicStatusChanges statusChanges = panicStatusHolder.getLastChanges();
        List<PanicDto> panics = panicStatusHolder.getPanicList();
        if (panicStatusHolder.isAllPanicsResolved()) {
            showAllResolvedDialog();
        } else {
            if (panicStatusHolder.getPanicCount() == 0) return;

            panicAdapter.clear();
            for (PanicDto panic : panics) {
                panicAdapter.add(panic);
            }

            if (selectedPanic != null) {
                if (containsSelectedPanic(statusChanges.resolvedPanics())) {
                    selectedPanic = panics.get(0);
                    refreshSelection();
                } else {
                    updateSelectedPanic(panics);
                }
            } else {
                selectedPanic = panics.get(0);
                refreshSelection();
            }

            // The label carries the panic count, and the button shows only with more than one
            // panic. showDetails runs on every refresh, so an unchanged selection still picks up
            // new field values.
            hidePanicListButton.setText(getString(R.string.lblHidePanicList, panicStatusHolder.getPanicCount()));
            showDetails(selectedPanic);
            hidePanicListButton.setVisibility(panicStatusHolder.getPanicCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Retains the holder object itself, so onStart can hand the same holder back after a
     * configuration change; the selection, details visibility and last location are retained with
     * it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new StateSnapshot(panicStatusHolder, selectedPanic, panicDetailsLayout.getVisibility(), userLocation);
    }

    /**
     * Read-only carrier for the values retained across a configuration change.
     */
    private class StateSnapshot {
        private final PanicStatusHolder statusHolder;
        private final PanicDto panic;
        private final int visibility;
        private final LatLng location;

        StateSnapshot(PanicStatusHolder panicStatusHolder, PanicDto panic, int visibility, LatLng location) {
            this.statusHolder = panicStatusHolder;
            this.visibility = visibility;
            this.panic = panic;
            this.location = location;
        }

        private int getVisibility() {
            return visibility;
        }

        private LatLng getLocation() {
            return location;
        }

        private PanicStatusHolder getStatusHolder() {
            return statusHolder;
        }

        private PanicDto getPanic() {
            return panic;
        }
    }

    /**
     * Toggles the details panel; any state other than INVISIBLE, including GONE, becomes
     * INVISIBLE.
     */
    public void hideDetails(View v) {
        panicDetailsLayout.setVisibility(View.INVISIBLE == panicDetailsLayout.getVisibility() ? View.VISIBLE : View.INVISIBLE);
    }

    public void hideList(View v) {
        hideListView.setVisibility(View.INVISIBLE == hideListView.getVisibility() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The camera shortcuts do nothing while the list is empty or while their marker has not been
     * created.
     */
    public void housePosition(View v) {
        if (!panicAdapter.isEmpty() && houseMarker != null) {
            moveCamera(houseMarker.getPosition());
        }
    }

    public void userPosition(View v) {
        if (!panicAdapter.isEmpty() && userMarker != null) {
            moveCamera(userMarker.getPosition());
        }
    }

    /**
     * Goes to MainScreenActivity with CLEAR_TOP, which removes the activities above an existing
     * instance, and then closes this screen.
     */
    @Override
    public void onBackPressed() {
        final Intent home = new Intent(this, MainScreenActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    /**
     * Binds each row of the login_row layout with the full name, the pending label and the panic
     * date, reading from the list given to the constructor.
     */
    private class PanicAdapter extends ArrayAdapter<PanicDto> {
        private ArrayList<PanicDto> items;

        PanicAdapter(Context context, int textViewResourceId, ArrayList<PanicDto> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; otherwise it inflates a new row without a
            // parent.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.login_row, null);
            }
            PanicDto p = items.get(position);
            if (p != null) {
                TextView lblLoginResult = convertView.findViewById(R.id.lblLoginResult);
                TextView lblPendingRow = convertView.findViewById(R.id.lblPendingRow);
                TextView lblLoginDateResult = convertView.findViewById(R.id.lblLoginDateResult);

                // The pending label is set only inside the name-label check, so a row without
                // lblLoginResult leaves it untouched.
                if (lblLoginResult != null) {
                    lblLoginResult.setText(String.format("%s %s", p.getUserName(), p.getUserLastName()));
                    lblPendingRow.setText("PENDING".equals(p.getState()) ? getString(R.string.lblPending) : "");
                }
                if (lblLoginDateResult != null) {
                    lblLoginDateResult.setText(dateTimeFormat.format(p.getDate()));
                }
            }
            return convertView;
        }
    }
}

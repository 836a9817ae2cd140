/*
 * Records a GPS point: the map, a GPS listener and a radius spinner fill shared fields for
 * latitude, longitude, rounded accuracy and radius, and saveGPSPoint packs them into a GpsPointDto
 * that SaveGpsPointTask sends through GpsApi. Fixes come from two places, the held last location
 * when the map becomes ready and live GPS updates requested in onCreate; both go through
 * updateLocation, which draws a marker and a circle of the chosen radius. Before sending, the task
 * checks the title and accuracy and cancels itself on the first failure; on success the screen
 * closes.
 */
package com.garretor.segurapp.guard.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lansavik.dashboard.dto.patrol.points.GpsPointDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.LastLocationHolder;
import com.garretor.segurapp.guard.util.ToastUtil;

import app.time.DialogUtils;
import app.time.ProgressTask;
import app.time.ServiceResult;
import api.GpsApi;

import org.apache.commons.lang.StringUtils;

public class NewGPSPointActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Created on the first fix drawn after the map is ready, then only moved.
     */
    protected Marker marker;

    protected Circle circle;

    private EditText titleInput, descriptionInput;

    private SupportMapFragment mapFragment;

    private GoogleMap map;

    /**
     * Metres taken from the spinner; stays 0 until the spinner listener first runs.
     */
    private int radius;

    private double latitude;

    private double longitude;

    /**
     * Accuracy in metres rounded to a whole number; 0 means no fix has arrived yet, which
     * validation rejects.
     */
    private double precision;

    private TextView accuracyText;

    private Spinner radiusSpinner;

    private LocationManager locationManager;

    LocationListener locationListener;

    public NewGPSPointActivity() {
        // Built in the constructor, before any view exists; it is only registered in onCreate
        // after accuracyText is found, so the callback never writes to a null text view.
        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(final Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Math.round turns an accuracy of 7.6 m into 8 and 10.5 m into 11; only the
                // rounded value is kept and sent.
                precision = Math.round(location.getAccuracy());
                accuracyText.setText(getString(R.string.lblAccuracy) + precision);
                updateLocation(location);
            }

            @Override
            public void onProviderDisabled(final String provider) {

            }

            @Override
            public void onProviderEnabled(final String provider) {

            }

            @Override
            public void onStatusChanged(final String provider, final int status,
                    final Bundle extras) {

            }
        };
    }

    private void initRadiusSpinner() {
        final String[] radiusOptions = { "20", "50", "100" };

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, radiusOptions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        radiusSpinner.setAdapter(dataAdapter);
        radiusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                    final int position, final long id) {

                // position indexes radiusOptions, so the second entry gives 50; an existing circle
                // is resized at once, otherwise the value waits for the next drawn fix.
                NewGPSPointActivity.this.radius = Integer.parseInt(radiusOptions[position]);
                if (circle != null)
                    circle.setRadius(NewGPSPointActivity.this.radius);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setBuildingsEnabled(false);
        map.setTrafficEnabled(false);

        this.map = map;
        // Draws the held last location straight away so a position appears before any fresh GPS
        // fix; the next live update overwrites these values.
        if (LastLocationHolder.getInstance(this).getLastLocation() != null) {
            updateLocation(LastLocationHolder.getInstance(this).getLastLocation());
            this.latitude = LastLocationHolder.getInstance(this).getLastLocation()
                    .getLatitude();
            this.longitude = LastLocationHolder.getInstance(this).getLastLocation()
                    .getLongitude();
            precision = Math.round(LastLocationHolder.getInstance(this).getLastLocation()
                    .getAccuracy());
            accuracyText.setText(getString(R.string.lblAccuracy) + precision);
        }
    }

    /**
     * Returns the message for the first invalid input, or null when the point can be saved.
     */
    private String getValidationError() {

        if (StringUtils.isBlank(titleInput.getText().toString())) {
            return getString(R.string.msgTitleEmpty);
        }

        // With rounding, readings below 10.5 m pass and anything at or above 10.5 m fails; 0 is
        // rejected as no fix, so a real reading under 0.5 m is rejected too.
        if (precision > 10 || precision == 0) {
            return getString(R.string.msgAcuracyMin);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Only the OK button closes the screen; cancel keeps the unsaved input.
        DialogUtils.showConfirmDialog(this, getString(R.string.msgLooseChanges),
                getString(R.string.lblOk), getString(R.string.lblCancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_create);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapPointCreate);
        // The map arrives later through onMapReady; until then updateLocation skips drawing.
        mapFragment.getMapAsync(this);

        radiusSpinner = findViewById(R.id.spnRadio);
        accuracyText = findViewById(R.id.id_accuracy_message);
        titleInput = findViewById(R.id.id_title);
        descriptionInput = findViewById(R.id.id_description);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS provider only, with a 2000 ms minimum interval and no minimum distance, so a still
        // device keeps reporting.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0,
                locationListener);

        initRadiusSpinner();
    }

    @Override
    protected void onDestroy() {
        // The updates asked for in onCreate end with the screen.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    public void saveGPSPoint(final View view) {

        // Reads the fields as they are at the tap; validation happens afterwards, in the task's
        // onPreExecute.
        final GpsPointDto pointDto = new GpsPointDto();
        pointDto.setName(titleInput.getText().toString());
        pointDto.setDescription(descriptionInput.getText().toString());
        pointDto.setPrecision(precision);
        pointDto.setLatitude(latitude);
        pointDto.setLongitude(longitude);
        pointDto.setRadius(radius);
        new SaveGpsPointTask(this, getString(R.string.lblLoading), getString(R.string.msgLoadSaveGPS)).execute(pointDto);
    }

    protected void updateLocation(final Location location) {
        // A fix before the map is ready only fills the fields; onMapReady draws the last location.
        if (map == null)
            return;

        final LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
        if (marker == null)
            marker = map.addMarker(new MarkerOptions().position(latlng));
        else
            marker.setPosition(latlng);

        // Zoom 16 recentres on every fix, so panning away is undone by the next update.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16f));

        if (circle == null) {
            final CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latlng);
            circleOptions.radius(radius);
            // Alpha 100 for the stroke and 60 for the fill keep the dark red circle see-through
            // over the map.
            circleOptions.strokeColor(Color.argb(100, 100, 0, 0));
            circleOptions.strokeWidth(3f);
            circleOptions.fillColor(Color.argb(60, 100, 0, 0));
            circle = map.addCircle(circleOptions);
        }
        else {
            circle.setCenter(latlng);
            circle.setRadius(radius);
        }

    }

    public class SaveGpsPointTask extends ProgressTask<GpsPointDto, Void, ServiceResult> {

        public SaveGpsPointTask(final Context context, final String title,
                final String message) {
            super(context, title, message);

        }

        @Override
        protected ServiceResult doInBackground(final GpsPointDto... params) {

            // Sends the one DTO passed to execute and returns the service result unchanged.
            return GpsApi.getInstance(getContext()).sendGpsPoint(params[0]);
        }

        @Override
        protected void onPostExecute(final ServiceResult result) {
            super.onPostExecute(result);

            // On success the screen closes; on failure the error dialog appears and the input
            // stays for another try.
            if (result.isSuccess()) {

                ToastUtil.success(getContext(), getString(R.string.successCreated));

                finish();
            }
            else
                DialogUtils.showMessageDialog(result.getErrorMessage(getContext()),
                        getString(R.string.lblOk), getContext());

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs before the request; cancel(true) on the first failed check stops the save, and
            // the dialog shows only that first message, title before accuracy.
            final String error = getValidationError();
            if (error != null) {
                DialogUtils.showMessageDialog(error, getString(R.string.lblOk), getContext());
                cancel(true);
            }
        }

    }

}

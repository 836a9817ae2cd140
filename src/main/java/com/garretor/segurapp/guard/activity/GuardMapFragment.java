/*
 * Hosts a Google map inside a child SupportMapFragment and draws the guard's own position on it.
 * The fragment registers itself on the event bus in onCreate and unregisters in onDestroy.
 * Subclasses override the two on(...) handlers to receive locations and can pass them to
 * updateLocationMarker. Every map operation is wrapped in a callback queued through
 * registerMapCallback, so it runs only once the child map is ready. The marker and accuracy circle
 * it creates are kept in fields and moved on later calls instead of being redrawn, and onResume
 * asks UpdatePositionReceiver to start location updates.
 */
package com.garretor.segurapp.guard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.receiver.UpdatePositionReceiver;
import com.garretor.segurapp.guard.util.BusHolder;
import com.garretor.segurapp.guard.util.UnfilteredLocation;

import app.data.AppData;
import app.enums.ConfigParam;

import java.util.List;

public class GuardMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Zoom level used as a threshold. centerCamera jumps to a closer zoom when the camera is more
     * than half a level below it, and zoomOut stops stepping once the zoom is at or below it.
     */
    private static float defaultZoom = 12F;
    /**
     * Set in onViewCreated. While it is null, registerMapCallback drops its callback and returns
     * false.
     */
    protected SupportMapFragment mapFragment;
    /**
     * Created on the first location update and moved after that, so there is one guard marker per
     * map.
     */
    protected Marker userMarker;
    /**
     * Present only while the last fix was less accurate than the configured minimum, and null
     * otherwise.
     */
    protected Circle accuracyCircle;
    /**
     * When true, each location update recenters the camera on the guard marker.
     */
    protected Boolean followUser = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the bus registration made in onCreate(Bundle), so a discarded fragment stops getting
        // location events.
        BusHolder.unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map, container, false);
    }

    public BitmapDescriptor toBitmapDescriptor(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Queues the callback on the child map, where it runs once the map is ready. Returns false and
     * never runs the callback if onViewCreated has not yet created the map fragment.
     */
    public Boolean registerMapCallback(OnMapReadyCallback callback) {
        if (mapFragment == null)
            return false;
        mapFragment.getMapAsync(callback);
        return true;
    }

    protected void updateLocationMarker(final Location location) {
        // Skips updates that arrive while the fragment is detached, because the callback later
        // needs getContext, getActivity and resources.
        if (!this.isAdded())
            return;

        OnMapReadyCallback callback = map -> {

            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

            // Inaccurate fixes get a red icon and a circle showing the accuracy radius
            int resourceId;
            // Accuracy is a radius in metres, so a larger value is a worse fix. With a configured
            // minimum of 50 and a fix of 80 m, the icon turns red and a circle of radius 80 m is
            // drawn or moved. A later fix of 30 m turns the icon blue and removes the circle.
            if (location.getAccuracy() > AppData.getInstance(GuardMapFragment.this.getContext()).getFloat(ConfigParam.G_MINIMUM_ACCURACY)) {
                resourceId = R.drawable.ic_guard_red;
                if (accuracyCircle == null) {
                    CircleOptions accuracyCircleOptions = new CircleOptions();
                    accuracyCircleOptions.center(position);
                    accuracyCircleOptions.radius(location.getAccuracy());
                    accuracyCircleOptions.strokeColor(Color.argb(100, 100, 0, 0));
                    accuracyCircleOptions.strokeWidth(3F);
                    accuracyCircleOptions.fillColor(Color.argb(60, 100, 0, 0));
                    accuracyCircle = map.addCircle(accuracyCircleOptions);
                } else {
                    accuracyCircle.setCenter(position);
                    accuracyCircle.setRadius(location.getAccuracy());
                }
            } else {
                resourceId = R.drawable.ic_guard_blue;
                if (accuracyCircle != null) {
                    accuracyCircle.remove();
                    accuracyCircle = null;
                }
            }

            BitmapDescriptor markerIcon = createMarkerIcon(resourceId);

            if (userMarker == null) {
                MarkerOptions options = new MarkerOptions();
                options.position(position);
                // The title is read only when the marker is first created, and later updates keep
                // it.
                options.title(AppData.getInstance(getActivity()).getInstanceValue("GUARD_NAME"));
                options.icon(markerIcon);
                userMarker = map.addMarker(options);
            } else {
                userMarker.setPosition(position);
                userMarker.setIcon(markerIcon);
            }

            if (followUser) {
                // This queues a second map callback rather than moving the camera inside this one.
                centerOnMarker(userMarker);
            }

        };

        registerMapCallback(callback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new child map fragment is created whenever the view is created, and it replaces any
        // previous one in the R.id.map container. onMapReady then switches off the built-in map
        // controls.
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.map, mapFragment);
        transaction.commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(false);
        map.setTrafficEnabled(false);
    }

    public void centerCamera(LatLng latLng) {
        OnMapReadyCallback callback = googleMap -> {
            CameraUpdate cameraUpdate;
            // When zoomed out past the threshold, the camera jumps without animation to five
            // levels below the map's maximum: with a maximum of 21, a camera at zoom 10 moves to
            // zoom 16. Otherwise, for example at zoom 11.6, it animates a pan to the point and
            // keeps the current zoom.
            if (googleMap.getCameraPosition().zoom < defaultZoom - 0.5f) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getMaxZoomLevel() - 5F);
                googleMap.moveCamera(cameraUpdate);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                googleMap.animateCamera(cameraUpdate);
            }
        };
        registerMapCallback(callback);
    }

    public void centerOnMarker(Marker marker) {
        if (marker != null)
            centerCamera(marker.getPosition());
    }

    public void fitAllMarkers(List<Marker> markers) {
        registerMapCallback(map -> {
            // An empty list leaves the camera alone, and a single marker is handled by centering
            // on it instead of building bounds.
            if (!markers.isEmpty()) {
                if (markers.size() == 1) {
                    centerOnMarker(markers.get(0));
                } else {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : markers) {
                        builder.include(marker.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    int padding = 180;
                    // The bounds are fitted into the fragment's view size with 180 pixels of
                    // padding, so getView must be non-null when the callback runs.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, this.getView().getWidth(), this.getView().getHeight(), padding);
                    if (map != null) {
                        // Failures from moveCamera are reported to Crashlytics instead of
                        // propagating.
                        try {
                            map.moveCamera(cameraUpdate);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }
        });
    }

    public BitmapDescriptor createMarkerIcon(int resourceId) {
        // The resource is decoded on every call, so each location update decodes a fresh bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        return toBitmapDescriptor(bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusHolder.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The broadcast goes to UpdatePositionReceiver, which starts the location service only for
        // an authenticated user.
        Context context = getActivity();
        context.sendBroadcast(new Intent(context, UpdatePositionReceiver.class));
    }

    // Bus event handlers, overridden where location updates are needed
    public void on(Location location) {
    }

    public void on(UnfilteredLocation location) {
    }

    public ViewGroup getMainContent() {
        // Usable only after onCreateView, because it looks up main_content in the inflated map
        // layout.
        return getView().findViewById(R.id.main_content);
    }

    public void zoomIn() {
        // Each call zooms in by half a level with animation, and no upper limit is applied here.
        registerMapCallback(map -> map.animateCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom + 0.5f)));
    }

    public void zoomOut() {
        registerMapCallback(map -> {
            // Steps out by half a level only while the zoom is above defaultZoom, so repeated
            // calls stop between 11.5 and 12. From 13.2, for example, the steps are 12.7, 12.2 and
            // 11.7, and then no further change.
            if (map.getCameraPosition().zoom > defaultZoom) {
                map.animateCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom - 0.5f));
            }
        });
    }

}

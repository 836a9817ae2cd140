/*
 * Shows the active patrol rounds on the map and lets the guard inspect and browse their points.
 * renderRounds pulls the active rounds from RoundManager, places a hue-coded marker for each GPS
 * point once its check-ins load, and rebuilds the point set used by the next and previous buttons.
 * The round events at the end call it again through registerMapCallback. onMapReady runs its setup
 * once and inflates the overlay whose views the browsing, details and accuracy code write to. Two
 * panels share pointDetailsView: showPointDetails, with a live countdown, for browsed or posted
 * points, and showFocusedPoint, a one-shot view, for tapped markers.
 */
package com.garretor.segurapp.guard.activity;

import android.location.Location;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;
import com.lansavik.model.patrol.PointType;
import com.lansavik.model.patrol.RoundType;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.LastLocationHolder;
import com.garretor.segurapp.guard.util.RoundManager;
import com.garretor.segurapp.guard.util.UnfilteredLocation;

import app.data.AppData;
import app.time.DurationFormat;
import app.time.UnitUtils;
import app.enums.ConfigParam;
import app.patrol.round.RoundDetails;
import app.patrol.round.RoundHolder;
import app.patrol.round.RoundStub;
import app.patrol.round.RoundWrapper;

import com.squareup.otto.Subscribe;

import rx.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Fragmento que muestra las rondas
 */
public class RoundsFragment extends GuardMapFragment {

  /**
   * Set true at the end of onMapReady. Later onMapReady calls then return early, and renderRounds
   * uses it to tell the first render from later ones.
   */
  private boolean isInitialized = false;
  private TextView speedText;
  private TextView accuracyText;
  private View pointDetailsView;
  /**
   * Markers placed by the latest render; clearMarkers removes them from the map before each new
   * render.
   */
  private List<Marker> mapMarkers;
  /**
   * Point whose marker was tapped. It is kept across renders so its panel reopens when its marker
   * is redrawn, and cleared by hidePointDetails or when its round is no longer active.
   */
  private RoundPointDto focusedPoint;
  /**
   * Last point given to showPointDetails, possibly null. The browse methods use it to skip the
   * element a ListIterator returns again after a change of direction.
   */
  private RoundPointDto selectedPoint;

  /**
   * Every point of every active round, GPS or not, rebuilt by each render. Browsing walks a list
   * copy of it, so the order is whatever the HashSet yields.
   */
  private Set<RoundPointDto> allPoints = new HashSet<>();
  /**
   * Null until the first next press after a render; renderRounds resets it so browsing restarts
   * over the new point set.
   */
  private ListIterator<RoundPointDto> pointIterator;
  private View nextPointButton;
  private View previousPointButton;

  /**
   * Countdown for the shown point's remaining time; it is cancelled before a new one starts so
   * only one writes the time label.
   */
  private CountDownTimer countDownTimer;

  /**
   * Besides centering, turns following back on; showPointDetails turns it off when it centers on a
   * point.
   */
  private void centerOnGuard() {
    this.centerOnMarker(this.userMarker);
    this.followUser = true;
  }

  private void showPreviousPoint() {
    // No browse has started since the last render, so there is nothing before the current
    // position.
    if (this.pointIterator == null) {
      this.previousPointButton.setVisibility(View.INVISIBLE);
      return;
    }

    if (this.pointIterator.hasPrevious()) {
      RoundPointDto point = this.pointIterator.previous();
      // A ListIterator returns from previous() the same element the last next() gave. With [A, B,
      // C], after next gave A then B, previous() returns B again, which equals selectedPoint, so
      // one more step yields A.
      if (point.equals(this.selectedPoint) && this.pointIterator.hasPrevious()) {
        point = this.pointIterator.previous();
      }
      this.showPointDetails(point);
      this.nextPointButton.setVisibility(View.VISIBLE);
    }

    // Hidden once the start is reached; showNextPoint makes it visible again.
    if (!this.pointIterator.hasPrevious()) {
      this.previousPointButton.setVisibility(View.INVISIBLE);
    }
  }

  private void renderRounds() {
    this.allPoints = new HashSet<>();
    // Read now: onMapReady marks the fragment initialized before the rounds below arrive.
    final boolean firstRender = !this.isInitialized;
    RoundManager.get().getActiveRounds().observeOn(AndroidSchedulers.mainThread()).subscribe(rounds -> {

              // Old markers are removed first; otherwise each re-render would stack duplicates on
              // the map.
              this.clearMarkers();

              // Maps a marker id to its point for the click listeners below; it is filled
              // asynchronously as each marker is placed.
              final Map<String, RoundPointDto> markerPoints = new HashMap<>();

              this.mapMarkers = new ArrayList<>();

              // Closes the panel of a tapped point when that point's round is not among the active
              // rounds.
              if (this.focusedPoint != null &&
                  !rounds.contains(new PatrolRoundDto(this.focusedPoint.getRound()))) {
                this.hidePointDetails();
              }

              for (final PatrolRoundDto round :
                  Collections.synchronizedList(new ArrayList<>(rounds))) {
                for (final RoundPointDto point :
                    Collections.synchronizedList(new ArrayList<>(round.getPoints()))) {

                  // Only GPS points get a marker; the others still join allPoints below and can be
                  // browsed.
                  if (PointType.GPS.equals(point.getType())) {
                    // Each marker is drawn once the map is available and the point's active
                    // check-ins are counted, so markers can appear after this loop has finished.
                    this.registerMapCallback(map -> {

                      RoundManager.get().getActiveCheckins(point.getId())
                          .toList()
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(checkins -> {

                            MarkerOptions pointMarker =
                                new MarkerOptions();

                            pointMarker.position(new LatLng(point.getLatitude().doubleValue(),
                                point.getLongitude().doubleValue()));
                            pointMarker.title(point.getName());
                            pointMarker.icon(this.buildMarkerIcon(round, point, checkins.size()));

                            Marker marker = map.addMarker(pointMarker);
                            markerPoints.put(marker.getId(), point);
                            this.mapMarkers.add(marker);

                            // Re-opens the panel of the tapped point on its fresh marker, since
                            // the old marker was removed.
                            if (this.focusedPoint != null && this.focusedPoint.equals(point)) {
                              this.showFocusedPoint(rounds, point, marker);
                            }

                          }, error -> FirebaseCrashlytics.getInstance().recordException(error));

                    });
                  }

                  this.allPoints.add(point);
                }
              }

              // The point set changed, so browsing restarts; the next button is shown because a
              // fresh iterator starts before the first point.
              this.pointIterator = null;
              this.nextPointButton.setVisibility(View.VISIBLE);

              // On the first render the camera fits the markers placed so far plus the guard's
              // last known position. Later renders only refresh the guard's marker.
              if (firstRender) {

                List<Marker> mapGeometries =
                    new ArrayList<Marker>(this.mapMarkers);

                if (LastLocationHolder.getInstance(this.getContext()).getLastLocation() != null) {
                  this.updateLocationMarker(LastLocationHolder.getInstance(this.getContext())
                      .getLastLocation());
                  mapGeometries.add(this.userMarker);
                }

                this.fitAllMarkers(mapGeometries);
              } else if (LastLocationHolder.getInstance(this.getContext()).getLastLocation() != null) {
                this.updateLocationMarker(LastLocationHolder.getInstance(this.getContext())
                    .getLastLocation());
              }

              // Listeners are set again on each render so they use this render's rounds and
              // markerPoints. A marker with no entry gives a null point, which hides the panel.
              this.registerMapCallback(map -> {
                // showFocusedPoint returns false, which leaves the map's default click handling,
                // centering and the info window, in place.
                map.setOnMarkerClickListener(marker -> {
                  return this.showFocusedPoint(
                      rounds, markerPoints.get(marker.getId()), marker);
                });
                map.setOnInfoWindowClickListener(marker -> {
                  this.showFocusedPoint(
                      rounds, markerPoints.get(marker.getId()), marker);
                });
              });
            },

        error -> {
          // Only errors from the rounds query land here; each check-in query records its own
          // errors.
          FirebaseCrashlytics.getInstance().setCustomKey("RoundsFragment", "Error when rendering points on " +
              "map.");
          FirebaseCrashlytics.getInstance().recordException(error);
        });
  }

  /**
   * Hue of a default marker, in degrees. Example: a non-global point expecting 3 check-ins with 2
   * made gets 0, red; with 3 or more it gets 120, green.
   */
  private BitmapDescriptor buildMarkerIcon(PatrolRoundDto round, RoundPointDto
      point, Integer checkins) {

    // Matiz del marcador: azul para rondas globales, rojo si faltan marcaciones, verde si están completas
    float pointColor;

    if (RoundType.GLOBAL.equals(round.getType())) {
      pointColor = 210.0F;
    } else {

      if (checkins < point.getExpectedCheckins()) {
        pointColor = 0.0F;
      } else {
        pointColor = 120.0F;
      }

    }

    return BitmapDescriptorFactory.defaultMarker(pointColor);
  }

  /**
   * Opens the details panel with a live countdown and records the point as selectedPoint; browsing
   * and posted RoundPointDto events use it. A null point hides the panel and clears selectedPoint.
   */
  private void showPointDetails(RoundPointDto point) {

    if (point != null) {

      final String waitingText =
          this.getString(point.getWaitForPoint() ? R.string.lblYes : R.string.lblNo);

      if (this.countDownTimer != null) {
        this.countDownTimer.cancel();
      }

      // Remaining seconds become milliseconds, with a tick each second. With 90 seconds the label
      // counts down from about 90, and onFinish shows the enabled-tag label.
      this.countDownTimer = new CountDownTimer(point.getRemainingSeconds() * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
          // Ticks can arrive after the fragment leaves its activity, so getString and the views
          // are touched only while it is still added.
          if (RoundsFragment.this.isAdded() && !RoundsFragment.this.isDetached() && !RoundsFragment.this.isRemoving()) {
            final String remainingTime = DurationFormat.formatDuration(millisUntilFinished / 1000);
            ((TextView) RoundsFragment.this.pointDetailsView.findViewById(R.id.remaining_time))
                .setText(RoundsFragment.this.getString(R.string.remaining_time, remainingTime));
          }
        }

        @Override
        public void onFinish() {
          if (RoundsFragment.this.isAdded() && !RoundsFragment.this.isDetached() && !RoundsFragment.this.isRemoving()) {
            ((TextView) RoundsFragment.this.pointDetailsView.findViewById(R.id.remaining_time))
                .setText(R.string.lblTagEnabled);
          }
        }
      }.start();

      ((TextView) this.pointDetailsView.findViewById(R.id.name)).setText(this.getString(
          R.string.lblPointNameType, point.getName(), point.getType()));
      ((TextView) this.pointDetailsView.findViewById(R.id.remaining_checkins))
          .setText(this.getString(R.string.remaining_checkins, point
              .getRemainingCheckins()));

      ((TextView) this.pointDetailsView.findViewById(R.id.waiting_point)).setText(this
          .getString(R.string.waiting_point, waitingText));

      this.pointDetailsView.findViewById(R.id.close).setOnClickListener(view -> this.hidePointDetails());

      this.pointDetailsView.setVisibility(View.VISIBLE);

      // A point with coordinates turns off following the guard and centers on the point; one
      // without coordinates centers on the guard instead.
      if (point.getLatitude() != null && point.getLongitude() != null) {
        this.followUser = false;
        this.centerCamera(new LatLng(point.getLatitude().doubleValue(),
            point.getLongitude().doubleValue()));
      } else {
        this.centerOnMarker(this.userMarker);
      }

    } else {
      this.pointDetailsView.setVisibility(View.GONE);

    }

    this.selectedPoint = point;

  }

  /**
   * Fills the panel for a tapped marker and remembers the point as focusedPoint so a re-render
   * reopens it. With no point, or no active round whose id equals the point's round, the panel is
   * hidden.
   */
  private boolean showFocusedPoint(List<PatrolRoundDto> rounds, RoundPointDto point,
                                   Marker marker) {

    if (point != null) {
      this.focusedPoint = point;

      PatrolRoundDto pointRound = null;
      // If several rounds share the id, the last one wins.
      for (final PatrolRoundDto round :
          Collections.synchronizedList(new ArrayList<>(rounds))) {
        if (round.getId().equals(point.getRound())) {
          pointRound = round;
        }
      }

      if (pointRound != null) {

        String waitingText =
            this.getString(point.isWaitingForPoint(pointRound) ?
                R.string.lblYes : R.string.lblNo);

        // Shown once, without the countdown that showPointDetails starts; a countdown of a point
        // browsed before is stopped, so it does not write over this point's time.
        if (this.countDownTimer != null) {
          this.countDownTimer.cancel();
        }
        // Formatted once from the point's remaining seconds; this panel does not count down.
        final String remainingTime = DurationFormat.formatDuration(point.getRemainingSeconds());

        ((TextView) this.pointDetailsView.findViewById(R.id.name)).setText(point.getName());

        ((TextView) this.pointDetailsView.findViewById(R.id.remaining_checkins))
            .setText(this.getString(R.string.remaining_checkins, point.getRemainingCheckins()));

        ((TextView) this.pointDetailsView.findViewById(R.id.remaining_time))
            .setText(this.getString(R.string.remaining_time, remainingTime));

        ((TextView) this.pointDetailsView.findViewById(R.id.waiting_point)).setText
            (this.getString(R.string.waiting_point, waitingText));

        this.pointDetailsView.findViewById(R.id.close).setOnClickListener(view -> this.hidePointDetails());

        this.pointDetailsView.setVisibility(View.VISIBLE);
        this.centerOnMarker(marker);
      } else {
        this.pointDetailsView.setVisibility(View.GONE);
      }
    } else {
      this.pointDetailsView.setVisibility(View.GONE);
    }

    return false;
  }

  /**
   * Removes each marker from the map and empties the list; before the first render the list is
   * null and nothing happens.
   */
  private void clearMarkers() {
    if (this.mapMarkers != null) {
      for (final Marker marker : mapMarkers) {
        marker.remove();
      }
      this.mapMarkers.clear();
    }
  }

  /**
   * Clearing focusedPoint keeps a later render from reopening the panel; selectedPoint and the
   * countdown are left as they are.
   */
  private void hidePointDetails() {
    this.focusedPoint = null;
    this.pointDetailsView.setVisibility(View.GONE);
  }

  /**
   * Starts browsing on a list copy of allPoints at the first press after a render.
   */
  private void showNextPoint() {
    if (this.pointIterator == null) {
      this.pointIterator = new ArrayList<>(this.allPoints).listIterator();
    }
    if (this.pointIterator.hasNext()) {
      RoundPointDto point = this.pointIterator.next();
      // Mirror of showPreviousPoint: after previous() gave a point, next() returns it again, so
      // when it is the one on screen the iterator moves one more step.
      if (point.equals(this.selectedPoint) && this.pointIterator.hasNext()) {
        point = this.pointIterator.next();
      }
      this.showPointDetails(point);
      this.previousPointButton.setVisibility(View.VISIBLE);
    }

    // Hidden at the end of the list; showPreviousPoint shows it again.
    if (!this.pointIterator.hasNext()) {
      this.nextPointButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onMapReady(GoogleMap map) {
    super.onMapReady(map);

    // Setup and the overlay inflation happen only on the first call.
    if (this.isInitialized) {
      return;
    }

    final AppData appData = AppData.getInstance(this.getContext());
    // Starts at the configured position, or 0,0 when none is stored, until the first render fits
    // the markers.
    final LatLng initPosition =
        new LatLng(
            appData.getFloat(ConfigParam.C_POSITION_LATITUDE, 0f),
            appData.getFloat(ConfigParam.C_POSITION_LONGITUDE, 0f));

    this.centerCamera(initPosition);

    // Called before the views below are looked up. Its results arrive through the main-thread
    // scheduler, so they are handled after this method has returned and the buttons exist.
    this.renderRounds();

    // With attachToRoot true, inflate returns the main content container, so the lookups below
    // search that container.
    View rootView = LayoutInflater.from(this.getActivity())
        .inflate(R.layout.round_point_details, this.getMainContent(), true);

    rootView.findViewById(R.id.center_guard)
        .setOnClickListener(view -> this.centerOnGuard());

    rootView.findViewById(R.id.zoom_in)
        .setOnClickListener(view -> this.zoomIn());

    rootView.findViewById(R.id.zoom_out)
        .setOnClickListener(view -> this.zoomOut());

    this.accuracyText = rootView.findViewById(R.id.id_accuracy);

    this.nextPointButton = rootView.findViewById(R.id.next_point);
    this.nextPointButton.setOnClickListener(
        view -> this.showNextPoint());

    this.previousPointButton = rootView.findViewById(R.id.previous_point);
    this.previousPointButton.setOnClickListener(
        view -> this.showPreviousPoint());

    this.speedText = rootView.findViewById(R.id.id_speed);

    this.pointDetailsView = rootView.findViewById(R.id.point_details);

    this.pointDetailsView.setVisibility(View.GONE);

    this.isInitialized = true;
  }

  @Override
  public void onResume() {

    super.onResume();

  }

  @Override
  @Subscribe
  public void on(Location location) {
    super.on(location);

    try {

      // Location speed is in metres per second and is converted to km/h. Any exception while
      // converting or showing it is only logged, and the label keeps its old text.
      BigDecimal speed = BigDecimal.valueOf(UnitUtils.toKilometersPerHour(location.getSpeed()));

      this.speedText
          .setText(UnitUtils.formatWithUnit(speed, " km/h"));
    } catch (Exception ex) {
      Log.d("RoundsFragment", "Speed is not a valid number.");
    }

  }

  /**
   * Points posted on the event bus open the same countdown panel as browsing.
   */
  @Subscribe
  public void on(RoundPointDto point) {
    this.showPointDetails(point);
  }

  @Override
  @Subscribe
  public void on(UnfilteredLocation event) {
    super.on(event);

    Location location = event.getLocation();

    // The marker moves on every location, filtered or not; the accuracy label exists only after
    // onMapReady.
    this.updateLocationMarker(location);

    if (this.accuracyText == null) {
      return;
    }

    // Warns when the reported accuracy radius exceeds the configured minimum. With 20 configured
    // and 35.6 reported, the label shows 36.
    if (location.getAccuracy() > AppData.getInstance(this.getContext())
        .getFloat(ConfigParam.G_MINIMUM_ACCURACY)) {
      this.accuracyText.setText(
          this.getString(R.string.msgBadAccuracy,
              Math.round(location.getAccuracy())));
      this.accuracyText.setVisibility(View.VISIBLE);
    } else {
      this.accuracyText.setVisibility(View.GONE);
    }
  }

  /**
   * Each round-related event triggers a full re-render, deferred until the map is available.
   */
  @Subscribe
  public void on(RoundHolder holder) {
    this.registerMapCallback(map -> this.renderRounds());
  }

  @Subscribe
  public void on(RoundWrapper wrapper) {
    this.registerMapCallback(map -> this.renderRounds());
  }

  @Subscribe
  public void on(RoundDetails details) {
    this.registerMapCallback(map -> this.renderRounds());
  }

  @Subscribe
  public void on(RoundStub stub) {
    this.registerMapCallback(map -> this.renderRounds());
  }

}

/*
 * Runs the guard app under Robolectric through the three ways of checking in at a point: GPS fixes
 * fed to the location manager while LocationService runs, NFC tags delivered to TagCheckinActivity
 * as new intents, and QR texts handed to ScanQRActivity. Each test then reads the check-ins the
 * dashboard recorded through dashboard() and compares them with what the screens show. The shared
 * field home is set by logging in, and scan() and tagScreen() click buttons on it, so a test must
 * log in before it scans or taps. Tags are built over an in-process INfcTag whose NDEF read
 * returns the message the test chose.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.activity.PatrolStatusActivity;
import com.garretor.segurapp.guard.activity.ScanQRActivity;
import com.garretor.segurapp.guard.activity.TagCheckinActivity;
import com.garretor.segurapp.guard.service.LocationService;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Checking in at a point by GPS, NFC tag and QR code, and the rules a check-in must meet. */
public class CheckinTest extends PatrolTestCase {

    /**
     * Id that appTag writes as the payload of the app's MIME record; tapping it records a check-in
     * at point 1012.
     */
    private static final String WAREHOUSE_TAG = "04A2B3C4D5E680";

    /**
     * Screen of the current test's login; home(), tagScreen() and the hours test set it before
     * scan() or tagScreen() click its buttons.
     */
    private MainScreenActivity home;

    @Test
    public void gpsCheckinNearThePoint() {
        GoogleMap map = home();
        startedService(LocationService.class);
        shadowOf(Looper.getMainLooper()).idle();
        fix(-34.6137, -58.3816, 0);   // about 1 km south of the main gate: no check-in
        // Second fix 60 s after the first and 0.01° of latitude further north, at the gate, which
        // is the one that must produce the check-in.
        fix(-34.6037, -58.3816, 60000);
        waitFor("the GPS check-in", () -> !dashboard().checkins().isEmpty());
        assertCheckins(1011, "GPS");
        // Two markers: the point and the guard's own position.
        waitFor("the guard beside the point on the map", () -> map.getMarkers().size() == 2);
        // First round, first point: name, check-in type, and one of four check-ins done.
        assertEquals("Main gate (GPS) | Marcas: 1 de 4", row(statusScreen(home), 0, 0));
    }

    @Test
    public void nfcCheckinThenTheIntervalAndWrongTags() {
        TagCheckinActivity screen = tagScreen();
        tap(screen, appTag(WAREHOUSE_TAG));
        assertEquals("Punto marcado correctamente", message(screen));
        assertEquals("1/4", ((TextView) screen.findViewById(R.id.idPointCheckins)).getText().toString());
        assertCheckins(1012, "RFID");

        // The same tag again at once is refused because the point's interval has not passed.
        tap(screen, appTag(WAREHOUSE_TAG));
        assertEquals(app.getString(R.string.POINT_WAITING_TIMEOUT), message(screen));
        // A well-formed app tag whose id belongs to no assigned point.
        tap(screen, appTag("04FFFFFFFFFF00"));
        assertEquals(app.getString(R.string.POINT_NOT_ASSIGNED), message(screen));
        // Right id, but in a plain text record without the app's MIME record, so no entity id is
        // read.
        tap(screen, tag(new NdefMessage(NdefRecord.createTextRecord("en", WAREHOUSE_TAG))));
        assertEquals(app.getString(R.string.tag_ENTITY_MISSING), message(screen));
        // Only the first tap of the four reached the server.
        assertEquals(1, dashboard().checkins().size());
    }

    @Test
    public void waitForPointRefusesTheSamePointTwice() {
        // Interval 0 for point 1012 in round 101, so a repeat is refused as the same point twice
        // rather than by the waiting timeout.
        dashboard().setPointInterval(101, 1012, 0);
        TagCheckinActivity screen = tagScreen();
        tap(screen, appTag(WAREHOUSE_TAG));
        tap(screen, appTag(WAREHOUSE_TAG));
        assertEquals(app.getString(R.string.POINT_WAITING_NEXT), message(screen));
        assertEquals(1, dashboard().checkins().size());
    }

    @Test
    public void withNfcOffTheScreenAsksOnceAndLetsTheGuardBack() {
        home();
        // NFC hardware present but switched off, which makes the screen show its prompt.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        home.findViewById(R.id.btn_buttons_scan_nfc).performClick();
        TagCheckinActivity screen = next(home, TagCheckinActivity.class);
        assertEquals(app.getString(R.string.msgNfcNotActive), dialogMessage());
        // Showing the dialog alone must not open the settings.
        assertFalse(nfcSettingsOpened());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nfcSettingsOpened());
        // back from the settings with NFC still off: the guard is not sent there again
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnResume(screen);
        // The resume after returning must start nothing new, so the queue stays without a settings
        // intent.
        assertFalse(nfcSettingsOpened());
    }

    /** Did the app open the NFC settings since the last look? */
    private boolean nfcSettingsOpened() {
        // Drains the whole started-activity queue, so the next call sees only what was started
        // after this one; |= keeps draining after a match.
        boolean opened = false;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened |= Settings.ACTION_NFC_SETTINGS.equals(started.getAction());
        }
        return opened;
    }

    @Test
    public void qrCheckinAndAPointOfAnotherRound() {
        GoogleMap map = home();
        scan("QR-PARKING-01");
        assertEquals("Punto marcado", ShadowToast.getTextOfLatestToast());
        waitFor("the QR check-in", () -> !dashboard().checkins().isEmpty());
        assertCheckins(1013, "QR");
        // the guard browses to the parking, whose countdown runs, then taps the main gate on the map
        View details = home.getSupportFragmentManager().findFragmentById(R.id.fragment_rounds).getView();
        // At most five clicks, so a round without a parking point ends the loop instead of
        // spinning.
        for (int i = 0; i < 5 && !text(details.findViewById(R.id.name)).startsWith("Parking"); i++) {
            details.findViewById(R.id.next_point).performClick();
        }
        // Marker 0 is the main gate; its remaining time must then hold for 3 s, so the parking's
        // running countdown no longer writes into the shared view.
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
        String gateTime = text(details.findViewById(R.id.remaining_time));
        clock(Duration.ofSeconds(3));
        assertEquals(gateTime, text(details.findViewById(R.id.remaining_time)));
        // Third point of the first round.
        assertEquals("Parking (QR) | Marcas: 1 de 2", row(statusScreen(home), 0, 2));

        scan("QR-FENCE-02");   // round 102's point: not the guard's round
        assertEquals(app.getString(R.string.POINT_NOT_ASSIGNED), ShadowToast.getTextOfLatestToast());
        // The refused QR code added nothing.
        assertEquals(1, dashboard().checkins().size());
    }

    @Test
    public void outsideTheRoundsHoursIsRefused() {
        // The round's window starts two hours from now and lasts one hour, both written as "%tR"
        // (HH:MM), so the present moment falls before it.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.HOUR_OF_DAY, 2);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.HOUR_OF_DAY, 1);
        dashboard().setRoundHours(101, String.format("%tR", from), String.format("%tR", to));
        // Logging in after the hours change makes the app load the new window.
        home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        PatrolStatusActivity status = statusScreen(home);
        waitFor("the round", () -> status.getExpandableListAdapter().getGroupCount() == 1);
        // The third " | "-separated field of the round's row is its state.
        assertEquals("Inactiva", row(status, 0, -1).split(" \\| ")[2]);
        scan("QR-PARKING-01");
        assertEquals(app.getString(R.string.CHECKIN_OUT_OF_TIME_RANGE), ShadowToast.getTextOfLatestToast());
    }

    /** Logs the guard in and waits for the rounds on the home map. */
    private GoogleMap home() {
        home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        return roundsMap(home);
    }

    private void assertCheckins(long point, String type) {
        List<JsonObject> checkins = dashboard().checkins();
        // Exactly one check-in, at the given point and of the given type.
        assertEquals(1, checkins.size());
        assertEquals(point, checkins.get(0).get("point").getAsLong());
        assertEquals(type, checkins.get(0).get("type").getAsString());
    }

    /** The GPS receiver reports a fix, time ms after a fixed start. */
    private void fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // 5 m accuracy.
        location.setAccuracy(5);
        location.setTime(1700000000000L + time);
        // Elapsed time in ns follows the same offset, e.g. 60000 ms gives 60,000,000,000 ns, so
        // both clocks advance together between fixes.
        location.setElapsedRealtimeNanos(time * 1000000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The camera reads a QR code on the scan screen opened from the home buttons. */
    private void scan(String text) {
        // Clears the last toast so the wait below sees only this scan's answer.
        ShadowToast.reset();
        home.findViewById(R.id.btn_buttons_scan_qr).performClick();
        // Feeds the decoded result straight to the scan screen, as the camera decoder would.
        next(home, ScanQRActivity.class).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        waitFor("the scan result", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    private TagCheckinActivity tagScreen() {
        home();
        // NFC present and on, so the screen opens without the settings prompt.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        home.findViewById(R.id.btn_buttons_scan_nfc).performClick();
        return next(home, TagCheckinActivity.class);
    }

    /** The NFC service hands the tag to the screen's foreground dispatch, as when the guard taps it. */
    private void tap(TagCheckinActivity screen, Tag tag) {
        TextView message = screen.findViewById(R.id.idPointCheckinSuccess);
        // Cleared so the wait sees new text; a repeat of the previous message would otherwise pass
        // at once.
        message.setText("");
        // The intent behind the PendingIntent the screen registered for foreground dispatch,
        // copied below with the tag action and extra added.
        Intent dispatch = shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent()).getSavedIntent();
        new Instrumentation().callActivityOnNewIntent(screen,
                new Intent(dispatch).setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        waitFor("the tag check-in", () -> message.getText().length() > 0);
    }

    private static String message(TagCheckinActivity screen) {
        return ((TextView) screen.findViewById(R.id.idPointCheckinSuccess)).getText().toString();
    }

    /** A tag as TagManagerActivity.writeTag leaves it: the app's MIME record with the id, then the app record. */
    private Tag appTag(String id) {
        // First record: MIME type of the app, empty record id, the tag id as ASCII payload;
        // second: an application record for the app's package.
        return tag(new NdefMessage(new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                "application/com.garretor.segurapp.guard".getBytes(StandardCharsets.US_ASCII), new byte[0],
                id.getBytes(StandardCharsets.US_ASCII)), NdefRecord.createApplicationRecord(app.getPackageName())));
    }

    /** An NFC Forum type 2 tag holding the message, read through the device's NFC service. */
    private static Tag tag(NdefMessage content) {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, content);
        // Capacity, read-write state and type 2 go into the NDEF extras that the Ndef technology
        // object reads from the tag.
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // isTagUpToDate, isNdef and ndefRead are answered here, so reading the tag's NDEF message
        // returns content unchanged.
        INfcTag service = new INfcTag.Default() {
            @Override public boolean isTagUpToDate(long cookie) { return true; }
            @Override public boolean isNdef(int handle) { return true; }
            @Override public NdefMessage ndefRead(int handle) { return content; }
        };
        // NDEF is the tag's only technology, with the bundle above as its extras and this service
        // to answer calls.
        Tag tag = new Tag(new byte[] {4, 0x2a, 0x11, 0x22}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 0L, service);
        // Robolectric's Ndef.connect() only flags the Ndef object; marking the tag connected is the
        // NFC service's part of connect, done here.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }
}

/*
 * Drives the admin's screens end to end: each test logs in as the admin, opens the tag manager or
 * the new GPS point screen from the intent the admin menu started, and feeds it what hardware
 * would report. Tags are NfcTag objects that sit on the NFC service's side, so the app's Ndef
 * reads and writes land in memory and a test can read back what was written. GPS fixes go through
 * the LocationManager shadow, and the map is reached through its fragment. Results are checked
 * against the dashboard state the server records and against the dialog on screen.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.Spinner;

import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.activity.MenuAdminActivity;
import com.garretor.segurapp.guard.activity.NewGPSPointActivity;
import com.garretor.segurapp.guard.activity.TagManagerActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The admin registers an NFC tag and creates a GPS point. */
public class AdminTest extends AppTestCase {

    /**
     * appId matches record types against this, and idRecord builds the app's record with it, so a
     * tag whose records carry another type yields no id.
     */
    private static final String MIME = "application/com.garretor.segurapp.guard";

    /** The NFC service's side of one tag in the field: it keeps what the app writes to it. */
    private static class NfcTag extends INfcTag.Default {
        /**
         * Null for a blank tag, replaced whole by each ndefWrite; tests assert on it directly, so
         * a refused tag must still hold null.
         */
        NdefMessage content;
        final Tag tag;

        /**
         * Passing this object as the Tag's service makes every Ndef call the app makes on tag come
         * back to the overrides below.
         */
        NfcTag(NdefMessage content, boolean writable) {
            this.content = content;
            Bundle ndef = new Bundle();
            ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
            // Ndef.isWritable reads this card state, so writable false makes the app see a
            // read-only tag.
            ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            tag = new Tag(new byte[] {4, 17, 34, 51, 68, 85, 102}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 1, this);
            // Robolectric's shadow of connect() keeps only a flag: the tag is connected as the NFC service connects it
            tag.setConnectedTechnology(TagTechnology.NDEF);
        }

        /**
         * Reporting the tag as current, NDEF and present lets the framework's checks pass before a
         * call reaches ndefRead or ndefWrite.
         */
        @Override public boolean isTagUpToDate(long cookie) { return true; }
        @Override public boolean isNdef(int handle) { return true; }
        @Override public boolean isPresent(int handle) { return true; }
        @Override public NdefMessage ndefRead(int handle) { return content; }

        /**
         * Every write succeeds, returning 0, the success code, and the new message replaces the
         * old one whole.
         */
        @Override
        public int ndefWrite(int handle, NdefMessage message) {
            content = message;
            return 0;
        }

        /** The payload of the app's record on the tag, as a reader finds it. */
        String appId() {
            // Returns the first record of the app's type, or null if none; content must not be
            // null here, or getRecords throws.
            for (NdefRecord record : content.getRecords()) {
                if (MIME.equals(new String(record.getType(), StandardCharsets.US_ASCII))) {
                    return new String(record.getPayload(), StandardCharsets.US_ASCII);
                }
            }
            return null;
        }
    }

    /**
     * The device gets NFC and an enabled adapter before the screen exists; the screen is then
     * built from the menu's started intent, as the system would.
     */
    private ActivityController<TagManagerActivity> openTagManager() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        MenuAdminActivity menu = logIn(ADMIN, ADMIN_PASSWORD, MenuAdminActivity.class);
        menu.goToManageTag(null);
        return Robolectric.buildActivity(TagManagerActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    /** The tag comes near: the NFC service fills it into the screen's foreground dispatch, delivered to the screen on top. */
    private void tap(ActivityController<TagManagerActivity> screen, NfcTag tag) {
        // The intent inside the PendingIntent the screen gave to foreground dispatch; it is copied
        // before the tag extra is added, so the saved one stays as it was.
        Intent dispatch = shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent()).getSavedIntent();
        // an activity on top is paused for a new intent and resumed after it
        screen.pause().newIntent(new Intent(dispatch).putExtra(NfcAdapter.EXTRA_TAG, tag.tag)).resume();
    }

    /**
     * Fills the description and calls the save handler directly, with no view.
     */
    private void describe(TagManagerActivity screen, String description) {
        ((EditText) screen.findViewById(R.id.txtTagDescription)).setText(description);
        screen.saveTag(null);
    }

    @Test
    public void adminWritesANewTagAndSavesItsDescription() {
        ActivityController<TagManagerActivity> screen = openTagManager();
        NfcTag tag = new NfcTag(null, true);
        tap(screen, tag);
        // The id the app wrote on the blank tag; the second record's payload is the package name,
        // the form of an Android application record.
        String id = tag.appId();
        assertEquals(app.getPackageName(), new String(tag.content.getRecords()[1].getPayload(), StandardCharsets.US_ASCII));

        describe(screen.get(), "Loading dock");
        // The dashboard starts with two tags, so the one just saved is the third, at index 2.
        waitFor("the saved tag", () -> dashboard().tags().size() == 3);
        JsonObject saved = dashboard().tags().get(2);
        assertEquals(id, saved.get("tag").getAsString());
        assertEquals("Loading dock", saved.get("description").getAsString());
    }

    @Test
    public void anIdOnTheTagIsLookedUpFirst() {
        ActivityController<TagManagerActivity> screen = openTagManager();
        // An id the dashboard does not know is kept: the app writes it back with a second record,
        // so the wait is for two records carrying the same id.
        NfcTag unknown = new NfcTag(idRecord("5f0e9a52-unknown"), true);
        tap(screen, unknown);
        waitFor("the id written back", () -> unknown.content.getRecords().length == 2);
        assertEquals("5f0e9a52-unknown", unknown.appId());

        NfcTag known = new NfcTag(idRecord("04A2B3C4D5E680"), true);
        tap(screen, known);
        // An id the dashboard already holds brings up a dialog naming that tag's description;
        // confirming it makes the app write a different id.
        waitFor("the known tag", () -> app.getString(R.string.msgTagExists, "Warehouse door tag").equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so the new id is on the tag before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("04A2B3C4D5E680", known.appId());

        describe(screen.get(), "Old door");
        waitFor("the saved tag", () -> dashboard().tags().size() == 3);
        // The saved tag carries the id written after the dialog, not the one the tag came with.
        assertEquals(known.appId(), dashboard().tags().get(2).get("tag").getAsString());
    }

    /**
     * A one-record message in the form the app writes its id, as a tag written earlier would hold.
     */
    private static NdefMessage idRecord(String id) {
        return new NdefMessage(NdefRecord.createMime(MIME, id.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void tagRulesKeepBadTagsAndShortDescriptionsOut() {
        ActivityController<TagManagerActivity> screen = openTagManager();
        // A read-only blank tag is refused with a dialog and nothing is written to it.
        NfcTag locked = new NfcTag(null, false);
        tap(screen, locked);
        assertEquals(app.getString(R.string.msgTagNotWritable), dialogMessage());
        assertNull(locked.content);

        tap(screen, new NfcTag(null, true));
        // Three characters are too short, so nothing reaches the server, which still holds its two
        // tags.
        describe(screen.get(), "Dok");
        assertEquals(app.getString(R.string.msgTagMinLength), dialogMessage());
        assertEquals(2, dashboard().tags().size());
    }

    @Test
    public void onlyAnAdminKeepsTheAdminMenu() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // A guard's session makes the admin menu finish as soon as it is set up.
        assertTrue(Robolectric.buildActivity(MenuAdminActivity.class).setup().get().isFinishing());
    }

    private ActivityController<NewGPSPointActivity> openNewPoint() {
        MenuAdminActivity menu = logIn(ADMIN, ADMIN_PASSWORD, MenuAdminActivity.class);
        menu.goToCreatePoint(null);
        return Robolectric.buildActivity(NewGPSPointActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    /** The GPS receiver reports a fix. */
    private void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getMapAsync answers through a callback, so the map is caught in a one-slot array and the
     * test waits until it is set.
     */
    private GoogleMap map(NewGPSPointActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapPointCreate)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    @Test
    public void adminSavesAGpsPointWhereTheDeviceStands() {
        ActivityController<NewGPSPointActivity> controller = openNewPoint();
        NewGPSPointActivity screen = controller.get();
        GoogleMap map = map(screen);
        ((Spinner) screen.findViewById(R.id.spnRadio)).setSelection(1);
        // A 30 m fix, then a 4.3 m one at another spot: the map ends with one marker, and marker,
        // camera target and circle all sit at the second spot.
        fix(-34.6000, -58.3800, 30f);
        fix(-34.6037, -58.3816, 4.3f);
        LatLng here = new LatLng(-34.6037, -58.3816);
        assertEquals(1, map.getMarkers().size());
        assertEquals(here, map.getMarkers().get(0).getPosition());
        assertEquals(here, map.getCameraPosition().target);
        assertEquals(here, map.getCircles().get(0).getCenter());
        assertEquals(50, map.getCircles().get(0).getRadius(), 0);

        ((EditText) screen.findViewById(R.id.id_title)).setText("North gate");
        ((EditText) screen.findViewById(R.id.id_description)).setText("Outside the gate");
        screen.saveGPSPoint(null);
        waitFor("the saved point", () -> dashboard().gpsPoints().size() == 1);
        JsonObject point = dashboard().gpsPoints().get(0);
        assertEquals("North gate", point.get("name").getAsString());
        assertEquals("Outside the gate", point.get("description").getAsString());
        assertEquals(50, point.get("radius").getAsInt());
        // The 4.3 m fix is stored as a precision of 4.0.
        assertEquals(4.0, point.get("precision").getAsDouble(), 0);
        assertEquals(-34.6037, point.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-58.3816, point.get("longitude").getAsDouble(), 1e-9);
        waitFor("the screen to close", screen::isFinishing);
        // closed, the screen lets go of the GPS
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void gpsPointNeedsANameAndAnAccuracyOfOneToTenMetres() {
        NewGPSPointActivity screen = openNewPoint().get();
        // With a 4 m fix but no title, saving is refused for the title.
        fix(-34.6037, -58.3816, 4f);
        screen.saveGPSPoint(null);
        assertEquals(app.getString(R.string.msgTitleEmpty), dialogMessage());

        ((EditText) screen.findViewById(R.id.id_title)).setText("North gate");
        // With a title set, 10.6 m is outside one to ten metres, so saving is refused for
        // accuracy; neither attempt reaches the server.
        fix(-34.6037, -58.3816, 10.6f);
        screen.saveGPSPoint(null);
        assertEquals(app.getString(R.string.msgAcuracyMin), dialogMessage());
        assertTrue(dashboard().gpsPoints().isEmpty());
    }

}

/*
 * Tests how the guard's rounds show on the home map's markers and point details and on the status
 * screen's rows, and how a round assigned or removed by push changes those rows. It builds on
 * PatrolTestCase's roundsMap, statusScreen, row and text helpers. Renewal alarms are told apart by
 * the ClearRoundsService class named in each scheduled alarm's intent, and the push helper here
 * always names round 102.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.activity.PatrolStatusActivity;
import com.garretor.segurapp.guard.activity.RoundsFragment;
import com.garretor.segurapp.guard.receiver.MessageReceiver;
import com.garretor.segurapp.guard.service.AssignRoundService;
import com.garretor.segurapp.guard.service.ClearRoundsService;
import com.garretor.segurapp.guard.service.LocationService;
import com.garretor.segurapp.guard.service.UnassignRoundService;
import com.garretor.segurapp.guard.util.RoundManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.AppData;
import standin.DashboardServer;
import standin.DashboardState;

/** The guard's rounds on the home map and the status screen; rounds assigned and removed by push. */
public class RoundsTest extends PatrolTestCase {

    @Test
    public void homeMapAndStatusScreenShowTheGuardsRounds() throws Exception {
        // the main gate was never given the wait-for-point flag, so the dashboard leaves it out
        Path seed = storage.newFile("seed.json").toPath();
        // Only the first waitForPoint entry is removed, with its trailing comma and space, so the
        // JSON stays valid.
        Files.writeString(seed, Files.readString(DashboardState.defaultDataFile()).replaceFirst("\"waitForPoint\": false, ", ""));
        server.stop();
        // Port 0 lets the restarted server take any free port; its url reaches the app through the
        // system property, set before the login.
        server = DashboardServer.start(0, seed);
        System.setProperty("segurapp.server.url", server.url());
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        GoogleMap map = roundsMap(home);
        // The main gate is the first marker the map holds.
        Marker gate = map.getMarkers().get(0);
        assertEquals("Main gate", gate.getTitle());
        map.getOnMarkerClickListener().onMarkerClick(gate);
        RoundsFragment rounds = (RoundsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_rounds);
        // The point details show only after the marker click.
        assertEquals(View.VISIBLE, rounds.getView().findViewById(R.id.point_details).getVisibility());
        assertEquals("Marcas restantes: 4", text(rounds.getView().findViewById(R.id.remaining_checkins)));
        // With the flag absent from the data, the screen shows No.
        assertEquals("Esperar otro punto: No", text(rounds.getView().findViewById(R.id.waiting_point)));

        PatrolStatusActivity status = statusScreen(home);
        // Child -1 reads the round's row: its name, time window and progress.
        assertEquals("Perimeter | 00:00 – 00:00 | 0 %", row(status, 0, -1));
        // Child 1 of round 0 is that round's second point.
        assertEquals("Warehouse door (RFID) | Marcas: 0 de 4", row(status, 0, 1));

        // the alarm at the end of the round's window renews the windows; logging out cancels it
        startedService(LocationService.class);
        ScheduledAlarm renewal = renewalAlarms().get(0);
        // The first renewal must trigger exactly at the end of round 101's window.
        assertEquals(RoundManager.get().getRoundEnd(101L).longValue(), renewal.getTriggerAtMs());
        // fireAlarm only sends the alarm's intent; startedService then runs ClearRoundsService.
        alarms().fireAlarm(renewal);
        startedService(ClearRoundsService.class);
        // One renewal after firing means the service scheduled the next one in place of the fired
        // one, not a second copy.
        assertEquals(1, renewalAlarms().size());
        // The logout broadcast uses the action AppData defines for this app.
        app.sendBroadcast(new Intent(AppData.getLogoutAction(app)));
        waitFor("logout", () -> !AppData.getInstance(app).isAuthenticated());
        assertEquals(0, renewalAlarms().size());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<ScheduledAlarm> renewalAlarms() {
        List<ScheduledAlarm> renewals = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each alarm's PendingIntent is matched by the component of its saved intent, so
            // alarms for other services are skipped.
            if (ClearRoundsService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                renewals.add(alarm);
            }
        }
        return renewals;
    }

    @Test
    public void assignedRoundAppearsAndRemovedRoundGoes() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        roundsMap(home);
        PatrolStatusActivity status = statusScreen(home);

        // The dashboard is changed first so the service finds the new round when it fetches.
        dashboard().assignRound(102, GUARD);
        push("round_assigned", AssignRoundService.class);
        // Two groups means the pushed round was loaded into the already open status screen.
        waitFor("the assigned round", () -> status.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(row(status, 1, -1).startsWith("Night rounds"));
        // Child 0 of the new round is its first point.
        assertEquals("Pool (GPS) | Marcas: 0 de 3", row(status, 1, 0));

        dashboard().deassignRound(102, GUARD);
        push("round_deassigned", UnassignRoundService.class);
        waitFor("the removed round to go", () -> status.getExpandableListAdapter().getGroupCount() == 1);
        assertTrue(row(status, 0, -1).startsWith("Perimeter"));
    }

    /** Delivers the dashboard's push for round 102 and runs the service the app starts for it. */
    private void push(String payload, Class<? extends Service> service) {
        // A fresh receiver gets the message built from plain data, as the push service would
        // deliver it.
        MessageReceiver receiver = Robolectric.buildService(MessageReceiver.class).create().get();
        receiver.onMessageReceived(new RemoteMessage(Map.of("payload", payload, "roundId", "102")));
        startedService(service);
    }
}

/*
 * Exercises the guard app's panic handling: push messages reaching the panic service, that
 * service's polling of the dashboard, the map and finished-panics screens, the notifications,
 * PanicStatusHolder's sorting of each answer, and the WorkManager watch scheduled at login. Tests
 * log in, add, update or resolve panics through dashboard(), then push messages and wait for the
 * effect. Robolectric records service starts instead of running them, so pushNewPanic creates and
 * starts PanicActiveService by hand, and the tests call its callbacks directly. The helpers drain
 * Robolectric's queues of started and stopped services, so each call sees only what came after the
 * previous one.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.garretor.commons.dto.panic.PanicDto;
import com.garretor.segurapp.guard.activity.FinishedPanicsActivity;
import com.garretor.segurapp.guard.activity.GuardMapActivity;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.service.PanicActiveService;
import com.garretor.segurapp.guard.util.PanicStatusHolder;
import com.garretor.segurapp.guard.workers.PanicMonitoringWorker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import app.enums.DeviceState;
import app.location.update.UpdateManager;

/** A panic push, the panic service's polling, the map screen, the finished panics, the background watch. */
public class PanicTest extends AppTestCase {

    /** The host's part, left unset by Robolectric: the app's process is named after its package, and WorkManager runs work only there. */
    @Before
    public void runWorkInThisProcess() {
        // This runs before each test and therefore before the login, which is what schedules the
        // watch.
        app.getApplicationInfo().processName = app.getPackageName();
    }

    /** The panic service starts asked for since the last call. */
    private int panicServiceStarts() {
        int starts = 0;
        // The loop drains the whole queue and counts only PanicActiveService starts, so a call
        // whose result is ignored just empties the queue.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            starts += PanicActiveService.class.getName().equals(intent.getComponent().getClassName()) ? 1 : 0;
        }
        return starts;
    }

    /** A push new_panic, and the host's part of the start it asks for: the service created (bindable) and started. */
    private PanicActiveService pushNewPanic() {
        // Emptying the queue first makes the next count hold only the start this push asks for; a
        // second start would fail the check.
        panicServiceStarts();
        push("payload", "new_panic");
        assertEquals(1, panicServiceStarts());
        PanicActiveService service = serveBindings(PanicActiveService.class);
        // Flags 0 and start id 1 match a first start; a later test passes start id 2 for a second
        // start of the same instance.
        service.onStartCommand(new Intent(app, PanicActiveService.class), 0, 1);
        return service;
    }

    private boolean stopped(Class<?> service) {
        // Stop requests are consumed as they are read, and the search returns at the first match,
        // leaving any later stops queued.
        for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null; intent = shadowOf(app).getNextStoppedService()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static GoogleMap mapOf(GuardMapActivity screen) {
        // The one-element array lets the callback store the map. Idling the main looper gives a
        // posted callback the chance to run; if it has not run, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static boolean hasMarker(GoogleMap map, double latitude, double longitude, String title) {
        for (Marker marker : map.getMarkers()) {
            // Coordinates are compared with ==, so expected values must match the marker's
            // exactly, with no tolerance.
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude && title.equals(marker.getTitle())) {
                return true;
            }
        }
        return false;
    }

    private static String text(GuardMapActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListView panicList(GuardMapActivity screen) {
        return screen.findViewById(R.id.panicActiveList);
    }

    /** The update mode that sets how often positions are sent: the one with the shortest interval. */
    @SuppressWarnings("unchecked")
    private static DeviceState positionMode() throws Exception {
        // The private field is read by reflection: a rename makes getDeclaredField throw
        // NoSuchFieldException, and first() throws NoSuchElementException if the set is empty.
        Field modes = UpdateManager.class.getDeclaredField("updateModes");
        modes.setAccessible(true);
        return ((SortedSet<DeviceState>) modes.get(GuardApplication.getDataManager())).first();
    }

    @Test
    public void aPanicPushOpensTheMapOfTheDashboardsPanicsAndAllResolvedGoesBackHome() throws Exception {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // This simulated GPS fix becomes the guard's own marker, checked later as the untitled
        // marker at the same coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-34.6030);
        here.setLongitude(-58.3800);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Luis's id is kept to update and resolve his panic later. The dashboard already holds
        // open panic 501, so two panics are listed after this one.
        long luis = dashboard().addPanic("Luis", "Rey", -34.6060, -58.3840).get("id").getAsLong();

        PanicActiveService service = pushNewPanic();
        // After the push, the session is in PANIC and positions are sent in PANIC mode.
        assertEquals(SessionManager.SessionState.PANIC, SessionManager.getInstance().getState());
        assertEquals(DeviceState.PANIC, positionMode());
        Intent[] started = new Intent[1];
        // The first started intent is kept and used to build the map screen, so the activity
        // receives the extras the app put on it.
        waitFor("the map", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // setup takes the map activity through create, start and resume, so its list and map can
        // be read.
        ActivityController<GuardMapActivity> controller = Robolectric.buildActivity(GuardMapActivity.class, started[0]).setup();
        GuardMapActivity screen = controller.get();
        waitFor("both panics listed", () -> panicList(screen).getCount() == 2);
        assertEquals("Maria", text(screen, R.id.lblMapFirstName));

        // the guard picks Luis: his details, his marker and his property's (moved and renamed), and the guard's own position
        panicList(screen).performItemClick(null, 1, 1);
        assertEquals("Rey", text(screen, R.id.lblMapLastName));
        assertEquals("555-0188", text(screen, R.id.lblMapCellphone));
        GoogleMap map = mapOf(screen);
        assertTrue(hasMarker(map, -34.6060, -58.3840, "Luis"));
        assertTrue(hasMarker(map, -34.6061, -58.3842, "Lakeview Condo, unit 7A"));
        assertTrue(hasMarker(map, -34.6030, -58.3800, ""));
        // the pick survives a rotation
        controller.recreate();
        GuardMapActivity rotated = controller.get();
        waitFor("the list again", () -> panicList(rotated).getCount() == 2);
        assertEquals("Rey", text(rotated, R.id.lblMapLastName));

        // no push: the service's next poll brings the change
        dashboard().updatePanic(luis, "PENDING", null);
        waitFor("Luis pending", () -> app.getString(R.string.lblPending).equals(text(rotated, R.id.lblMapPending)));
        // Both panics are resolved before end_panic is pushed, so the all-resolved dialog appears.
        dashboard().resolvePanic(501, "Checked on site");
        dashboard().resolvePanic(luis, "False alarm");
        push("payload", "end_panic");
        waitFor("the all-resolved message", () -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.msgAllPanicsResolved)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog button posted before the service stop, the session state
        // and the screen's finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stopped(PanicActiveService.class));
        assertEquals(SessionManager.SessionState.LOGIN, SessionManager.getInstance().getState());
        assertTrue(rotated.isFinishing());
        // The screen is destroyed and the service's onDestroy is called by hand, and only after
        // that is the position mode expected to be back to NORMAL.
        controller.pause().stop().destroy();
        service.onDestroy();
        assertEquals(DeviceState.NORMAL, positionMode());
    }

    @Test
    public void newPanicsAreNotifiedAndResolvedAndPendingOnesAreListedAsFinishedUntilAccepted() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        long luis = dashboard().addPanic("Luis", "Rey", -34.6060, -58.3840).get("id").getAsLong();
        PanicActiveService service = pushNewPanic();
        // The new-panic notification is the foreground one with id 1; the resolved notification is
        // posted through NotificationManager with id 2.
        waitFor("the new-panic notification", () -> shadowOf(service).getLastForegroundNotificationId() == 1);
        Notification newPanics = shadowOf(service).getLastForegroundNotification();
        // Quantity 2 with the argument 2 gives the plural message for two new panics.
        assertEquals(app.getResources().getQuantityString(R.plurals.msgNewPanic, 2, 2), newPanics.tickerText.toString());

        dashboard().updatePanic(luis, "PENDING", null);
        push("payload", "update_panic");
        // The update push makes the service poll again; the wait ends when its sorted list holds
        // exactly one panic.
        waitFor("Luis kept as pending", () -> service.getSortedPanics().size() == 1);
        dashboard().resolvePanic(501, "Checked on site");
        push("payload", "end_panic");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the resolved notification", () -> shadowOf(notifications).getNotification(2) != null);

        // getSavedIntent gives the intent inside the notification's PendingIntent, and the
        // finished-panics screen is built with it, as a tap would open it.
        Intent finished = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        FinishedPanicsActivity screen = Robolectric.buildActivity(FinishedPanicsActivity.class, finished).setup().get();
        ListView list = screen.findViewById(R.id.finishedlist);
        assertEquals(2, list.getCount());
        // Two rows are listed, the resolved panic and the pending one, with Luis's pending panic
        // second.
        assertEquals("Rey", ((PanicDto) list.getItemAtPosition(1)).getUserLastName());
        // onAccept is given a null view. Accepting finishes the screen, removes notification 2 and
        // empties the service's list.
        screen.onAccept(null);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(notifications).getNotification(2));
        assertTrue(service.getSortedPanics().isEmpty());
    }

    @Test
    public void aNewPanicAfterAllWereResolvedIsNotifiedAgain() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        PanicActiveService service = pushNewPanic();
        waitFor("the new-panic notification", () -> shadowOf(service).getLastForegroundNotificationId() == 1);
        dashboard().resolvePanic(501, "Checked on site");
        push("payload", "end_panic");   // none open: the service stops polling
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the resolved notification", () -> shadowOf(notifications).getNotification(2) != null);

        dashboard().addPanic("Luis", "Rey", -34.6060, -58.3840);
        push("payload", "new_panic");
        // After polling stopped, the start the push asks for is delivered by hand to the same
        // service, as start id 2.
        service.onStartCommand(new Intent(app, PanicActiveService.class), 0, 2);
        // Quantity 1 takes the first and last name as format arguments.
        String luis = app.getResources().getQuantityString(R.plurals.msgNewPanic, 1, "Luis", "Rey");
        // String.valueOf turns a null ticker into the text "null" instead of throwing, so the wait
        // keeps polling.
        waitFor("Luis's panic notified", () -> luis.equals(String.valueOf(shadowOf(service).getLastForegroundNotification().tickerText)));
    }

    private static PanicDto panic(long id, String state) {
        PanicDto panic = new PanicDto();
        panic.setId(id);
        panic.setState(state);
        return panic;
    }

    private static List<Long> ids(List<PanicDto> panics) {
        List<Long> ids = new ArrayList<>();
        for (PanicDto panic : panics) {
            ids.add(panic.getId());
        }
        return ids;
    }

    private static String changes(PanicStatusHolder holder, PanicDto... panics) {
        // update takes one whole answer; List.of throws NullPointerException on a null element.
        PanicStatusHolder.PanicStatusChanges changes = holder.update(List.of(panics));
        // Ids are shown in each list's order, for example "new [1, 2] pending [] resolved []".
        return "new " + ids(changes.newPanics()) + " pending " + ids(changes.pendingPanics()) + " resolved " + ids(changes.resolvedPanics());
    }

    @Test
    public void theStatusHolderSortsEachAnswerIntoNewPendingAndResolved() {
        PanicStatusHolder holder = new PanicStatusHolder();
        assertFalse(holder.isInitialized());
        assertEquals("new [1, 2] pending [] resolved []", changes(holder, panic(1, "ACTIVE"), panic(2, "ACTIVE")));
        // Panic 1 is still active and already known, so it is not new; 2 turned pending; 3 is the
        // only new one.
        assertEquals("new [3] pending [2] resolved []", changes(holder, panic(1, "ACTIVE"), panic(2, "PENDING"), panic(3, "ACTIVE")));
        // a pending panic that turns active again is new once more; one left out of the answer is resolved
        assertEquals("new [2] pending [3] resolved [1]", changes(holder, panic(2, "ACTIVE"), panic(3, "PENDING")));
        assertFalse(holder.isAllPanicsResolved());
        // An empty answer resolves every panic still tracked, here 2 and 3, after which all are
        // resolved.
        assertEquals("new [] pending [] resolved [2, 3]", changes(holder));
        assertTrue(holder.isAllPanicsResolved());
        assertTrue(holder.isInitialized());
    }

    private boolean watching() throws Exception {
        // get() blocks on the query's future. Work that succeeded, failed or was cancelled counts
        // as finished, so any other state means the watch is on.
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag("PANIC_MONITOR").get()) {
            if (!work.getState().isFinished()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theWatchBringsUpThePanicServiceForAnOpenPanicUntilTheGuardLogsOut() throws Exception {
        // With 501 resolved, the dashboard has no open panic when the watch first checks.
        dashboard().resolvePanic(501, "Checked on site");
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // the login schedules the watch; its first check finds nothing open
        assertTrue(watching());
        assertEquals(0, panicServiceStarts());

        dashboard().addPanic("Luis", "Rey", -34.6060, -58.3840);
        // Another run is started and idling lets it finish; with an open panic and the session in
        // LOGIN, it asks for one panic service start.
        PanicMonitoringWorker.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, panicServiceStarts());
        // With the session already in PANIC, the same run asks for no start.
        SessionManager.getInstance().setState(SessionManager.SessionState.PANIC);
        PanicMonitoringWorker.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, panicServiceStarts());
        SessionManager.getInstance().setState(SessionManager.SessionState.LOGIN);

        // Exit shows a confirmation dialog; after its positive button, the test waits for the
        // LOGOUT state and then expects the watch to be off.
        home.findViewById(R.id.btn_buttons_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the logout", () -> SessionManager.getInstance().getState() == SessionManager.SessionState.LOGOUT);
        assertFalse(watching());
    }
}

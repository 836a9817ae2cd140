/*
 * Tests position handling end to end. After logIn, locations built by fix are fed through gps, and
 * passTime or waitFor advance the app until the dashboard records the positions they become. The
 * positions carry the NtpClock offset, and their answers can name the guard's route. Other tests
 * use LocationFilter, UpdateStore and UpdateIntervalProvider directly, without a login, setting up
 * AppData themselves where the store needs a saved user. RouteManager holds the active route and
 * checkpoint, which later locations move forward.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.commons.dto.PositionDto;
import com.garretor.commons.dto.RouteDto;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.service.LocationService;
import com.garretor.segurapp.guard.service.RouteRefreshService;
import com.garretor.segurapp.guard.util.RouteManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.AppData;
import app.enums.ConfigParam;
import app.enums.DeviceState;
import app.location.sync.LastUpdateProvider;
import app.location.sync.PositionSyncer;
import app.location.sync.UpdateIntervalProvider;
import app.location.update.UpdateStore;
import app.time.LocationFilter;
import app.time.LocationFilterConfig;
import app.time.NtpClock;

/** Time sync, positions sent to the dashboard, the route and its checkpoints. */
public class PositionTest extends AppTestCase {

    @Test
    public void clockOffsetComesFromTheSntpServerTheConfigurationNames() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // The same clock is asked for again in other tests, so the offset awaited here is the one
        // positions later carry as timeDiff; hasOffset stays false until an answer arrives.
        NtpClock clock = NtpClock.getInstance(app);
        // the launch asked the built-in server before the login brought key 224; the retry asks the stand-in
        passTime("a clock offset", clock::hasOffset);
        assertTrue(Math.abs(clock.getOffset()) < 1000);   // the stand-in tells this machine's own clock
    }

    @Test
    public void fixesBecomePositionsOnTheServer() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedService(LocationService.class);
        // Consecutive locations are 0.0003° of latitude apart, about 33 m, and 11 s apart, which
        // agrees with the 3 m/s speed the helper gives them, so only accuracy can make the filter
        // drop one.
        gps(fix(-34.6000, -58.3816, 5, 11));
        gps(fix(-34.6003, -58.3816, 5, 22));
        gps(fix(-34.6006, -58.3816, 80, 33));   // too inaccurate: the filter keeps it back
        gps(fix(-34.6009, -58.3816, 5, 44));
        // Waiting for at least three and then asserting exactly three means an extra position,
        // such as the held-back one getting through, fails the test.
        passTime("3 positions on the server", () -> dashboard().positions().size() >= 3);
        List<JsonObject> positions = dashboard().positions();
        assertEquals(3, positions.size());
        double[] sent = {-34.6000, -34.6003, -34.6009};
        for (int i = 0; i < 3; i++) {
            assertEquals(sent[i], positions.get(i).get("latitude").getAsDouble(), 1e-9);
            // Each position's timeDiff must equal the clock offset truncated to whole
            // milliseconds, as the cast to long does.
            assertEquals((long) NtpClock.getInstance(app).getOffset(), positions.get(i).get("timeDiff").getAsLong());
        }
        // the answer names the guard's active route, which the app takes up
        waitFor("the route", () -> RouteManager.get(app).getActiveRoute() != null);
        // 201 is the route id the dashboard's answer carries for this guard.
        assertEquals(201L, (long) RouteManager.get(app).getActiveRoute().getId());
    }

    @Test
    public void fixesAreSentAfterTheSystemRestartsTheLocationServiceInANewProcess() throws Exception {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // After newProcess the service is built directly, the way the system recreates a sticky
        // service, with no activity run first.
        newProcess();
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);   // START_STICKY
        // A condition that is true at once only lets queued work, such as the service connecting,
        // run before the location arrives.
        waitFor("the connection", () -> true);
        gps(fix(-34.6000, -58.3816, 5, 11));
        // Exactly one position shows the recreated service both received the location and reached
        // the server.
        passTime("a position on the server", () -> dashboard().positions().size() == 1);
    }

    @Test
    public void routeChangedPushLoadsTheRouteAndAReachedCheckpointMovesToTheNext() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedService(LocationService.class);
        // what MessageReceiver starts for the push route_changed
        Robolectric.buildService(RouteRefreshService.class, new Intent(app, RouteRefreshService.class)).create().startCommand(0, 1);
        RouteManager routes = RouteManager.get(app);
        waitFor("the route", () -> routes.getActiveRoute() != null);
        // 2011 is the first checkpoint of the route the dashboard assigns.
        assertEquals(2011L, (long) routes.getActiveCheckpoint().getId());
        // The expected notice is built from the same string resource with the route's name, so the
        // check follows the resource's wording.
        String notice = app.getString(R.string.lblActiveRoute, "Night route");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any one posted notification may carry the notice; the others the app shows are ignored.
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> notice.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));

        gps(fix(-34.6028, -58.3816, 5, 11));   // 100 m short of the first checkpoint
        assertEquals(2011L, (long) routes.getActiveCheckpoint().getId());
        gps(fix(-34.6037, -58.3816, 5, 22));   // at the first checkpoint
        // The checkpoint moves within the gps call itself, with no waiting step between.
        assertEquals(2012L, (long) routes.getActiveCheckpoint().getId());
    }

    @Test
    public void aRouteWithoutCheckpointsIsTakenWithNoActiveCheckpoint() {
        // Runs without a login: RouteManager is used on its own.
        RouteDto route = new RouteDto();   // as the dashboard sends a route given no checkpoints yet
        route.setId(202L);
        RouteManager.get(app).setActiveRoute(route);
        assertSame(route, RouteManager.get(app).getActiveRoute());
        // With no checkpoints there is nothing to make active, and getActiveCheckpoint gives null
        // rather than failing.
        assertNull(RouteManager.get(app).getActiveCheckpoint());
    }

    @Test
    public void keepAliveReachesTheServerEveryThirtySeconds() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // Idling 25 s of the 30 s period runs the main looper's due tasks without reaching the
        // keep-alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        waitFor("a moment", () -> true);
        // No lastSeen yet shows nothing was sent in the first 25 s.
        assertFalse(guard().has("lastSeen"));
        passTime("the keep-alive", () -> guard().has("lastSeen"));
        // sendPending reports its outcome through isFailed; success here shows the server takes
        // the guard's sends after the keep-alive.
        assertFalse(new PositionSyncer(app).sendPending().isFailed());   // and it tells it went through
    }

    @Test
    public void filterHoldsBackInaccurateTooFastAndUnclearFixes() {
        // The filter reads its accuracy limit and the length of a weak run from AppData under
        // these two keys, left at their defaults here.
        LocationFilter filter = new LocationFilterConfig(AppData.getInstance(app), ConfigParam.G_MINIMUM_ACCURACY,
                ConfigParam.G_MAXIMUM_WEAK_LOCATIONS);
        Location first = fix(-34.6000, -58.3816, 5, 0);
        // The first location has nothing to compare against and passes as the same object.
        assertSame(first, filter.filterLocation(first));
        // accuracy: over 20 m is weak; of 5 weak fixes in a row the most accurate one passes
        Location best = null;
        for (int i = 1; i <= 5; i++) {
            // Accuracies run 30, 30, 21, 30, 30, all over the limit; the third, at latitude
            // -34.6009 and second 33, is the most accurate.
            Location weak = fix(-34.6000 - i * 0.0003, -58.3816, i == 3 ? 21 : 30, i * 11);
            best = i == 3 ? weak : best;
            // Nothing passes until the fifth weak location ends the run; then the filter returns
            // the third, not the fifth.
            assertEquals(i == 5 ? best : null, filter.filterLocation(weak));
        }
        // speed: without a speed of its own, 330 m in 5 s (66 m/s) is too fast to be true
        Location fast = fix(-34.6039, -58.3816, 5, 38);
        // Removing the speed makes the filter derive one from distance and time instead of taking
        // the 3 m/s the helper sets.
        fast.removeSpeed();
        assertNull(filter.filterLocation(fast));
        Location slow = fix(-34.6009, -58.3816, 5, 60);   // 0 m from the best weak fix: standing still
        slow.removeSpeed();
        assertSame(slow, filter.filterLocation(slow));
        // The filter writes the speed it derived, here 0 m/s, into the location it passes.
        assertEquals(0f, slow.getSpeed(), 0f);
        // a moving fix whose accuracy is larger than its step from the last good one is unclear
        assertNull(filter.filterLocation(fix(-34.60091, -58.3816, 15, 71)));
        Location clear = fix(-34.6012, -58.3816, 15, 82);
        // 0.0003°, about 33 m, from that same location exceeds the 15 m accuracy, so this one
        // passes.
        assertSame(clear, filter.filterLocation(clear));
    }

    @Test
    public void storeQueuesPositionsAndRollsOverPastTheLimit() {
        // The store needs AppData and a saved user, and there is no login here, so both are set up
        // first.
        AppData.initialize("segurapp-guard", app);
        AppData.getInstance(app).saveCredentials(1L, 10L, GUARD, null);
        UpdateStore<PositionDto> store = new UpdateStore<>(PositionDto.class, new LastUpdateProvider(app), app);
        for (int i = 0; i < 52; i++) {
            PositionDto position = new PositionDto();
            position.setLatitude(BigDecimal.valueOf(i));
            // Latitudes 0 to 51 record the order in which positions were queued.
            store.enqueue(position);
        }
        // the 51st position closes a file of 51; the 52nd opens the next
        waitFor("the queue", () -> store.hasPending() && store.snapshot().containsKey(1L) && store.snapshot().get(1L).size() == 1);
        // The closed file holds the first 51 positions, latitudes 0 to 50.
        assertEquals(51, store.loadPending().get(1L).size());
        // The open queue holds only the 52nd position, latitude 51.
        assertEquals(BigDecimal.valueOf(51), store.snapshot().get(1L).get(0).getLatitude());
        // Once loadPending has taken the closed file, loadNext finds nothing more and hasPending
        // turns false.
        assertTrue(store.loadNext().isEmpty());
        assertFalse(store.hasPending());
        // Two files on disk: the closed batch and the open queue's.
        assertEquals(2, positionFiles());
        store.deleteFiles();
        assertEquals(1, positionFiles());   // only the open queue's file is left
    }

    /** Records past a batch's size (key 414) go in the next batch, from a closed file and from memory alike. */
    @Test
    public void recordsPastOneBatchGoInTheNext() {
        // With a batch size of two, the three positions of the closed file cannot all reach the
        // server in one send.
        dashboard().setConfig(ConfigParam.A_MAX_UPDATE_RECORDS.getValue(), "2");
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // The clock offset is awaited first, as the positions carry it.
        passTime("a clock offset", NtpClock.getInstance(app)::hasOffset);
        UpdateStore<PositionDto> positions = GuardApplication.getDataManager().getPositionStore();
        for (int i = 0; i < 5; i++) {   // 3 close a file; 2 stay in memory with the alarm
            PositionDto position = new PositionDto();
            position.setLatitude(BigDecimal.valueOf(i));
            positions.enqueue(position);
            if (i == 2) {
                // Waiting after the third position splits the five into a closed file and two
                // positions held in memory.
                passTime("3 positions on the server", () -> dashboard().positions().size() == 3);
            }
        }
        AlarmDto alarm = new AlarmDto();
        alarm.setType("SPEED_LIMIT");
        // Queuing an alarm starts a send, which must also take the two positions still in memory.
        GuardApplication.getDataManager().getAlarmStore().enqueue(alarm);
        passTime("the alarm on the server", () -> dashboard().alarms().size() == 1);
        // All five on the server shows the in-memory pair went out in a later batch as well.
        assertEquals(5, dashboard().positions().size());
    }

    @Test
    public void eachModeHasItsOwnInterval() {
        // Built without a login, so every interval here is a default until AppData is changed.
        UpdateIntervalProvider intervals = new UpdateIntervalProvider(app);
        // NORMAL and ROUTE_ACTIVE share a 30000 ms default, while the four modes below default to
        // 10000 ms.
        assertEquals(30000, intervals.getInterval(DeviceState.NORMAL));
        assertEquals(30000, intervals.getInterval(DeviceState.ROUTE_ACTIVE));
        AppData data = AppData.getInstance(app);
        ConfigParam[] keys = {ConfigParam.G_LOCATION_UPDATE_INTERVAL_ON_CENTRAL_ACTIVE, ConfigParam.G_LOCATION_UPDATE_INTERVAL_ON_PANIC,
                ConfigParam.G_LOCATION_UPDATE_INTERVAL_ON_ALARM, ConfigParam.G_LOCATION_UPDATE_INTERVAL_ON_PLUGGED_IN};
        DeviceState[] modes = {DeviceState.CENTRAL_ACTIVE, DeviceState.PANIC, DeviceState.PENDING_ALARMS, DeviceState.PLUGGED_IN};
        for (int i = 0; i < modes.length; i++) {
            // Checked before key i is set, so a mode still at 10000 after the earlier keys changed
            // shows it does not read their keys.
            assertEquals(10000, intervals.getInterval(modes[i]));
            data.setValue(keys[i], String.valueOf(1000 + i));
        }
        for (int i = 0; i < modes.length; i++) {
            // Each mode now returns its own value: 1000, 1001, 1002 and 1003 in order.
            assertEquals(1000 + i, intervals.getInterval(modes[i]));
        }
    }

    private long positionFiles() {
        // Counts files in the app's files directory by the suffix the store gives position files.
        return java.util.Arrays.stream(app.fileList()).filter(name -> name.endsWith(".PositionDto")).count();
    }

    private JsonObject guard() {
        // Reads the first user in the dashboard's state; the checks rely on the guard being that
        // user.
        return dashboard().snapshot().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** A GPS fix moving at 3 m/s, taken at the given second of the receiver's clock. */
    private static Location fix(double latitude, double longitude, float accuracy, long second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setSpeed(3f);
        // Wall time and elapsed time both move by the given second, so the gap between two
        // locations is the difference of their seconds on either clock.
        location.setTime(System.currentTimeMillis() + second * 1000);
        location.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(second));
        return location;
    }
}

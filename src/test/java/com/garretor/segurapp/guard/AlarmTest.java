package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.commons.dto.CheckPointDto;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.service.AlarmOngoingNotificationService;
import com.garretor.segurapp.guard.service.LocationService;
import com.garretor.segurapp.guard.service.RouteRefreshService;
import com.garretor.segurapp.guard.util.BatteryLoggerUtils;
import com.garretor.segurapp.guard.util.RouteManager;
import com.garretor.segurapp.guard.workers.BatteryMonitorWorker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import alarm.CheckPointAlarm;
import alarm.GpsAlarm;
import alarm.MovementAlarm;
import alarm.SpeedAlarm;
import app.data.AppData;
import app.enums.ConfigParam;
import app.time.NtpClock;

/** The alarms, raised and cleared from what the device reports, on the server; the battery log. */
public class AlarmTest extends AppTestCase {

    @Test
    public void standingStillForFiveMinutesIsReported() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedService(LocationService.class);
        // the guard paces within 20 m of where he stood: the GPS goes on giving fixes, but he has not moved
        for (int minute = 0; minute <= 5; minute++) {
            gps(fix(-34.6000 - minute % 2 * 0.00015, 3f, 11 + minute * 60));
            clock(Duration.ofMinutes(1));
        }
        passTime("the alarm on the server", () -> alarms("NO_MOVEMENT").size() == 1);
        assertEquals(dashboard().userId(GUARD), alarms("NO_MOVEMENT").get(0).get("source").getAsLong());
    }

    @Test
    public void drivingOverTheSpeedLimitIsReported() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedService(LocationService.class);
        gps(fix(-34.6000, 8f, 11));   // 28.8 km/h
        passTime("the alarm on the server", () -> alarms("SPEED_LIMIT").size() == 1);
    }

    @Test
    public void twoMinutesWithoutAFixRaiseTheGpsAlarmAndTheNextFixEndsIt() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedService(LocationService.class);
        gps(fix(-34.6000, 3f, 11));
        clock(Duration.ofMinutes(2));
        passTime("the alarm on the server", () -> alarms("NO_GPS").size() == 1);
        assertFalse(ended(alarms("NO_GPS").get(0)));
        gps(fix(-34.6003, 3f, 140));
        passTime("its end on the server", () -> ended(alarms("NO_GPS").get(0)));
        assertEquals(1, alarms("NO_GPS").size());
    }

    @Test
    public void aCheckpointNotReachedInTimeIsReportedUntilTheGuardGetsThere() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedService(LocationService.class);
        // what MessageReceiver starts for the push route_changed
        Robolectric.buildService(RouteRefreshService.class, new Intent(app, RouteRefreshService.class)).create().startCommand(0, 1);
        waitFor("the route", () -> RouteManager.get(app).getActiveRoute() != null);
        clock(Duration.ofMinutes(10));   // checkpoint 2011 gives 600 s
        passTime("the alarm on the server", () -> alarms("CHECKPOINT_TIMEOUT").size() == 1);
        assertEquals("{\"checkpoint\":2011}", alarms("CHECKPOINT_TIMEOUT").get(0).get("description").getAsString());
        // the ongoing notice
        Intent notice = next(shadowOf(app)::getNextStartedService, AlarmOngoingNotificationService.class);
        AlarmOngoingNotificationService service = Robolectric.buildService(AlarmOngoingNotificationService.class, notice).create().get();
        assertEquals(app.getString(R.string.msgCheckpointTimeoutExceeded),
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        gps(fix(-34.6037, 3f, 611));   // at the checkpoint
        next(shadowOf(app)::getNextStoppedService, AlarmOngoingNotificationService.class);
        passTime("its end on the server", () -> ended(alarms("CHECKPOINT_TIMEOUT").get(0)));
    }

    @Test
    public void theWorkerSendsTheBatteryAndALowBatteryIsReported() throws Exception {
        // the host's part, left unset by Robolectric: the app's process is named after its package, and
        // WorkManager runs work only there
        app.getApplicationInfo().processName = app.getPackageName();
        battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);   // schedules the worker, whose first run is now
        waitFor("the battery state", () -> dashboard().batteryStates().size() == 1);
        JsonObject state = dashboard().batteryStates().get(0);
        assertEquals(45, state.get("level").getAsInt());
        assertEquals(AppData.getInstance(app).getDeviceUuid(), state.get("device").getAsString());
        assertTrue(alarms("BATTERY").isEmpty());
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("BATTERY_MONITOR").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());   // periodic: it runs again

        battery(9, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // its next run (WorkManager counts its period by the wall clock, which the test cannot move)
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(BatteryMonitorWorker.class));
        waitFor("the second state", () -> dashboard().batteryStates().size() == 2);
        assertEquals(9, dashboard().batteryStates().get(1).get("level").getAsInt());
        passTime("the alarm on the server", () -> alarms("BATTERY").size() == 1);
    }

    @Test
    public void whilePluggedInPositionsGoOutEveryTenSecondsInsteadOfThirty() {
        dashboard().setConfig(ConfigParam.G_LOCATION_UPDATE_INTERVAL.getValue(), "30000");
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedService(LocationService.class);
        passTime("a clock offset", NtpClock.getInstance(app)::hasOffset);
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        BatteryLoggerUtils.logBattery(app);   // as the worker does: plugged in, and a send is due now
        for (int i = 1; i <= 2; i++) {
            queued(fix(-34.6000 - i * 0.0003, 3f, i * 11));
            clock(Duration.ofSeconds(10));
            assertEquals(i, positionsSent(i));
        }
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        BatteryLoggerUtils.logBattery(app);   // unplugged: after the send already due, one every 30 s
        clock(Duration.ofSeconds(10));
        queued(fix(-34.6009, 3f, 33));
        clock(Duration.ofSeconds(25));
        assertEquals(2, positionsSent(3));
        clock(Duration.ofSeconds(5));
        assertEquals(3, positionsSent(3));
    }

    @Test
    public void aDeviceGetsItsWorkManagerFromTheManifestsStartupProvider() {
        WorkManagerImpl.setDelegate(null);   // no test's WorkManager: the one the app's manifest sets up
        Robolectric.setupContentProvider(InitializationProvider.class);
        assertNotNull(WorkManager.getInstance());
    }

    @Test
    public void noMovementWaitsFiveMinutesAndOnlyAMoveOfTwentyMetresStartsTheWaitAgain() {
        List<AlarmDto> raised = signedIn();
        MovementAlarm movement = MovementAlarm.getInstance();
        movement.addListener(raised::add);
        movement.onLocation(at(-34.6000, 0f));
        clock(Duration.ofSeconds(299));
        movement.onLocation(at(-34.60017, 0f));   // 19 m
        clock(Duration.ofSeconds(1));
        assertEquals("NO_MOVEMENT", raised.get(0).getType());
        movement.onLocation(at(-34.6002, 0f));    // 22 m: the alarm ends and the wait starts again
        assertEquals(2, raised.size());
        assertNotNull(raised.get(1).getEndTime());
        clock(Duration.ofSeconds(299));
        assertEquals(2, raised.size());
        // while the GPS alarm is up, the missing fixes are not taken for standing still: the wait starts again
        GpsAlarm.getInstance().deactivate();
        clock(Duration.ofSeconds(1));
        assertEquals(2, raised.size());
        GpsAlarm.getInstance().reset();
        clock(Duration.ofSeconds(300));
        assertEquals(3, raised.size());
    }

    @Test
    public void theSpeedLimitComesFromTheConfigurationAndOnlyASpeedOverItRaisesTheAlarm() {
        List<AlarmDto> raised = signedIn();
        AppData.getInstance(app).setValue(ConfigParam.G_SPEED_LIMIT, "36");
        SpeedAlarm speed = SpeedAlarm.getInstance();
        speed.addListener(raised::add);
        speed.onLocation(at(-34.6000, 10f));   // 36 km/h
        assertTrue(raised.isEmpty());
        speed.onLocation(at(-34.6000, 11f));
        speed.onLocation(at(-34.6000, 12f));
        assertEquals(1, raised.size());
        assertEquals("SPEED_LIMIT", raised.get(0).getType());
        speed.onLocation(at(-34.6000, 10f));
        assertEquals(2, raised.size());
        assertNotNull(raised.get(1).getEndTime());
    }

    @Test
    public void aCheckpointWithoutDistanceNeverTimesOut() {
        List<AlarmDto> raised = signedIn();
        CheckPointAlarm checkpoints = CheckPointAlarm.getInstance();
        checkpoints.addListener(raised::add);
        checkpoints.onCheckPoint(new Gson().fromJson("{id: 7, time: 60, distance: 0}", CheckPointDto.class));
        clock(Duration.ofHours(1));
        assertTrue(raised.isEmpty());
        checkpoints.onCheckPoint(new Gson().fromJson("{id: 8, time: 60, distance: 30}", CheckPointDto.class));
        clock(Duration.ofSeconds(59));
        assertTrue(raised.isEmpty());
        clock(Duration.ofSeconds(1));
        assertEquals("CHECKPOINT_TIMEOUT", raised.get(0).getType());
    }

    @Test
    public void anAlarmUpWhenTheProcessEndsIsEndedByTheNextOne() throws Exception {
        List<AlarmDto> raised = signedIn();
        SpeedAlarm.getInstance().addListener(raised::add);
        SpeedAlarm.getInstance().onLocation(at(-34.6000, 10f));   // 36 km/h
        Field instance = SpeedAlarm.class.getDeclaredField("instance");   // a new process: the alarm comes from its file
        instance.setAccessible(true);
        instance.set(null, null);
        SpeedAlarm.getInstance().addListener(raised::add);
        SpeedAlarm.getInstance().onLocation(at(-34.6000, 1f));
        assertEquals(2, raised.size());
        assertEquals(raised.get(0).getStartTime(), raised.get(1).getStartTime());
        assertNotNull(raised.get(1).getEndTime());
    }

    /** A guard signed in on this device, as the alarms ask before they raise; the list takes what they raise. */
    private List<AlarmDto> signedIn() {
        AppData.initialize("segurapp-guard", app);
        AppData.getInstance(app).saveCredentials(1L, 10L, GUARD, null);
        return new ArrayList<>();
    }

    private List<JsonObject> alarms(String type) {
        return dashboard().alarms().stream().filter(a -> type.equals(a.get("type").getAsString())).collect(Collectors.toList());
    }

    private static boolean ended(JsonObject alarm) {
        return alarm.has("endTime") && !alarm.get("endTime").isJsonNull();
    }

    /** The positions on the server once the app's threads finish what is under way, the device's clock standing still. */
    private int positionsSent(int expected) {
        for (int i = 0; i < 50 && dashboard().positions().size() != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return dashboard().positions().size();
    }

    /** The battery as the system reports it: the sticky ACTION_BATTERY_CHANGED. */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }

    /** The app's next request to start (or stop) this service, among those the system got. */
    private Intent next(Supplier<Intent> requests, Class<?> service) {
        Intent intent;
        do {
            intent = requests.get();
        } while (!new ComponentName(app, service).equals(intent.getComponent()));
        return intent;
    }

    private static Location at(double latitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-58.3816);
        location.setSpeed(speed);
        return location;
    }

    /** A GPS fix 5 m accurate, taken at the given second of the receiver's clock. */
    private static Location fix(double latitude, float speed, long second) {
        Location location = at(latitude, speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis() + second * 1000);
        location.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(second));
        return location;
    }

    /** A fix that the app has queued for the server. */
    private void queued(Location location) {
        gps(location);
        waitFor("the position queued", () -> !GuardApplication.getDataManager().getPositionStore().snapshot().isEmpty());
    }
}

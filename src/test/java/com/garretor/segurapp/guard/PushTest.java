/*
 * Tests how MessageReceiver routes push messages. Each test logs in or stays logged out, calls
 * startedPushServices once to drain the services started so far, then sends a payload with push
 * and checks which of the listed services started and with what extras. started demands exactly
 * one such service since the last drain, assertNothingStarted demands none, and both drain the
 * queue, so every check sees only the pushes sent after the one before. Panic updates are counted
 * from broadcasts instead, and token registrations are read back from the dashboard's records
 * after newToken hands a token to the receiver.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.garretor.segurapp.guard.activity.LoginActivity;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.receiver.MessageReceiver;
import com.garretor.segurapp.guard.service.AssignRoundService;
import com.garretor.segurapp.guard.service.HandleNewEventCommentService;
import com.garretor.segurapp.guard.service.NewCommentService;
import com.garretor.segurapp.guard.service.NewEventService;
import com.garretor.segurapp.guard.service.NewTaskMessageService;
import com.garretor.segurapp.guard.service.PanicActiveService;
import com.garretor.segurapp.guard.service.RouteRefreshService;
import com.garretor.segurapp.guard.service.UnassignRoundService;
import com.garretor.segurapp.guard.service.UpdateConfigurationService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.data.AppData;
import app.enums.ConfigParam;
import app.enums.DeviceState;
import app.location.sync.UpdateIntervalProvider;

/** Push messages reach their services, a new push token is registered, a configuration update. */
public class PushTest extends AppTestCase {

    /**
     * Action of the broadcasts that panic pushes send; panicUpdates counts it.
     */
    private static final String UPDATE_PANIC = "com.garretor.segurapp.guard.service.UPDATE_PANIC_MSG";

    private void newToken(String token) {
        // A fresh receiver service is created for each token before onNewToken is called, as the
        // system would do.
        Robolectric.buildService(MessageReceiver.class).create().get().onNewToken(token);
    }

    /** The services a push may start. */
    private static final List<String> PUSH_SERVICES = new ArrayList<>();

    static {
        // Class names, not classes, are kept so they compare directly with an intent's component
        // class name.
        for (Class<?> service : new Class<?>[] {PanicActiveService.class, RouteRefreshService.class, AssignRoundService.class,
                UnassignRoundService.class, NewTaskMessageService.class, NewCommentService.class, NewEventService.class,
                HandleNewEventCommentService.class, UpdateConfigurationService.class}) {
            PUSH_SERVICES.add(service.getName());
        }
    }

    /** The push services started since the last call. */
    private List<Intent> startedPushServices() {
        List<Intent> started = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so this loop empties the queue and
        // later calls see only newer starts.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            // Starts of any other service, such as those the app starts on its own, are dropped.
            if (PUSH_SERVICES.contains(intent.getComponent().getClassName())) {
                started.add(intent);
            }
        }
        return started;
    }

    /** The one push service the last push started. */
    private Intent started(Class<?> service) {
        List<Intent> started = startedPushServices();
        // Exactly one: a payload that started two services, or none, fails here.
        assertEquals(1, started.size());
        assertEquals(service.getName(), started.get(0).getComponent().getClassName());
        return started.get(0);
    }

    private void assertNothingStarted() {
        // Comparing with an empty list makes a failure print the unexpected intents.
        assertEquals(new ArrayList<Intent>(), startedPushServices());
    }

    private int panicUpdates() {
        int count = 0;
        // The broadcast list is not drained, so the count covers every panic update since the app
        // started.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            count += UPDATE_PANIC.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private boolean registered(String token) {
        for (JsonObject registration : dashboard().pushRegistrations()) {
            // Only the registration with this token is checked for platform and user; before it
            // arrives the method returns false and waitFor keeps polling.
            if (token.equals(registration.get("registration").getAsString())) {
                assertEquals("FIREBASE_CM", registration.get("platform").getAsString());
                assertEquals(dashboard().userId(GUARD), registration.get("userId").getAsLong());
                return true;
            }
        }
        return false;
    }

    @Test
    public void configurationUpdatePushLoadsTheNewValuesInAFreshProcess() throws Exception {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // 5000 is the interval the dashboard gave at login, read back from AppData.
        assertEquals(5000L, (long) AppData.getInstance(app).getLong(ConfigParam.G_LOCATION_UPDATE_INTERVAL, null));
        // The new value exists only on the dashboard until the service fetches it.
        dashboard().setConfig(ConfigParam.G_LOCATION_UPDATE_INTERVAL.getValue(), "7000");
        // Handling the push in a new process means the value checked later cannot come from the
        // earlier login.
        newProcess();
        // Drains the starts from before the push, so started sees only the push's own.
        startedPushServices();

        push("payload", "update_configuration");
        // The intent the receiver built is passed on unchanged to run the service.
        Intent update = started(UpdateConfigurationService.class);
        // Android allows no network on the main thread: the service returns while the dashboard is still busy
        synchronized (dashboard()) {
            Robolectric.buildService(UpdateConfigurationService.class, update).create().startCommand(0, 1);
        }

        UpdateIntervalProvider intervals = new UpdateIntervalProvider(app);
        // The same provider is read again each poll, so the wait ends once the fetched value is
        // stored.
        waitFor("the new interval", () -> intervals.getInterval(DeviceState.NORMAL) == 7000L);
        // A second newProcess shows the value was saved, not just held in memory.
        newProcess();
        assertEquals(7000L, (long) AppData.getInstance(app).getLong(ConfigParam.G_LOCATION_UPDATE_INTERVAL, null));
    }

    @Test
    public void eachPayloadReachesItsServiceWithItsExtrasAndANewTokenIsRegistered() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedPushServices();

        // The panic id the dashboard gives is kept to resolve the same panic later.
        String panic = dashboard().addPanic("Maria", "Gomez", -34.6049, -58.3812).get("id").getAsString();
        push("payload", "new_panic");
        started(PanicActiveService.class);
        // new_panic both starts the service and broadcasts one update.
        assertEquals(1, panicUpdates());
        dashboard().updatePanic(Long.parseLong(panic), "RESOLVED", "False alarm");
        push("payload", "end_panic");
        push("payload", "update_panic");
        // end_panic and update_panic each broadcast once, bringing the total to three, and start
        // no service.
        assertEquals(3, panicUpdates());
        assertNothingStarted();

        dashboard().assignRoute(GUARD, 201L);
        push("payload", "route_changed");
        started(RouteRefreshService.class);

        dashboard().assignRound(102, GUARD);
        push("payload", "round_assigned", "roundId", "102");
        // The round id travels from the push data into the service intent's extras unchanged.
        assertEquals("102", started(AssignRoundService.class).getStringExtra("roundId"));
        dashboard().deassignRound(101, GUARD);
        push("payload", "round_deassigned", "roundId", "101");
        assertEquals("101", started(UnassignRoundService.class).getStringExtra("roundId"));

        String task = dashboard().addTask(GUARD, "Close the gate", null, null).get("id").getAsString();
        push("payload", "new_task", "id", task, "state", "ASSIGNED");
        Intent newTask = started(NewTaskMessageService.class);
        assertEquals(task, newTask.getStringExtra("id"));
        assertEquals("ASSIGNED", newTask.getStringExtra("state"));
        // The comment belongs to task 301, the id the push names beside the comment's own id.
        String taskComment = dashboard().addTaskComment(301, "Carla Ruiz", "Block B first").get("id").getAsString();
        push("payload", "new_task_comment", "taskId", "301", "commentId", taskComment);
        Intent newTaskComment = started(NewCommentService.class);
        assertEquals("301", newTaskComment.getStringExtra("taskId"));
        assertEquals(taskComment, newTaskComment.getStringExtra("commentId"));

        String event = dashboard().addEvent("Gate open", "The gate was left open", "Incident", "Open").get("id").getAsString();
        push("payload", "new_event", "eventId", event);
        assertEquals(event, started(NewEventService.class).getStringExtra("eventId"));
        String eventComment = dashboard().addEventComment(401, "Carla", "Ruiz", "Glazier at 9").get("id").getAsString();
        push("payload", "new_event_comment", "eventId", "401", "commentId", eventComment);
        Intent newEventComment = started(HandleNewEventCommentService.class);
        assertEquals("401", newEventComment.getStringExtra("eventId"));
        assertEquals(eventComment, newEventComment.getStringExtra("commentId"));

        newToken("token-ana-1");
        // The token is registered in the background, so the test polls the dashboard's records.
        waitFor("the token on the server", () -> registered("token-ana-1"));
    }

    @Test
    public void whileLoggedOutOnlyPanicsAreHandledAndTheTokenWaitsForTheLogin() {
        registerDevice();
        // Without a login, the login screen is the starting point and no session exists.
        LoginActivity login = startApp(LoginActivity.class);
        startedPushServices();

        push("payload", "update_configuration");
        // Configuration updates are dropped while nobody is logged in.
        assertNothingStarted();
        push("payload", "new_panic");
        // Panics are still handled with nobody logged in.
        started(PanicActiveService.class);

        // The token arrives before the login and only reaches the dashboard once typeLogin has
        // logged the guard in.
        newToken("token-ana-2");
        typeLogin(login, GUARD, GUARD_PASSWORD);
        waitFor("the token on the server", () -> registered("token-ana-2"));
    }

    @Test
    public void unknownPayloadsAreDroppedAndARefusedRegistrationIsRetried() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        startedPushServices();
        push("payload", "central_active");
        push("payload", "new_visit", "visitId", "7");
        // A message without a payload key is dropped like an unknown payload.
        push("state", "FINISHED");
        assertNothingStarted();

        // With the dashboard refusing, the registration attempt fails and must be retried.
        dashboard().setAvailable(false);
        newToken("token-ana-3");
        Looper registration = null;
        // If several loopers run on a thread with this name, the last one found is kept.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            registration = "REGISTRATION_THREAD".equals(looper.getThread().getName()) ? looper : registration;
        }
        Looper retrying = registration;
        // A next scheduled task later than now means the failed attempt queued a retry.
        waitFor("a retry", () -> shadowOf(retrying).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // Nothing is recorded while the dashboard is down.
        assertTrue(dashboard().pushRegistrations().isEmpty());

        dashboard().setAvailable(true);
        // Advancing the clock 30 s makes the scheduled retry due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        waitFor("the token on the server", () -> registered("token-ana-3"));
    }
}

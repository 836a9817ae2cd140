/*
 * Robolectric tests follow a guard's tasks against the test dashboard: ana logs in and the app
 * takes tasks 301 and 302, which go through the task list and the task screen. An event screen
 * finishes a task, and comments, pushes handled by the app's services, the reminder alarm with its
 * sound and the recurrent task's cron alarm are checked too. Helpers read back what the app shows:
 * list rows as title|duration|next run, comment rows as text|author, notifications by id,
 * scheduled alarms by receiver. Others read what the dashboard recorded, task states and their
 * history. Time checks fix Joda-Time's clock, and realClock restores it after every test.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garretor.segurapp.guard.activity.EventCreateActivity;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.activity.TaskActivity;
import com.garretor.segurapp.guard.activity.TaskCommentsActivity;
import com.garretor.segurapp.guard.activity.TaskListActivity;
import com.garretor.segurapp.guard.receiver.RecurrentTaskReceiver;
import com.garretor.segurapp.guard.receiver.ReminderReceiver;
import com.garretor.segurapp.guard.service.NewCommentService;
import com.garretor.segurapp.guard.service.NewTaskMessageService;
import com.garretor.segurapp.guard.service.TaskReminderService;
import com.garretor.segurapp.guard.util.AlertUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Tasks from the list to FINISHED, task comments, new-task pushes, reminders and recurrent tasks. */
public class TaskTest extends AppTestCase {

    /**
     * Ids of the active-task count notification and the new-task notification; comment
     * notifications are read at 1002 plus the task id, and the finished notice at 1003.
     */
    private static final int TASK_COUNT_NOTIFICATION = 1001;
    private static final int NEW_TASK_NOTIFICATION = 1004;

    /** Logs ana in and waits until the app has taken her tasks: 301 (one-off, active) and 302 (recurrent, pending). */
    private MainScreenActivity logInWithTasks() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // Both tasks must be RECEIVED on the dashboard before a test looks at them, since that
        // state shows the app has taken them.
        waitFor("tasks received", () -> "RECEIVED".equals(dashboard().taskState(301)) && "RECEIVED".equals(dashboard().taskState(302)));
        return home;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push as Firebase does and runs the service it starts, as the system would. */
    private void push(Class<? extends android.app.Service> service, String... keysAndValues) {
        push(keysAndValues);
        startedService(service);
    }

    /** The task that a notification's tap intent opens (TaskActivity's or TaskCommentsActivity's extra). */
    private static long taskOpenedBy(PendingIntent tap) {
        // A saved intent with no task extra gives -1, which equals no real task id.
        return shadowOf(tap).getSavedIntent().getLongExtra("task", -1);
    }

    /** Delivers a new_task push for a task added on the dashboard and waits until the app has received it. */
    private String pushNewTask(String description) {
        // The task is added with no further fields; its id, as a string, goes into the push and is
        // returned.
        String id = dashboard().addTask(GUARD, description, null, null).get("id").getAsString();
        push(NewTaskMessageService.class, "payload", "new_task", "id", id, "state", "ASSIGNED");
        waitFor("RECEIVED on the server", () -> "RECEIVED".equals(dashboard().taskState(Long.parseLong(id))));
        return id;
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm the app has set for the given receiver, or null. */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        // Alarms are matched by the class name of the component that their PendingIntent's saved
        // intent targets; the first match is returned.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The next 20:00 (UTC, as CronUtils reads the cron) after the device's clock, as epoch ms. */
    private static ZonedDateTime next20() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime at20 = now.withHour(20).withMinute(0).withSecond(0).withNano(0);
        // At 19:59 UTC this gives today's 20:00; at 20:00 exactly or later, isBefore is false and
        // tomorrow's 20:00 is given.
        return now.isBefore(at20) ? at20 : at20.plusDays(1);
    }

    /** Task 302 waiting for its next run, as its row shows it. */
    private static final String LOCK_ROW = "Lock the back door|Duración: 21:00|Próxima ejecución: ";

    private static String nextRun() {
        // The next run as a row shows it: 20:00 UTC moved to the default zone and formatted
        // dd/MM/yyyy HH:mm, so in a zone two hours ahead it reads 22:00.
        return next20().withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
    }

    /** The home screen's tasks button: the list, once its rows are shown. */
    private RecyclerView openTaskList(MainScreenActivity home) {
        home.findViewById(R.id.btn_buttons_tasks).performClick();
        RecyclerView rows = next(home, TaskListActivity.class).findViewById(R.id.taskList);
        // The list counts as shown once it is visible and has a laid-out child for every adapter
        // item, which rows() needs.
        waitFor("the task rows", () -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == rows.getAdapter().getItemCount());
        return rows;
    }

    /** The texts of each row the list shows. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition is null for a position with no bound view, so every
            // row must be on screen.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row, R.id.task_item_title) + "|" + text(row, R.id.task_item_duration) + "|"
                    + text(row, R.id.task_item_next_execution));
        }
        return rows;
    }

    private static List<String> comments(ListView list) {
        List<String> comments = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row per position, so rows need not fit
            // on screen.
            View row = list.getAdapter().getView(i, null, list);
            comments.add(text(row, R.id.commentText) + "|" + text(row, R.id.commentInfo));
        }
        return comments;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens EventCreateActivity as TaskActivity asked, lets the guard act on it, and hands its result back. */
    private void finishThroughEventScreen(TaskActivity task, boolean save) {
        task.handleFinish(null);
        ShadowActivity.IntentForResult request = shadowOf(task).getNextStartedActivityForResult();
        // The task screen must start the event screen for a result with request code 100.
        assertEquals(100, request.requestCode);
        // Robolectric does not start the requested screen, so it is built from the very intent the
        // task screen asked for.
        EventCreateActivity event = Robolectric.buildActivity(EventCreateActivity.class, request.intent).setup().get();
        if (save) {
            event.findViewById(R.id.save).performClick();
        } else {
            // Back asks for confirmation; confirming and idling the main looper lets the event
            // screen finish.
            event.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(event.isFinishing());
        // The event screen's result code and intent are handed to the task screen as a result for
        // the request it made.
        shadowOf(task).receiveResult(request.intent, shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());
    }

    private List<String> history(long taskId) {
        List<String> states = new ArrayList<>();
        // Collects, in order, the state of each change in the stateHistory of every dashboard task
        // with this id.
        for (JsonObject task : dashboard().tasks()) {
            if (task.get("id").getAsLong() == taskId) {
                for (JsonElement change : task.getAsJsonArray("stateHistory")) {
                    states.add(change.getAsJsonObject().get("state").getAsString());
                }
            }
        }
        return states;
    }

    @Test
    public void fromTheListTheTaskIsViewedAndFinishedThroughAnEvent() {
        MainScreenActivity home = logInWithTasks();
        RecyclerView list = openTaskList(home);
        // The one-off task's row has no duration or next run; the recurrent one shows both.
        assertEquals(List.of("Check the fire extinguishers in block B||", LOCK_ROW + nextRun()), rows(list));

        list.getChildAt(0).performClick();
        // The list's context is the TaskListActivity hosting it, the screen that opened the task.
        TaskActivity task = next((Activity) list.getContext(), TaskActivity.class);
        assertEquals("Check the fire extinguishers in block B", text(task.getWindow().getDecorView(), R.id.taskDescription));
        // The link counts the task's one comment.
        assertEquals("Ver comentarios (1)", text(task.getWindow().getDecorView(), R.id.viewCommentsText));
        waitFor("VIEWED on the server", () -> "VIEWED".equals(dashboard().taskState(301)));

        // Back on the event screen returns no result: the task stays open
        finishThroughEventScreen(task, false);
        assertFalse(task.isFinishing());
        finishThroughEventScreen(task, true);
        assertTrue(task.isFinishing());
        waitFor("FINISHED on the server", () -> "FINISHED".equals(dashboard().taskState(301)));
        // Each state is recorded once, in this order.
        assertEquals(List.of("RECEIVED", "VIEWED", "FINISHED"), history(301));
        waitFor("the task's event", () -> dashboard().events().stream().anyMatch(event -> event.has("task")
                && event.getAsJsonObject("task").get("id").getAsLong() == 301));
    }

    @Test
    public void aScrolledListShowsNoOtherTasksFieldsOnARow() {
        // With 301, these ten fill positions 0 to 10, and recurrent task 302 comes last.
        for (int i = 1; i <= 10; i++) {
            dashboard().addTask(GUARD, "Check floor " + i, null, null);
        }
        MainScreenActivity home = logInWithTasks();
        home.findViewById(R.id.btn_buttons_tasks).performClick();
        RecyclerView list = next(home, TaskListActivity.class).findViewById(R.id.taskList);
        // Only some rows need be laid out here, as the list is longer than the screen.
        waitFor("the task rows", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 100); // down to the recurrent task's row at the end
        }
        // back up: the rows come again, the other tasks' with no duration or next run
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, -100);
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                // Rows at positions below 11 are one-off tasks; a view recycled from the recurrent
                // row must not keep its duration or next run.
                if (list.getChildAdapterPosition(row) < 11) {
                    assertEquals("", text(row, R.id.task_item_duration) + text(row, R.id.task_item_next_execution));
                }
            }
        }
    }

    @Test
    public void theGuardReadsAndAddsCommentsAndAPushedCommentIsShownAndNotified() {
        logInWithTasks();
        // one active task: its notification opens it
        Intent open = shadowOf(shadowOf(notifications()).getNotification(TASK_COUNT_NOTIFICATION).contentIntent).getSavedIntent();
        // The controller is kept so the task screen can be paused and stopped once the comments
        // screen covers it.
        ActivityController<TaskActivity> taskScreen = Robolectric.buildActivity(TaskActivity.class, open).setup();
        taskScreen.get().handleViewComments(null);
        TaskCommentsActivity screen = next(taskScreen.get(), TaskCommentsActivity.class);
        taskScreen.pause().stop();
        ListView list = screen.findViewById(R.id.comments);
        // The task starts with a single comment, by Carla Ruiz.
        assertEquals(List.of("Report any that are out of date.|Carla Ruiz"), comments(list));

        screen.handleAddComment(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.task_comment_input)).setText("Two are out of date");
        // The dialog's negative button is what sends the comment; idling the main looper shows it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new comment comes first, with the guard's e-mail as its author.
        assertEquals("Two are out of date|" + GUARD, comments(list).get(0));
        waitFor("the comment on the server", () -> dashboard().taskComments(301).size() == 2);
        // The dashboard lists newest first too.
        assertEquals("Two are out of date", dashboard().taskComments(301).get(0).get("comment").getAsString());

        String id = dashboard().addTaskComment(301, "Carla Ruiz", "Replace them today").get("id").getAsString();
        // The pushed comment is fetched by its id and put at the top of the open list; its
        // notification id is 1002 plus 301, that is 1303.
        push(NewCommentService.class, "payload", "new_task_comment", "taskId", "301", "commentId", id);
        waitFor("the pushed comment on screen", () -> comments(list).size() == 3);
        assertEquals("Replace them today|Carla Ruiz", comments(list).get(0));
        assertEquals("Replace them today", shadowOf(shadowOf(notifications()).getNotification(1002 + 301)).getContentText());

        // a comment on a second task opens that task's comments (the app reuses its builder's notification object: keep the intent)
        PendingIntent firstOpens = shadowOf(notifications()).getNotification(1002 + 301).contentIntent;
        long other = Long.parseLong(pushNewTask("Close the gate"));
        String otherComment = dashboard().addTaskComment(other, "Carla Ruiz", "Before nine").get("id").getAsString();
        push(NewCommentService.class, "payload", "new_task_comment", "taskId", String.valueOf(other), "commentId", otherComment);
        waitFor("the second comment notification", () -> shadowOf(notifications()).getNotification(1002 + (int) other) != null);
        // Each comment notification keeps its own task: the new one opens the other task, and the
        // intent saved before still opens 301.
        assertEquals(other, taskOpenedBy(shadowOf(notifications()).getNotification(1002 + (int) other).contentIntent));
        assertEquals(301, taskOpenedBy(firstOpens));
    }

    @Test
    public void aPushedFirstCommentShowsTheListInPlaceOfTheEmptyMessage() {
        logInWithTasks();
        long task = Long.parseLong(pushNewTask("Close the gate"));
        TaskCommentsActivity screen = Robolectric.buildActivity(TaskCommentsActivity.class, TaskCommentsActivity.createIntent(app, task)).setup().get();
        ListView list = screen.findViewById(R.id.comments);
        // A task with no comments starts with the list hidden.
        assertEquals(View.GONE, list.getVisibility());
        String id = dashboard().addTaskComment(task, "Carla Ruiz", "Before nine").get("id").getAsString();
        push(NewCommentService.class, "payload", "new_task_comment", "taskId", String.valueOf(task), "commentId", id);
        waitFor("the pushed comment", () -> list.getAdapter().getCount() == 1);
        // the host's part: a device hands the receiver the screen that registered it
        Intent comment = new Intent("task.comments.NEW").putExtra("taskId", task);
        shadowOf(app).getReceiversForIntent(comment).get(0).onReceive(screen, comment);
        // After the broadcast the list shows and the empty message hides.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.noComments).getVisibility());
    }

    @Test
    public void aPushedTaskIsNotifiedAndReceivedAndFinishedPushesCancelTasks() {
        MainScreenActivity home = logInWithTasks();
        long first = Long.parseLong(pushNewTask("Close the gate"));
        // The first task's tap intent is kept before the second push posts under the same
        // NEW_TASK_NOTIFICATION id.
        PendingIntent firstOpens = shadowOf(notifications()).getNotification(NEW_TASK_NOTIFICATION).contentIntent;
        String id = pushNewTask("Sweep the lobby");
        // each task's notification opens that task, and only the count notification is ongoing
        assertEquals(first, taskOpenedBy(firstOpens));
        assertEquals(Long.parseLong(id), taskOpenedBy(shadowOf(notifications()).getNotification(NEW_TASK_NOTIFICATION).contentIntent));
        // Masking with FLAG_ONGOING_EVENT gives 0 when the flag is clear.
        assertEquals(0, shadowOf(notifications()).getNotification(NEW_TASK_NOTIFICATION).flags & Notification.FLAG_ONGOING_EVENT);
        // Three active tasks: 301 and the two pushed; pending 302 is not counted.
        assertEquals("Tareas activas: 3", shadowOf(shadowOf(notifications()).getNotification(TASK_COUNT_NOTIFICATION)).getContentTitle());
        // The newest one-off task is the third row, with empty duration and next run.
        assertEquals("Sweep the lobby||", rows(openTaskList(home)).get(2));

        dashboard().finishTask(Long.parseLong(id));
        push(NewTaskMessageService.class, "payload", "new_task", "id", id, "state", "FINISHED");
        // The FINISHED push removes the new-task notification and posts the finished notice at
        // 1003, with no wait after the push.
        assertNull(shadowOf(notifications()).getNotification(NEW_TASK_NOTIFICATION));
        assertEquals("Tarea finalizada", shadowOf(shadowOf(notifications()).getNotification(1003)).getContentTitle());
        assertEquals(List.of("Check the fire extinguishers in block B||", "Close the gate||", LOCK_ROW + nextRun()), rows(openTaskList(home)));

        // a recurrent task finished between its runs loses its alarm and its row
        dashboard().finishTask(302);
        push(NewTaskMessageService.class, "payload", "new_task", "id", "302", "state", "FINISHED");
        // No alarm is left for RecurrentTaskReceiver once 302 is finished.
        assertNull(alarmFor(RecurrentTaskReceiver.class));
        assertEquals(List.of("Check the fire extinguishers in block B||", "Close the gate||"), rows(openTaskList(home)));
    }

    @Test
    public void aTaskFetchedFinishedLeavesTheActiveTasks() {
        MainScreenActivity home = logInWithTasks();
        dashboard().finishTask(301);
        push(NewTaskMessageService.class, "payload", "new_task", "id", "301");   // a push with no state: the app fetches the task
        waitFor("the finished notice", () -> shadowOf(notifications()).getNotification(1003) != null);
        // With 301 finished and 302 pending, the count notification is removed.
        assertNull(shadowOf(notifications()).getNotification(1003).contentIntent);   // the task is gone: it opens nothing
        assertNull(shadowOf(notifications()).getNotification(TASK_COUNT_NOTIFICATION));
        assertEquals(List.of(LOCK_ROW + nextRun()), rows(openTaskList(home)));
    }

    /** Fires the reminder alarm as the system does and runs the service its receiver starts. */
    private void fireReminder(SoundPool sounds) {
        // Clearing the played record makes wasResourcePlayed report only this firing.
        shadowOf(sounds).clearPlayed();
        shadowOf(alarms()).fireAlarm(alarmFor(ReminderReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        startedService(TaskReminderService.class);
    }

    @Test
    public void theGuardIsRemindedEveryMinuteOnlyWhileATaskIsUnread() throws Exception {
        logInWithTasks();
        ScheduledAlarm reminder = alarmFor(ReminderReceiver.class);
        // The reminder repeats every 60000 ms, one minute.
        assertEquals(60000, reminder.getIntervalMs());
        // the host has loaded the app's sounds
        Field pool = AlertUtils.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(AlertUtils.getInstance());
        // The language string picks the sound: ES gives the Spanish file, any other value the
        // English one.
        int reminderSound = "ES".equals(app.getString(R.string.lang)) ? R.raw.pending_tasks_es : R.raw.pending_tasks_en;
        shadowOf(sounds).notifyResourceLoaded(reminderSound, true);
        fireReminder(sounds);
        waitFor("the reminder sound", () -> shadowOf(sounds).wasResourcePlayed(reminderSound));

        Intent open = shadowOf(shadowOf(notifications()).getNotification(TASK_COUNT_NOTIFICATION).contentIntent).getSavedIntent();
        // Opening 301 from the count notification marks it VIEWED, so no task is left unread.
        Robolectric.buildActivity(TaskActivity.class, open).setup();
        waitFor("VIEWED on the server", () -> "VIEWED".equals(dashboard().taskState(301)));
        fireReminder(sounds);
        // A firing with nothing unread removes the reminder alarm.
        assertNull(alarmFor(ReminderReceiver.class));
        Thread.sleep(300); // the sounds are loaded: a reminder would play at once
        assertFalse(shadowOf(sounds).wasResourcePlayed(reminderSound));
    }

    /** The device's clock as the app reads it for its tasks (Joda-Time's clock). */
    private static void clockAt(long millis) {
        // Fixes Joda-Time's current time; realClock returns it to the system clock after each
        // test.
        DateTimeUtils.setCurrentMillisFixed(millis);
    }

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aRecurrentTaskBecomesActiveAtItsCronTimeAndExpiresAfterItsWindow() {
        MainScreenActivity home = logInWithTasks();
        ScheduledAlarm due = alarmFor(RecurrentTaskReceiver.class);
        long at20 = next20().toInstant().toEpochMilli();
        // The cron alarm is set for the next 20:00 UTC, give or take a second.
        assertEquals(at20, due.getTriggerAtMs(), 1000);

        // A second past 20:00 the alarm fires, and its receiver runs once the main looper is
        // idled.
        clockAt(at20 + 1000);
        shadowOf(alarms()).fireAlarm(due);
        shadowOf(Looper.getMainLooper()).idle();
        // armed again for tomorrow's run: a day, less the second it came late, from the alarm clock's now
        long tomorrow = System.currentTimeMillis() + Duration.ofDays(1).toMillis() - 1000;
        // 5000 ms of slack covers the time between the firing and this reading of the system
        // clock.
        assertEquals(tomorrow, alarmFor(RecurrentTaskReceiver.class).getTriggerAtMs(), 5000);
        clockAt(at20 + Duration.ofMinutes(30).toMillis());
        // Thirty minutes into its run the row reads Duración: 00:30 with an empty next run.
        assertEquals(List.of("Check the fire extinguishers in block B||", "Lock the back door|Duración: 00:30|"), rows(openTaskList(home)));

        // At 61 minutes the duration reads Vencida and the row's background is yellow_900.
        clockAt(at20 + Duration.ofMinutes(61).toMillis());
        RecyclerView list = openTaskList(home);
        assertEquals(List.of("Check the fire extinguishers in block B||", "Lock the back door|Duración: Vencida|"), rows(list));
        assertEquals(app.getColor(R.color.yellow_900), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }
}

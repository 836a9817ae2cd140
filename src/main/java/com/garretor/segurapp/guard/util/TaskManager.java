/*
 * Keeps a guard's active and pending tasks, mirrored into a per-user cache, and reflects them in
 * notifications, alarms and server requests. The singleton comes from get(), and start() runs once
 * a session is logged in: it loads both cached lists and asks the server for pending tasks on a
 * single-thread executor, with the response handler holding this instance. handleNewTask sorts
 * each incoming task. Tasks that run now become active, and recurrent ones get an AlarmManager
 * alarm that later brings them back through receiveScheduledTask. State changes and comments go
 * into two named RequestQueues. Every list change rereads the cache, writes it back and swaps the
 * in-memory field, so the cache stays the source of truth.
 */
package com.garretor.segurapp.guard.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.lansavik.dashboard.dto.task.AddCommentBean;
import com.lansavik.dashboard.dto.task.RecurrentEventDTO;
import com.lansavik.dashboard.dto.task.TaskAssignmentState;
import com.lansavik.dashboard.dto.task.TaskCommentDTO;
import com.lansavik.dashboard.dto.task.TaskDTO;
import com.loopj.android.http.RequestParams;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.activity.TaskActivity;
import com.garretor.segurapp.guard.activity.TaskCommentsActivity;
import com.garretor.segurapp.guard.activity.TaskListActivity;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.receiver.RecurrentTaskReceiver;
import com.garretor.segurapp.guard.receiver.ReminderReceiver;

import app.client.RequestQueue;
import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.net.HttpMethod;
import app.data.AppData;
import app.time.NtpClock;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

    public static final String EVENT_TASK_CATEGORY = "task";

    public static final String EVENT_TASK_COMPLETED = "completed";
    public static final String EVENT_TASK_COMPLETED_IN_TIME = "completed_in_time";
    public static final String EVENT_TASK_COMPLETED_OUT_OF_TIME = "completed_out_of_time";



    private static final String TAG = "TaskManager";
    private static final int NOTIFICATION_ID = 1001;
    private static final int COMMENT_NOTIFICATION_ID = 1002;
    private static final int CANCELED_NOTIFICATION_ID = COMMENT_NOTIFICATION_ID + 1;
    private static final int NEW_NOTIFICATION_ID = CANCELED_NOTIFICATION_ID + 1;
    private static final String ACTION_COMMENT_RECEIVED = "task.comments.NEW";
    /**
     * Queue names identify each persistent RequestQueue; they must stay stable across releases for
     * queued requests to be found again.
     */
    private static final String TASK_STATES_QUEUE = "tast_states";
    private static final String TASK_COMMENTS_QUEUE = "task_comments";

    private static TaskManager sInstance;

    Application mCtx;
    private Notification.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Replaced wholesale on every cache write, never edited in place, so copies handed out earlier
     * keep their old contents.
     */
    List<TaskDTO> mActiveTasks = new ArrayList<>();
    List<TaskDTO> mPendingTasks = new ArrayList<>();
    private Handler mRetryHandler;
    private Notification.Builder mTaskCountNotificationBuilder;
    private boolean started;
    private RequestQueue mChangeStateQueue;
    private RequestQueue mCommentsQueue;
    private AlarmManager alarmManager;

    Gson mGsonParser;
    /**
     * Id of the task whose new-task notification is showing, or null once it is dismissed through
     * a cancel.
     */
    private Long mCurrentNewTaskNotification;

    /**
     * One thread runs every network call in submission order, so a pending-list fetch and a
     * single-task fetch never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler executorHandler = new Handler(Looper.getMainLooper());
    private CommentReceiver mCommentReceiver = new CommentReceiver();

    private TaskManager(Application appContext) {
        mCtx = appContext;
        mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationBuilder = SDKUtils.getNotificationBuilder(mCtx, TaskManager.class);

        GsonBuilder builder = new GsonBuilder();
        // The server sends dates as epoch milliseconds, so each Date is built from the JSON number
        // directly.
        builder.registerTypeAdapter(Date.class,
                (JsonDeserializer<Date>) (json, typeOfT, context) -> new Date(json.getAsJsonPrimitive().getAsLong()));

        mGsonParser = builder.create();

        HandlerThread changeStateThread = new HandlerThread("TASK_MANAGER_THREAD");
        // The thread must be started before getLooper() is read, or the retry handler would have
        // no looper to bind to.
        changeStateThread.start();

        mRetryHandler = new Handler(changeStateThread.getLooper());
        mChangeStateQueue = new RequestQueue(mCtx, TASK_STATES_QUEUE);
        mCommentsQueue = new RequestQueue(mCtx, TASK_COMMENTS_QUEUE);
    }

    private void addActiveTask(TaskDTO task) {
        // Lookups and contains() work on TaskDTOs built from just an id elsewhere, so they rely on
        // TaskDTO equality matching by id.
        List<TaskDTO> cachedTasks = getCachedActiveTasks();
        // A duplicate id leaves both the cache and mActiveTasks untouched.
        if (!cachedTasks.contains(task)) {
            cachedTasks.add(task);
            CacheUtils.put(mCtx, "TASKS_ACTIVE_PARENT", "TASKS_ACTIVE_CHILD",
                    AppData.getInstance(mCtx).getUserId(), cachedTasks);
            mActiveTasks = cachedTasks;
        }
    }

    private TaskCommentDTO addComment(TaskDTO task, String comment){


        Date created;
        // The NTP offset corrects the device clock; with a clock 2000 ms behind, an offset of 2000
        // is added so the server sees the real creation time.
        if (NtpClock.getInstance(mCtx).hasOffset()) {
            created = new Date(System.currentTimeMillis() + NtpClock.getInstance(mCtx).getOffset());
        } else {
            created = new Date ();
            Log.e("TimeAdjuster", "Time not adjusted.");
        }

        AddCommentBean commentBean = new AddCommentBean();
        commentBean.setComment(comment);
        commentBean.setTaskId(task.getId());
        commentBean.setCreated(created);

        DashboardRequest request = new DashboardRequest(HttpMethod.POST,
                "/task/comment/guard", commentBean);
        // The POST is queued rather than sent, so it survives until the queue delivers it, while
        // the local copy below appears at once.
        mCommentsQueue.enqueue(request);

        TaskCommentDTO commentDTO = new TaskCommentDTO();
        commentDTO.setComment(comment);
        commentDTO.setCreated(created);
        // The local copy carries the user's email as author until a server fetch replaces it.
        commentDTO.setAuthorName(AppData.getInstance(mCtx).getEmail());
        addComment(task, commentDTO);
        return commentDTO;
    }

    private void addComment(TaskDTO task, TaskCommentDTO commentDTO) {
        task.getComments().add(commentDTO);
        task.setCommentsCount(task.getCommentsCount() + 1);
        // Sorting after each add keeps the list newest first, as sortComments orders it.
        sortComments(task.getComments());
    }

    private void addPendingTask(TaskDTO task) {
        List<TaskDTO> cachedTasks = getCachedPendingTasks();
        if (!cachedTasks.contains(task)) {
            cachedTasks.add(task);
            CacheUtils.put(mCtx, "TASKS_PENDING_PARENT", "TASKS_PENDING_CHILD",
                    AppData.getInstance(mCtx).getUserId(), cachedTasks);
            mPendingTasks = cachedTasks;
        }
    }

    private void addToPendingQueue(TaskDTO task, TaskAssignmentState newState) {
        FirebaseCrashlytics.getInstance().log("Add to pending Queue. ID: " + task.getId() + " New State: " + newState);
        // Only the id and target state travel to the server; the task's other fields are not sent.
        ChangeStateRequest changeState = new ChangeStateRequest(task.getId(), newState);
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/task/guard/state",
                changeState);
        FirebaseCrashlytics.getInstance().log("ChangeStateRequest. ID: " + changeState.taskId + " JSON: " + changeState.toJson());
        mChangeStateQueue.enqueue(request);
    }

    public static String calculateTimeLeft(RecurrentEventDTO recurrentEventDTO) {
        DateTime now = DateTime.now();
        DateTime lastExecution = CronUtils.lastExecution(recurrentEventDTO.getCron());
        String duration = recurrentEventDTO.getDuration();
        DateTime endOfExecution;
        // When no last run or end can be computed, the raw duration string from the event is
        // returned unchanged.
        if ( lastExecution != null && (endOfExecution = CronUtils.calculateEndOfExecution(lastExecution, duration)) != null ) {
            if (now.isBefore(endOfExecution)) {
                Interval timeLeft = new Interval(now, endOfExecution);
                Period timeParts = timeLeft.toPeriod();
                // With the end at 14:30 and now at 12:05, the period is 2 h 25 min and the result
                // is "02:25".
                duration = String.format("%s:%s", formatTime(timeParts.getHours()), formatTime(timeParts.getMinutes()));
            } else {
                // A window that has already closed reads as zero time left.
                duration = "00:00";
            }
        }
        return duration;
    }

    private void cancelScheduledTask(TaskDTO task){
        // Cancel needs a PendingIntent matching the one scheduleTask set, which is why both come
        // from RecurrentTaskReceiver.createPendingIntent.
        getSystemAlarmManager().cancel(RecurrentTaskReceiver.createPendingIntent(mCtx, task));
        removeActiveTask(task);
        removePendingTask(task);
    }

    private void changeTaskState(TaskDTO task, TaskAssignmentState newState) {
        FirebaseCrashlytics.getInstance().log("Change Task State. ID: " + task.getId() + " New State: " + newState);
        // A transition the state forbids is ignored silently; no request is queued.
        if (task.getState().canChangeTo(newState)) {
            // The local state changes before the request is queued, so the UI reflects it even
            // while offline.
            task.setState(newState);
            addToPendingQueue(task, newState);
        }
    }

    private void createCommentNotification(TaskDTO task, TaskCommentDTO comment) {
        Intent intent = TaskCommentsActivity.createIntent(mCtx, task.getId());
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.setFlags(flags);
        PendingIntent pendingIntent;
        // From Android 12 (S) a PendingIntent must declare its mutability explicitly. All
        // releases use FLAG_UPDATE_CURRENT so the extras of an existing intent are replaced, and
        // the task id as request code so each task gets its own intent.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            pendingIntent = PendingIntent.getActivity(mCtx, task.getId().intValue(), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
        } else {
            pendingIntent = PendingIntent.getActivity(mCtx, task.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // mNotificationBuilder is shared by the comment, new-task and canceled notifications, so
        // each sets every field it uses, including the tap intent.
        Notification notification = mNotificationBuilder
                .setSmallIcon(R.drawable.ic_stat_comment)
                .setTicker(mCtx.getString(R.string.msgNewComent))
                .setContentTitle(mCtx.getString(R.string.msgNewComent))
                .setContentText(comment.getComment())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // Offsetting by task id gives each task its own comment notification, so task 7 posts
        // under id 1009 and replaces only its own earlier one.
        mNotificationManager.notify(COMMENT_NOTIFICATION_ID + task.getId().intValue(), notification);
    }

    private void createNewTaskNotification(TaskDTO task) {


        Intent intent = TaskActivity.createIntent(mCtx, task.getId());
        PendingIntent pendingIntent;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            pendingIntent = PendingIntent.getActivity(mCtx, task.getId().intValue(), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
        } else {
            pendingIntent = PendingIntent.getActivity(mCtx, task.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Notification notification = mNotificationBuilder
                .setSmallIcon(R.drawable.ic_stat_new_task)
                .setTicker(mCtx.getString(R.string.msgNewTask))
                .setContentTitle(mCtx.getString(R.string.msgNewTask))
                .setContentText(task.getDescription())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // The fixed id means a newer task's notification replaces the previous one, and
        // mCurrentNewTaskNotification then tracks the newer task.
        mNotificationManager.notify(NEW_NOTIFICATION_ID, notification);
        mCurrentNewTaskNotification = task.getId();
    }

    private void createTaskCanceledNotification(TaskDTO task) {

        // The builder is shared: the tap intent of an earlier task or comment notification is
        // cleared, as the canceled task has nothing left to open.
        Notification notification = mNotificationBuilder
                .setSmallIcon(R.drawable.ic_stat_task_canceled)
                .setTicker(mCtx.getString(R.string.msgFinishedTask))
                .setContentTitle(mCtx.getString(R.string.msgFinishedTask))
                .setContentText(task.getDescription())
                .setContentIntent(null)
                .setAutoCancel(true)
                .build();

        mNotificationManager.notify(CANCELED_NOTIFICATION_ID, notification);

        // The new-task notification is dismissed only when it belongs to the canceled task, so an
        // unrelated task's alert stays visible.
        if ( mCurrentNewTaskNotification != null
                && mCurrentNewTaskNotification.equals(task.getId()) ) {
            mNotificationManager.cancel(NEW_NOTIFICATION_ID);
            mCurrentNewTaskNotification = null;
        }
    }

    private Boolean executeNow(TaskDTO task){
        // A task with no recurrent event always runs now; otherwise the event's runNow flag
        // decides.
        return task.getRecurrentEvent() == null ? true : task.getRecurrentEvent().getRunNow();
    }

    private TaskDTO findActiveTask(Long taskId) {
        List<TaskDTO> cachedTasks = getCachedActiveTasks();
        // A TaskDTO holding only the id serves as the search key for indexOf.
        int index = cachedTasks.indexOf(new TaskDTO(taskId));
        if ( index != -1 ){
            return cachedTasks.get(index);
        }

        return null;
    }

    private TaskDTO findPendingTask(Long taskId) {
        List<TaskDTO> cachedTasks = getCachedPendingTasks();
        int index = cachedTasks.indexOf(new TaskDTO(taskId));
        if ( index != -1 ){
            return cachedTasks.get(index);
        }

        return null;
    }

    // Left-pads the value with zeros to two digits.
    private static String formatTime(int time){
        String timeString = String.valueOf(time);
        // For 5, "005".substring(1) gives "05"; for 12, "0012".substring(2) gives "12".
        return  ("00" + timeString)
                .substring(timeString.length());
    }

    public static TaskManager get(Application applicationContext){
        // The first caller's Application becomes the context for the instance's whole life.
        if ( sInstance == null ) {
            sInstance = new TaskManager(applicationContext);
        }

        // init runs on every call, so a get() after login starts a manager that was created while
        // logged out.
        sInstance.init();
        return sInstance;
    }

    private List<TaskDTO> getCachedActiveTasks() {
        List<TaskDTO> cachedTasks = (List<TaskDTO>) CacheUtils.get(mCtx, "TASKS_ACTIVE_PARENT", "TASKS_ACTIVE_CHILD",
                AppData.getInstance(mCtx).getUserId());
        // A missing cache entry yields a fresh empty list, so callers can add to it without a null
        // check.
        return cachedTasks == null ? new ArrayList<>() : cachedTasks;
    }

    private List<TaskDTO> getCachedPendingTasks() {
        List<TaskDTO> cachedTasks = (List<TaskDTO>) CacheUtils.get(mCtx, "TASKS_PENDING_PARENT", "TASKS_PENDING_CHILD",
                AppData.getInstance(mCtx).getUserId());
        return cachedTasks == null ? new ArrayList<>() : cachedTasks;
    }

    private void getComments(TaskDTO task, Long beforeId, CommentsCallback callback) {
        RequestParams params = new RequestParams();
        params.put("taskId", task.getId());
        // A null beforeId fetches comments without the commentId bound; every caller in this class
        // passes null.
        if (beforeId != null) {
            params.put("commentId", beforeId);
        }

        DashboardRequest request = new DashboardRequest(HttpMethod.GET, "/task/comment", params);
        executor.execute(() -> DashboardClient.getInstance(mCtx).execute(request, new TaskCommentsResponseHandler(this, callback)));
    }

    private AlarmManager getSystemAlarmManager(){
        return (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
    }

    private void handleNewRecurrentTask(TaskDTO task){
        FirebaseCrashlytics.getInstance().log("Handle new recurrent task..");
        // A finished or deleted recurrent task loses its alarm and cached entries, and anything
        // else is (re)scheduled.
        if ( TaskAssignmentState.FINISHED.equals(task.getState()) || task.isDeleted()){
            cancelScheduledTask(task);
        } else {
            scheduleTask(task);
        }
    }

    final void handleNewTask(TaskDTO task) {
        // Recurrent tasks that should not run yet skip the active list and go to alarm scheduling
        // instead.
        if ( executeNow(task) )  {
            // Only a finished task that is not deleted is announced as canceled, and leaves the
            // active list if it was there. Every other case is added to the active list.
            if ( TaskAssignmentState.FINISHED.equals(task.getState()) && ! task.isDeleted() ) {
                remove(task);
                createTaskCanceledNotification(task);
                AlertUtils.getInstance().taskFinished();
            } else {
                addActiveTask(task);

                // Only a freshly ASSIGNED task raises the new-task notification; a resent task in
                // a later state updates the count only.
                if (TaskAssignmentState.ASSIGNED.equals(task.getState())) {
                    createNewTaskNotification(task);
                }
                // Called after addActiveTask so the count notification includes the new task.
                updateTaskNotification();

                // The canChangeTo check here means receipt is acknowledged once, and later
                // deliveries of the same task do not queue it again.
                if (task.getState().canChangeTo(TaskAssignmentState.RECEIVED)) {
                    changeTaskState(task, TaskAssignmentState.RECEIVED);
                }

                AlertUtils.getInstance().newTask();

                // Keeping the returned AlarmManager lets cancelAlarms cancel the reminders later.
                alarmManager = ReminderReceiver.scheduleReminders(mCtx);
            }
        } else {
            handleNewRecurrentTask(task);
        }
    }

    private void init() {
        Boolean isLogged = SessionManager.getInstance().isLoggedIn();

        // sInstance and this are the same object here, because init is only reached through get().
        FirebaseCrashlytics.getInstance().log("TaskManager STARTED: " + sInstance.started + " IS LOGGED IN: " + isLogged);

        if ( ! sInstance.started && isLogged ) {
            try {
                sInstance.start();
            } catch (Exception e) {
                // A failing start is recorded rather than thrown, so get() still returns the
                // instance and started stays false for another attempt.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static String nextExecution(RecurrentEventDTO recurrentEventDTO){
        DateTime nextTime = CronUtils.nextExecution(recurrentEventDTO.getCron());
        if ( nextTime != null ) {
            // The next run is formatted day/month/year with a 24-hour clock; a cron with no next
            // run yields "-".
            return nextTime.toString(DateTimeFormat.forPattern("dd/MM/yyyy HH:mm"));
        }
        return "-";
    }

    private void receiveScheduledTask(TaskDTO task) {
        // Runs when a recurrent alarm fires: the task becomes active like a one-off one, with no
        // new-task notification.
        addActiveTask(task);
        updateTaskNotification();
        AlertUtils.getInstance().newTask();

        alarmManager = ReminderReceiver.scheduleReminders(mCtx);

        // Rescheduling re-arms the alarm for the next run and keeps the task in the pending list;
        // a cron with no further run drops it from pending.
        scheduleTask(task);
    }

    private void remove(TaskDTO task) {
        removeActiveTask(task);
        // The count notification is refreshed after removal; removing the last task cancels it.
        updateTaskNotification();
    }

    private void removeActiveTask(TaskDTO task) {
        List<TaskDTO> cachedTasks = getCachedActiveTasks();
        if (cachedTasks.contains(task)) {
            cachedTasks.remove(task);
            CacheUtils.put(mCtx, "TASKS_ACTIVE_PARENT", "TASKS_ACTIVE_CHILD",
                    AppData.getInstance(mCtx).getUserId(), cachedTasks);
            mActiveTasks = cachedTasks;
        }
    }

    private void removePendingTask(TaskDTO task) {
        List<TaskDTO> cachedTasks = getCachedPendingTasks();
        if (cachedTasks.contains(task)) {
            cachedTasks.remove(task);
            CacheUtils.put(mCtx, "TASKS_PENDING_PARENT", "TASKS_PENDING_CHILD",
                    AppData.getInstance(mCtx).getUserId(), cachedTasks);
            mPendingTasks = cachedTasks;
        }
    }

    private void scheduleTask(TaskDTO task) {
        // A scheduled task counts as received as soon as it is scheduled, if its state allows
        // that.
        if (task.getState().canChangeTo(TaskAssignmentState.RECEIVED)) {
            changeTaskState(task, TaskAssignmentState.RECEIVED);
        }
        Long nextExecutionMs = CronUtils.timeInMillisToNextExecution(task.getRecurrentEvent().getCron());
        if ( nextExecutionMs != null) {
            FirebaseCrashlytics.getInstance().log("Trigger in " + nextExecutionMs + " for cron " + task.getRecurrentEvent().getCron());
            // The cron helper gives a delay, and RTC_WAKEUP needs wall-clock time, so 3,600,000 ms
            // becomes an alarm one hour from now.
            Long nextExecution = System.currentTimeMillis() + nextExecutionMs;
            getSystemAlarmManager().set(AlarmManager.RTC_WAKEUP, nextExecution,
                    RecurrentTaskReceiver.createPendingIntent(mCtx, task));
            // Added only after the alarm is set, so pending entries correspond to tasks with an
            // armed alarm.
            addPendingTask(task);
        } else {
            FirebaseCrashlytics.getInstance().log("NOT scheduled!");
            removePendingTask(task);
        }
    }

    final void sortComments(List<TaskCommentDTO> comments) {
        Collections.sort(comments,
                (taskCommentDTO, t1) -> taskCommentDTO.getCreated().compareTo(t1.getCreated()));
        Collections.reverse(comments);
    }

    private void updateTaskNotification() {
        if ( mActiveTasks.isEmpty() ) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        } else {
            // The builder is made once and reused; only the title, text and intent change on later
            // calls.
            if ( mTaskCountNotificationBuilder == null ) {
                mTaskCountNotificationBuilder = SDKUtils.getNotificationBuilder(mCtx, TaskManager.class)
                        .setSmallIcon(R.drawable.ic_stat_task)
                        .setTicker(mCtx.getString(R.string.msgNewTasksTicker))
                        .setContentTitle(mCtx.getString(R.string.msgNewComent));
            }


            Intent intent;
            // With one task the tap opens that task; with two or more it opens the task list.
            if ( mActiveTasks.size() == 1 ) {
                intent = TaskActivity.createIntent(mCtx, mActiveTasks.get(0).getId());
            } else {
                intent = TaskListActivity.createIntent(mCtx);
            }

            int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
            intent.setFlags(flags);


            PendingIntent pendingIntent;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose target is
                // replaced as the count changes.
                pendingIntent = PendingIntent.getActivity(mCtx, 0, intent,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
            } else {
                pendingIntent = PendingIntent.getActivity(mCtx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }


            Notification notification = mTaskCountNotificationBuilder
                    .setContentTitle(mCtx.getString(R.string.msgNewTasksTitle, mActiveTasks.size()))
                    .setContentText(mCtx.getString(R.string.msgNewTasksText))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .build();

            // Together with setOngoing, FLAG_NO_CLEAR keeps the user from swiping the count away
            // while tasks remain.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public TaskCommentDTO addComment(Long taskId, String comment) {
        // Uses only the active lists, so the task must be active when commented on.
        return addComment(getTask(taskId), comment);
    }

    public void cancelAlarms() {
        // The field is set only where reminders were scheduled, so before any task arrives in this
        // instance there is nothing to cancel.
        if ( alarmManager != null ){
            alarmManager.cancel(ReminderReceiver.createPendingIntent(mCtx));
        }
    }

    public void changeTaskState(Long taskId, TaskAssignmentState newState) {
        FirebaseCrashlytics.getInstance().log("Change Task State By ID. ID: " + taskId + " New State: " + newState);
        changeTaskState(getTask(taskId), newState);
    }

    public void fetchAllComments(Long taskId){
        TaskDTO task = getTask(taskId);
        // Fetches only when the known count differs from the loaded list, so with 5 counted and 2
        // loaded the whole list is replaced by the server's.
        if ( task.getCommentsCount() != task.getComments().size() ) {
            getComments(task, null, comments -> {
                task.setComments(comments);
                task.setCommentsCount(comments.size());
            });
        }
    }

    public void finish(Long taskId) {
        TaskDTO task = getTask(taskId);
        if ( task != null ) {
            // The task leaves the active list whether or not the state change below is allowed.
            remove(task);
            // A recurrent task with further runs is not marked FINISHED, so its schedule
            // continues; executeNow short-circuits before a null recurrent event would be read.
            if (task.getState().canChangeTo(TaskAssignmentState.FINISHED)
                    && (executeNow(task) ||
                    CronUtils.nextExecution(task.getRecurrentEvent().getCron()) == null)) {
                changeTaskState(task, TaskAssignmentState.FINISHED);
            }
            AlertUtils.getInstance().taskFinished();
        }
    }

    public List<TaskDTO> getActiveTasks(){
        // Returns a copy of the list, so callers cannot add or remove entries in the manager's
        // list; the TaskDTO objects are shared.
        return new ArrayList<>(mActiveTasks);
    }

    public TaskDTO getPendingTask(Long taskId) {
        TaskDTO target = new TaskDTO(taskId);
        // The in-memory list is checked first, then the cache, in case the field has not been
        // loaded yet.
        int index = mPendingTasks.indexOf(target);
        if ( index != -1 ){
            return mPendingTasks.get(index);
        }

        target = findPendingTask(taskId);
        return target;
    }

    public List<TaskDTO> getPendingTasks() {
        return new ArrayList<>(mPendingTasks);
    }

    public TaskDTO getTask(Long taskId) {
        TaskDTO target = new TaskDTO(taskId);
        // Returns null when the id is in neither the in-memory list nor the cache.
        int index = mActiveTasks.indexOf(target);
        if ( index != -1 ){
            return mActiveTasks.get(index);
        }

        target = findActiveTask(taskId);

        return target;
    }

    /**
     * Returns null when no last execution or end of execution can be computed, as for a task
     * without a recurrent event.
     */
    public String getTaskState(Long taskId) {
        TaskDTO task = getTask(taskId);
        DateTime lastExecution = task.getRecurrentEvent() == null ? null : CronUtils.lastExecution(task.getRecurrentEvent().getCron());
        DateTime endOfExecution;
        if ( lastExecution != null &&
                (endOfExecution = CronUtils.calculateEndOfExecution(lastExecution, task.getRecurrentEvent().getDuration())) != null ){
            // A window ending after now means the task was completed in time, so with the window
            // closing at 18:00 a finish at 17:50 gives completed_in_time.
            return endOfExecution.isAfterNow() ? EVENT_TASK_COMPLETED_IN_TIME :
                    EVENT_TASK_COMPLETED_OUT_OF_TIME;
        }
        return null;
    }

    public DateTime lastExecution(Long taskId) {
        TaskDTO task = getTask(taskId);
        // Null for one-off tasks, which have no cron.
        return task.getRecurrentEvent() == null ? null : CronUtils.lastExecution(task.getRecurrentEvent().getCron());
    }

    public void read(Long taskId) {
        // Marks the task as viewed only if its current state allows the move.
        changeTaskState(getTask(taskId), TaskAssignmentState.VIEWED);
    }

    public void receive(Long taskId) {
        RequestParams params = new RequestParams();
        params.put("taskId", taskId.toString());
        FirebaseCrashlytics.getInstance().log("Task received. ID: " + taskId);
        DashboardRequest request = new DashboardRequest(HttpMethod.GET, "/task/guard/fetch", params);
        // The fetched task is handled by TaskResponseHandler, which receives this manager.
        executor.execute(() -> DashboardClient.getInstance(mCtx).execute(request, new TaskResponseHandler(this)));
    }

    /**
     * One-off tasks are removed and announced. Recurrent tasks only lose their alarm and cached
     * entries, with no notification; between runs they are found among the pending tasks.
     */
    public void receiveCancel(Long taskId) {
        // Active tasks are checked first; pending ones are searched only when the task is not
        // active.
        TaskDTO task = getTask(taskId) != null ? getTask(taskId) : getPendingTask(taskId);
        if ( task != null ) {
            if ( executeNow(task) ) {
                remove(task);
                AlertUtils.getInstance().taskCanceled();
                createTaskCanceledNotification(task);
            } else {
                cancelScheduledTask(task);
            }
        }
    }

    public void receiveComment(Long taskId, Long commentId) {
        TaskDTO task = getTask(taskId);
        // A comment on a task the app does not hold as active has nothing to be added to.
        if ( task == null ) return;

        getComments(task, null, comments -> {
            if ( ! comments.isEmpty() ) {
                // The first comment of the fetched list is taken as the new one, added locally and
                // announced.
                TaskCommentDTO comment = comments.get(0);
                addComment(task, comment);
                createCommentNotification(task, comment);
                AlertUtils.getInstance().newMessage();

                // The broadcast reaches contexts registered through registerForComments, so an
                // open screen can show the comment.
                Intent intent = new Intent(ACTION_COMMENT_RECEIVED);
                intent.putExtra("taskId", taskId);
                mCtx.sendBroadcast(intent);
            }

        });

    }

    public void receiveScheduledTask(Long taskId) {
        // Only pending tasks are considered; an alarm for a task already cancelled finds nothing
        // and does nothing.
        TaskDTO task = getPendingTask(taskId);
        if ( task != null ) {
            receiveScheduledTask(task);
        }

    }

    public <T extends Context & CommentListener> void registerForComments(T context) {
        // The intersection type guarantees the context is also a CommentListener, which
        // CommentReceiver casts it to; all registrations share one receiver instance.
        context.registerReceiver(mCommentReceiver, new IntentFilter(ACTION_COMMENT_RECEIVED));
    }

    public void reset() {
        // Clears in-memory state and both queues but not the per-user cache, so start() for the
        // same user reloads the cached tasks.
        mRetryHandler.removeCallbacksAndMessages(null);
        mActiveTasks = new ArrayList<>();
        mPendingTasks = new ArrayList<>();
        mChangeStateQueue.clearQueue();
        mCommentsQueue.clearQueue();
        // With the active list now empty this cancels the ongoing count notification.
        updateTaskNotification();
        // Resetting started lets the next get() call start the manager again after a new login.
        started = false;
    }

    public void start() {
        // A logged-out session leaves started false, so a later init can retry.
        if ( ! SessionManager.getInstance().isLoggedIn() ) return;

        // Cached lists load before the network call, so the notification and alerts reflect known
        // tasks even offline.
        mActiveTasks = getCachedActiveTasks();
        mPendingTasks = getCachedPendingTasks();

        if (NetworkUtils.isConnected()) {
            DashboardRequest request =
                    new DashboardRequest(HttpMethod.GET, "/task/guard/pending");
            // The pending-list fetch is skipped when offline; cached tasks are all that is shown
            // until a later start.
            executor.execute(() -> DashboardClient.getInstance(mCtx).execute(request, new TaskListResponseHandler(this)));
        }
        updateTaskNotification();
        if ( ! mActiveTasks.isEmpty()) {
            AlertUtils.getInstance().newTask();
        }
        started = true;
    }

    public Integer unreadTasks() {
        Integer unread = 0;
        for (TaskDTO task : mActiveTasks ) {
            // Any active task not yet VIEWED or FINISHED counts as unread, ASSIGNED and RECEIVED
            // included.
            if ( ! (TaskAssignmentState.VIEWED.equals(task.getState()) ||
                    TaskAssignmentState.FINISHED.equals(task.getState()))) {
                unread++;
            }
        }

        return unread;
    }

    public <T extends Context & CommentListener> void unregisterFromComments(T context){
        context.unregisterReceiver(mCommentReceiver);
    }

    public interface CommentListener {
        /**
         * Receives the task named in the broadcast, looked up among the active tasks.
         */
        void onNewComment(TaskDTO task);
    }

    interface CommentsCallback {
        /**
         * Invoked with the comments fetched by getComments.
         */
        void onCommentsLoaded(List<TaskCommentDTO> comments);
    }

    private static class ChangeStateRequest {
        public long taskId;
        public TaskAssignmentState newState;

        public ChangeStateRequest(long taskId, TaskAssignmentState newState) {
            this.taskId = taskId;
            this.newState = newState;
        }

        /**
         * Used to log the request body; the request itself carries the object, not this JSON.
         */
        public JsonObject toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("taskId", taskId);
            jsonObject.addProperty("newState", newState.toString());
            return jsonObject;
        }

        @Override
        public String toString() {
            // Serializes both public fields with a default Gson.
            return new Gson().toJson(this);
        }
    }

    private class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to -1, and the lookup of that id is passed on as is.
            Long taskId = intent.getLongExtra("taskId", -1L);
            try {
                ((CommentListener) context).onNewComment(getTask(taskId));
            } catch (Exception e){
                // A context that is not a CommentListener, or a listener that throws, is recorded
                // rather than crashing the broadcast.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}

/*
 * Keeps one shared in-memory view of the guard's events, categories and states, and moves them to
 * and from the dashboard server. Reads answer from the memory cache first, then from a disk cache
 * for categories and states, and otherwise through a fetch run on a single background thread.
 * Writes go through two persistent request queues. New events get a negative placeholder id, are
 * put at the head of the cached list, and are dropped from it once the queue reports the save.
 * Comments are queued and added to the cached event at once. Push-driven methods fetch a single
 * event to post notifications, and a broadcast hands new-comment event ids to registered
 * listeners.
 */
package com.garretor.segurapp.guard.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.Page;
import com.lansavik.dashboard.dto.event.EventBean;
import com.lansavik.dashboard.dto.event.EventCategoryBean;
import com.lansavik.dashboard.dto.event.EventCommentBean;
import com.lansavik.dashboard.dto.event.EventStateBean;
import com.lansavik.dashboard.dto.event.GuardEventDataBean;
import com.garretor.commons.dto.GuardDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.activity.EventActivity;
import com.garretor.segurapp.guard.activity.EventCommentsActivity;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.client.JsonResponseHandler;
import app.client.RequestQueue;
import app.client.ResponseCallback;
import app.data.AppData;
import app.net.HttpMethod;
import app.time.NtpClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventManager implements RequestQueue.RequestQueueListener {

    /**
     * Queue names; onSuccess compares the reporting queue's name with NEW_EVENTS_QUEUE to tell
     * which queue answered.
     */
    private static final String EVENT_COMMENTS_QUEUE = "event_comments";
    private static final String NEW_EVENTS_QUEUE = "new_events";
    /**
     * New-event notifications share one fixed id, so each replaces the last; comment notifications
     * add the event id to theirs.
     */
    private static final int NEW_NOTIFICATION_ID = 2004;
    private static final int COMMENT_NOTIFICATION_ID = 2002;
    private static final String ACTION_COMMENT_RECEIVED = "event.comments.NEW";
    /**
     * Created lazily by get; reset clears its data but keeps the instance.
     */
    private static EventManager sInstance;

    private final RequestQueue mCommentsQueue;
    private final RequestQueue mNewEventsQueue;
    final Context mCtx;
    final Handler mRetryHandler = new Handler();
    private final Gson mGson;
    private final NotificationManager mNotificationManager;
    private final Notification.Builder mNotificationBuilder;
    /**
     * Null means not loaded yet, which is distinct from an empty list; the get methods test for
     * null, and reset sets all three back to null.
     */
    List<EventBean> mCachedEvents;
    List<EventCategoryBean> mCachedCategories;
    List<EventStateBean> mCachedStates;

    /**
     * One receiver instance is shared by every context that registers, so each registration must
     * be matched by unregisterFromComments.
     */
    private final CommentBroadcastReceiver mCommentReceiver = new CommentBroadcastReceiver();
    /**
     * Single thread, so the fetches run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler, passed to EventResponseHandler alongside the caller's callback.
     */
    final Handler handler = new Handler(Looper.getMainLooper());


    private EventManager(Context context) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates arrive as JSON numbers and are read as epoch milliseconds; for example,
        // 1700000000000 becomes a Date for that instant.
        gsonBuilder.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, jsonDeserializationContext) -> new Date(json.getAsJsonPrimitive().getAsLong()));
        mGson = gsonBuilder.create();
        // Keeps the application context so the long-lived singleton does not hold on to an
        // activity.
        this.mCtx = context.getApplicationContext();
        this.mCommentsQueue = new RequestQueue(context, EVENT_COMMENTS_QUEUE);
        this.mNewEventsQueue = new RequestQueue(context, NEW_EVENTS_QUEUE);
        // Only the new-events queue reports back here; the comments queue has no listener.
        this.mNewEventsQueue.addListener(this);
        this.mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mNotificationBuilder = SDKUtils.getNotificationBuilder(mCtx, EventManager.class);

        // Restarts pending uploads as soon as the manager is first built.
        StorageUtil.resumeAllUploads(mCtx);
    }

    /**
     * Puts the event at the head of the cached list. Any equal entry is removed first, so a
     * re-saved event appears only once. With no cached list loaded, it does nothing.
     */
    final void addToCachedEvents(EventBean event) {
        if (this.mCachedEvents != null) {
            List<EventBean> currentEvents = this.mCachedEvents;
            currentEvents.remove(event);
            this.mCachedEvents = new ArrayList<>(Collections.singletonList(event));
            this.mCachedEvents.addAll(currentEvents);
        }
    }

    private void createCommentNotification(EventBean event, EventCommentBean comment, Context receiverContext) {
        // Creates an Intent for the Activity
        Intent notifyIntent = EventCommentsActivity.createIntent(receiverContext, event.getId());

        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The event id doubles as the PendingIntent request code, so each event keeps its own
        // intent. Android 12 (S) and up require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(receiverContext, event.getId().intValue(), notifyIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder is shared and reused, so every field that matters is set again on each call.
        Notification notification = mNotificationBuilder
                .setSmallIcon(R.drawable.ic_stat_comment)
                .setTicker(receiverContext.getString(R.string.msgNewComent))
                .setContentTitle(receiverContext.getString(R.string.msgNewComent))
                .setContentText(comment.getComment())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).build();

        // The notification id is 2002 plus the event id; for example, event 15 gives 2017. Each
        // event therefore has its own comment notification, and a later comment replaces the
        // earlier one for the same event.
        mNotificationManager.notify(COMMENT_NOTIFICATION_ID + event.getId().intValue(), notification);
    }

    private void createNewEventNotification(EventBean event) {
        // Events created by the signed-in guard are skipped, matching the guard id against the
        // stored user id.
        if (event.getCreatedByGuard() != null && event.getCreatedByGuard().getId().equals(AppData.getInstance(mCtx).getUserId())) {
            return;
        }
        // Creates an Intent for the Activity
        Intent notifyIntent = EventActivity.createIntent(mCtx, event.getId());

        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(mCtx, event.getId().intValue(), notifyIntent, PendingIntent.FLAG_MUTABLE) :
                PendingIntent.getActivity(mCtx, event.getId().intValue(), notifyIntent, 0);

        Notification notification = mNotificationBuilder
                .setSmallIcon(R.drawable.ic_stat_event)
                .setTicker(mCtx.getString(R.string.msgNewEvent))
                .setContentTitle(mCtx.getString(R.string.msgNewEvent))
                .setContentText(event.getExcerpt())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).build();

        // Fixed id, so a newer event notification replaces an older one; the alert is raised after
        // posting.
        this.mNotificationManager.notify(NEW_NOTIFICATION_ID, notification);
        AlertUtils.getInstance().newEvent();
    }

    private void fetchCategories(ResponseCallback<List<EventCategoryBean>> callback) {
        DashboardRequest request = new DashboardRequest(HttpMethod.GET, "/event/api/categories");
        Type type = new TypeToken<Page<EventCategoryBean>>(){}.getType();
        // The response is parsed as a Page of categories and handed to
        // EventCategoriesResponseHandler together with the manager and the caller's callback.
        executor.execute(() -> DashboardClient.getInstance(mCtx).execute(request, new JsonResponseHandler(mGson, type, new EventCategoriesResponseHandler(this, callback))));
    }

    private void fetchEvent(Long id, ResponseCallback<EventBean> callback) {
        RequestParams params = new RequestParams();
        // The id is sent as a string request parameter.
        params.add("id", id + "");
        DashboardRequest request = new DashboardRequest(HttpMethod.GET, "/event/api/view", params);

        // On the manager's own executor, with its main-thread handler, as the other fetches.
        executor.execute(() -> DashboardClient.getInstance(mCtx).execute(request, new JsonResponseHandler(mGson, EventBean.class, new EventResponseHandler(this, handler, callback))));
    }

    private void fetchEvents(ResponseCallback<List<EventBean>> callback) {
        EventFilter filter = new EventFilter();
        // Only the first page of results is requested; every other filter field stays null.
        filter.setPage(0);
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/event/api/search", filter);
        Type type = new TypeToken<Page<EventBean>>(){}.getType();
        executor.execute(() -> DashboardClient.getInstance(mCtx).execute(request, new JsonResponseHandler(mGson, type, new EventsPageResponseHandler(this, callback))));
    }

    final void fetchGuardInitialData() {
        DashboardRequest request = new DashboardRequest(HttpMethod.GET, "/event/api/guardData");
        // Fetches the guard's initial event data; the handler receives the manager rather than a
        // caller callback.
        executor.execute(() -> DashboardClient.getInstance(mCtx).execute(request, new JsonResponseHandler(mGson, GuardEventDataBean.class, new EventDataResponseHandler(this))));
    }

    private void fetchStates(ResponseCallback<List<EventStateBean>> callback) {
        DashboardRequest request = new DashboardRequest(HttpMethod.GET, "/event/api/states");
        Type type = new TypeToken<Page<EventStateBean>>(){}.getType();
        executor.execute(() -> DashboardClient.getInstance(mCtx).execute(request, new JsonResponseHandler(mGson, type, new EventStatesResponseHandler(this, callback))));
    }

    /**
     * Not synchronized; the instance is created on the first call and returned on every later one.
     */
    public static EventManager get(Context context) {
        if (sInstance == null) {
            sInstance = new EventManager(context);
        }

        return sInstance;
    }

    /**
     * Looks the event up by equality against a probe bean built from the id alone. Returns null
     * when the cache is not loaded or holds no match.
     */
    private EventBean getEvent(Long id) {
        if (mCachedEvents == null) {
            return null;
        }

        int index = mCachedEvents.indexOf(new EventBean(id));
        return index != -1 ? mCachedEvents.get(index) : null;
    }

    /**
     * Sorts by date ascending and then reverses, leaving the newest comment first.
     */
    private void sortComments(List<EventCommentBean> comments) {
        Collections.sort(comments, (first, second) ->  first.getDate().compareTo(second.getDate()));
        Collections.reverse(comments);
    }

    public void addComment(Long eventId, String commentText) {
        AppData appData = AppData.getInstance(mCtx);
        Date date;
        // With a known NTP offset, the time is device time plus the offset; for example, 1,000,000
        // ms plus an offset of 1,500 gives 1,001,500. The offset is also recorded as a
        // crash-report key.
        if (NtpClock.getInstance(mCtx).hasOffset()) {
            date = new Date(System.currentTimeMillis() + NtpClock.getInstance(mCtx).getOffset().longValue());
            FirebaseCrashlytics.getInstance().setCustomKey("Comment Time Difference", NtpClock.getInstance(mCtx).getOffset().longValue());
        }
        else {
            // Without an offset, the raw device clock is used and an error is logged.
            date = new Date();
            Log.e("TimeAdjuster","Time not adjusted.");
        }

        EventCommentBean comment = new EventCommentBean();
        comment.setComment(commentText);
        comment.setEventId(eventId);
        comment.setDate(date);
        // The author is a guard built from stored app data, with the email used as both email and
        // name.
        GuardDto guard = new GuardDto();
        guard.setId(appData.getUserId());
        guard.setEmail(appData.getEmail());
        guard.setName(appData.getEmail());
        comment.setCreatedByGuard(guard);

        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/event/api/comment", comment);
        // Queued rather than sent directly, so the comment reaches the server whenever the queue
        // delivers it.
        mCommentsQueue.enqueue(request);

        // A cached event gets the comment at once and is re-sorted newest first; for an uncached
        // event there is only the queued request.
        EventBean event = getEvent(eventId);
        if (event != null) {
            event.getComments().add(comment);
            sortComments(event.getComments());
        }
    }

    public void getCategories(ResponseCallback<List<EventCategoryBean>> callback) {
        // A loaded in-memory list answers immediately, and no fetch is made.
        if (mCachedCategories != null) {
            callback.onSuccess(mCachedCategories);
            return;
        }

        // Otherwise a non-empty disk cache answers at once and the fetch still runs. The callback
        // can therefore be called twice: first with cached data, then by the fetch handler.
        List<EventCategoryBean> events = CacheUtils.getList(mCtx, "EVENT_PARENT", "EVENT_CHILD_CATEGORIES", 0L);
        if (!events.isEmpty()) {
            mCachedCategories = events;
            callback.onSuccess(mCachedCategories);
        }
        fetchCategories(callback);
    }

    public void getEvent(final long id, ResponseCallback<EventBean> callback) {
        // Loads the list through getEvents and then looks the id up in the cache. The callback
        // receives null when the id is not among the cached events.
        getEvents(new ResponseCallback<List<EventBean>>() {
            @Override
            public void onFailure(int code, Throwable t) {
                callback.onFailure(code, t);
            }

            @Override
            public void onSuccess(List<EventBean> e) {
                callback.onSuccess(getEvent(id));
            }
        });
    }

    public void getEvents(ResponseCallback<List<EventBean>> callback) {
        // The cached list is returned as is; there is no refresh while it is set.
        if (mCachedEvents != null) {
            callback.onSuccess(mCachedEvents);
            return;
        }

        fetchEvents(callback);
    }

    public void getStates(ResponseCallback<List<EventStateBean>> callback) {
        if (mCachedStates != null) {
            callback.onSuccess(mCachedStates);
            return;
        }

        // Same order as getCategories: memory first, then disk with a possible early callback,
        // then the fetch.
        List<EventStateBean> events = CacheUtils.getList(mCtx, "EVENT_PARENT", "EVENT_CHILD_STATES", 0L);
        if (!events.isEmpty()) {
            mCachedStates = events;
            callback.onSuccess(mCachedStates);
        }
        fetchStates(callback);
    }

    @Override
    public void onError(RequestQueue queue, long tag, HttpException he) {
    }

    @Override
    public void onSuccess(RequestQueue queue, long tag, String response) {
        // Only the new-events queue is handled. Its tag is the negative id that save gave the
        // placeholder; for example, tag -1700000000000 removes the cached event with that id.
        if (NEW_EVENTS_QUEUE.equals(queue.getName())) {
            if (mCachedEvents != null) {
                EventBean saved = null;
                for (EventBean e : mCachedEvents) {
                    if (e.getId().equals(tag)) {
                        saved = e;
                        break;
                    }
                }
                if (saved != null) {
                    mCachedEvents.remove(saved);
                }
            }
        }
    }

    public void receiveComment(final Long eventId, Long timestamp, Context context) {
        // Fetches the event fresh rather than using the cache, then notifies about its first
        // comment.
        fetchEvent(eventId, new ResponseCallback<EventBean>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                FirebaseCrashlytics.getInstance().log("Error fetching event: " + statusCode);
            }

            @Override
            public void onSuccess(EventBean event) {
                List<EventCommentBean> comments = event.getComments();
                try {
                    // With no comments, nothing is shown or broadcast.
                    if (!comments.isEmpty()) {
                        EventCommentBean ec = comments.get(0);
                        createCommentNotification(event, ec, context);
                        AlertUtils.getInstance().newMessage();

                        // The broadcast carries the event id to every registered CommentListener
                        // through the shared receiver.
                        Intent intent = new Intent(ACTION_COMMENT_RECEIVED);
                        intent.putExtra("eventId", eventId);
                        context.sendBroadcast(intent);
                    }

                } catch (Throwable t) {
                    // Any failure while notifying is recorded rather than thrown back to the
                    // response handler.
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });
    }

    public void receiveEvent(final Long eventId) {
        fetchEvent(eventId, new ResponseCallback<EventBean>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                FirebaseCrashlytics.getInstance().log("Error fetching event: " + statusCode);
            }

            @Override
            public void onSuccess(EventBean event) {
                // Skips events created by the signed-in guard; createNewEventNotification repeats
                // the same check.
                if (event.getCreatedByGuard() == null
                        || !event.getCreatedByGuard().getId().equals(AppData.getInstance(mCtx).getUserId())) {
                    createNewEventNotification(event);
                }
            }
        });
    }

    /**
     * The type bound makes the context a CommentListener, which the receiver relies on when it
     * casts the context.
     */
    public <T extends Context & CommentListener> void registerForComments(T context) {
        context.registerReceiver(mCommentReceiver, new IntentFilter(ACTION_COMMENT_RECEIVED));
    }

    /**
     * Clears pending retries, all three caches and both queues, so queued comments and unsent
     * events are dropped.
     */
    public void reset() {
        mRetryHandler.removeCallbacksAndMessages(null);
        mCachedEvents = null;
        mCachedCategories = null;
        mCachedStates = null;
        mNewEventsQueue.clearQueue();
        mCommentsQueue.clearQueue();
    }

    public void save(EventBean event) {
        // Negative local id, also used as the queue tag to drop the cached event once saved
        Long tag = -System.currentTimeMillis();
        // For example, at 1,700,000,000,000 ms the id becomes -1,700,000,000,000. The event is
        // then put first in the cache if one is loaded.
        event.setId(tag);
        addToCachedEvents(event);
        DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/event/api/save", event);
        // Enqueued with a delay under the tag; onSuccess matches this tag to remove the
        // placeholder.
        mNewEventsQueue.enqueueDelayed(request, event.getId().longValue());
    }

    public void start() {
        // Starting only loads the guard's initial data; event lists are fetched on their first
        // request.
        fetchGuardInitialData();
    }

    public <T extends Context & CommentListener> void unregisterFromComments(final T context) {
        context.unregisterReceiver(mCommentReceiver);
    }

    private class CommentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the broadcast carries no id.
            long id = intent.getLongExtra("eventId", -1);
            FirebaseCrashlytics.getInstance().log("BroadcastReceiver comment: " + id);
            try {
                // A context that is not a CommentListener throws here, and the exception is
                // recorded.
                CommentListener listener = (CommentListener) context;
                listener.onNewComment(id);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Implemented by contexts that register for comments; receives the id of the event that has a
     * new comment.
     */
    public interface CommentListener {
        void onNewComment(Long eventId);
    }
}

/*
 * Keeps the guard's assigned patrol rounds, decides when a point may be checked in, and sends each
 * checkin to the dashboard server. Rounds and checkins are loaded from the per-user cache,
 * refreshed by GET requests run one at a time on a single-thread executor, and exposed as RxJava
 * observables. A checkin comes either from a scanned RFID or QR tag through markPoint and
 * checkinPoint, or from a location event that schedules a GPS pass on the GEOFENCE thread. Both
 * paths apply the same time-window, minimum-interval and wait-for-next-point rules, record the
 * last checkin, queue a POST and post RoundDetails on the bus, whose handler saves the checkins
 * list. Each round's current or next window is kept in roundFromTo and decides which checkins
 * count toward counts and percentages.
 */
package com.garretor.segurapp.guard.util;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;
import com.lansavik.dashboard.dto.patrol.RoundCheckinDto;
import com.lansavik.dashboard.dto.patrol.RoundListDto;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;
import com.lansavik.dashboard.dto.task.RecurrentEventDTO;
import com.lansavik.model.patrol.PointType;
import com.garretor.segurapp.guard.app.GuardApplication;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;
import app.client.JsonResponseHandler;
import app.client.RequestQueue;
import app.client.ResponseCallback;
import app.data.AppData;
import app.enums.errors.ErrorCode;
import app.net.HttpMethod;
import app.patrol.error.RoundError;
import app.patrol.error.RoundPointError;
import app.patrol.round.RoundDetails;
import app.patrol.round.RoundHolder;
import app.patrol.round.RoundStub;
import app.patrol.round.RoundWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RoundManager implements RequestQueue.RequestQueueListener {

    /**
     * Key, in mLastCheckin and in the cache, for the most recent checkin of any point;
     * setLastCheckin writes each checkin under both its point id and this key.
     */
    private static final Long LAST_CHECKPOINT_ID = -1L;
    /**
     * Set by the first get() and cleared by reset(), so the next get() builds a fresh manager.
     */
    private static RoundManager sInstance;
    private final Gson mGson;
    final Application mCtx;
    /**
     * Bound to the looper of the thread that runs the constructor; only assignRound retries are
     * posted to it, so reset() can drop all of them at once.
     */
    final Handler mRetryHandler;
    private final RequestQueue mRequestQueue;
    /**
     * Main-thread handler; assignRound moves here before it changes the round list or schedules a
     * retry.
     */
    final Handler executorHandler;
    private final Handler mGeofenceHandler;
    private final NotificationManager mNotificationManager;
    /**
     * One worker thread, so the round and round-list GET requests run one after another in the
     * order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Maps a round id to the start and end, in epoch millis, of the round's current or next window
     * from calculateTimeRange; getActiveCheckins keeps only checkins inside it, and getRoundEnd
     * reads the end.
     */
    Map<Long, F.Tuple<Long, Long>> roundFromTo = new HashMap<>();

    /**
     * Null until fetchRounds first loads the cached list; while it is non-null, getRounds serves
     * it directly instead of making a request.
     */
    List<PatrolRoundDto> mRounds;
    /**
     * Built once and cached, so the round-list GET runs on the first subscription and later
     * subscribers get the same result replayed.
     */
    Observable<List<PatrolRoundDto>> mRoundsRequest;
    private List<RoundDetails> mCheckins;
    private Map<String, RoundPointDto> nfcTags;
    /**
     * Latest position from the bus; it is null until the first location event, and until then GPS
     * checkins and near-point lookups find nothing.
     */
    private Location mLastLocation;
    /**
     * In-memory copy of the last checkins, keyed by point id plus LAST_CHECKPOINT_ID, filled
     * lazily from the cache by getLastCheckin.
     */
    private Map<Long, RoundCheckinDto> mLastCheckin = new HashMap<>();
    /**
     * Tries a GPS checkin for every GPS point of every round on each pass. The pass runs on the
     * GEOFENCE thread and holds the manager's lock, as the main thread's changes to the rounds,
     * their windows and the last checkins do.
     */
    private Runnable mGeofenceTask = () -> {
        synchronized (RoundManager.this) {
            getRounds()
                    .flatMap((Func1<List<PatrolRoundDto>, Observable<PatrolRoundDto>>) Observable::from)
                    .subscribe(patrolRoundDto -> {
                        List<RoundPointDto> points = Collections.synchronizedList(patrolRoundDto.getPoints());
                        for (RoundPointDto point : points) {
                            // Only GPS points are tried here; RFID and QR points check in through
                            // markPoint. The boolean result of checkin is not used.
                            if (PointType.GPS.equals(point.getType())) {
                                checkin(patrolRoundDto, point);
                            }
                        }
                    });
        }
    };

    private RoundManager() {
        GsonBuilder builder = new GsonBuilder();
        // Dates arrive as epoch-millisecond numbers, so each JSON date is read as a long and
        // wrapped in a Date.
        builder.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, jsonDeserializationContext) -> new Date(json.getAsJsonPrimitive().getAsLong()));
        mGson = builder.create();
        mCtx = GuardApplication.getInstance();
        executorHandler = new Handler(Looper.getMainLooper());
        // Geofence passes run on their own foreground-priority thread, so the distance checks stay
        // off the thread that received the location.
        HandlerThread thread = new HandlerThread("GEOFENCE", android.os.Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        mGeofenceHandler = new Handler(thread.getLooper());
        // A Handler built with no looper binds to the calling thread's looper, so the first get()
        // must run on a thread that has one.
        mRetryHandler = new Handler();
        mRequestQueue = new RequestQueue(mCtx, "PATROL_ROUND");
        // The manager learns whether each queued checkin succeeded or failed through onSuccess and
        // onError.
        mRequestQueue.addListener(this);
        mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // After this registration, location, round and checkin events reach the on(...) handlers
        // until reset() unregisters the manager.
        BusHolder.bus().register(this);
    }

    /**
     * Does the same work as addAllFromTo for one round: it stores the round's window and passes
     * the window end to AlarmUtils.clearRoundsAt. A NullPointerException inside is reported to
     * Crashlytics, together with whether the round was null.
     */
    private void addRoundFromTo(PatrolRoundDto round) {
        try {
            F.Tuple<Long, Long> fromTo = RoundManager.calculateTimeRange(round);
            roundFromTo.put(round.getId(), fromTo);
            AlarmUtils.clearRoundsAt(mCtx, fromTo._2, round.getId());
        } catch (NullPointerException ex) {
            FirebaseCrashlytics.getInstance().setCustomKey("ROUND_IS_NULL", round == null);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Returns the start and end millis of the round's window that is under way or comes next. With
     * a recurrent event it takes the cron's last run plus its duration. Without one it works from
     * the hourFrom and hourTo clock times set on today's date.
     */
    public static F.Tuple<Long, Long> calculateTimeRange(PatrolRoundDto round) {
        RecurrentEventDTO recurrentEvent = round.getRecurrentEvent();
        if (recurrentEvent != null) {
            DateTime startTime = CronUtils.lastExecution(recurrentEvent.getCron());
            DateTime endTime = CronUtils.calculateEndOfExecution(startTime, recurrentEvent.getDuration());

            // Example: a daily 08:00 cron whose duration ends the run at 10:00, checked at 11:00.
            // The last run's end has passed, so tomorrow's 08:00 run and its end are used instead.
            if (endTime.isBeforeNow()) {
                startTime = CronUtils.nextExecution(recurrentEvent.getCron());
                endTime = CronUtils.calculateEndOfExecution(startTime, recurrentEvent.getDuration());
            }
            return new F.Tuple<>(startTime.getMillis(), endTime.getMillis());
        } else {
            // base, from and to hold only a time of day on one fixed date (year 0, day 1), so
            // before and after compare clock times alone; dateFrom and dateTo carry the same clock
            // times on today's date.
            Calendar base = RoundManager.getAbsoluteDate();
            Calendar from = parseTime(round.getHourFrom(), base);
            Calendar to = parseTime(round.getHourTo(), base);
            Calendar dateFrom = Calendar.getInstance();
            Calendar dateTo = Calendar.getInstance();
            dateFrom.set(Calendar.HOUR_OF_DAY, from.get(Calendar.HOUR_OF_DAY));
            dateFrom.set(Calendar.MINUTE, from.get(Calendar.MINUTE));
            dateFrom.set(Calendar.SECOND, 0);
            dateTo.set(Calendar.HOUR_OF_DAY, to.get(Calendar.HOUR_OF_DAY));
            dateTo.set(Calendar.MINUTE, to.get(Calendar.MINUTE));
            dateTo.set(Calendar.SECOND, 0);
            // Ordinary same-day window: once now is at or past the end, the window moves to
            // tomorrow. Example 08:00–17:00: at 07:00 or 10:00 it stays today; at 18:00 it becomes
            // tomorrow 08:00–17:00.
            if (!from.equals(to) && !from.after(to)) {
                if (!base.before(to)) {
                    dateFrom.add(Calendar.DAY_OF_YEAR, 1);
                    dateTo.add(Calendar.DAY_OF_YEAR, 1);
                }
            } else {
                // Overnight window, or equal times: before the end time the start moves back a
                // day, otherwise the end moves forward a day. Example 22:00–06:00: at 03:00 the
                // window is yesterday 22:00 to today 06:00, and at 23:00 it is today 22:00 to
                // tomorrow 06:00. Equal times 00:00–00:00 checked at 12:00 give today 00:00 to
                // tomorrow 00:00.
                if (base.before(to)) {
                    dateFrom.add(Calendar.DAY_OF_YEAR, -1);
                } else {
                    dateTo.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
            return new F.Tuple<>(dateFrom.getTimeInMillis(), dateTo.getTimeInMillis());
        }
    }

    /**
     * Drops any pass still waiting, so at most one pass is queued, then posts a fresh one; a pass
     * that is already running is not stopped.
     */
    final void checkGeofences() {
        mGeofenceHandler.removeCallbacksAndMessages(null);
        mGeofenceHandler.post(mGeofenceTask);
    }

    /**
     * Makes a GPS checkin for one point and returns true only when it made one. The rules, in
     * order: the round is inside its window, a known location lies within the point's radius
     * (distanceTo gives meters), the point's minimum interval has passed since its own last
     * checkin, and no wait-for-next-point block applies. On success it records, queues and posts
     * the checkin as checkinPoint does, also stores the point's coordinates in the checkin, and
     * raises a checkin alert.
     */
    private boolean checkin(PatrolRoundDto parent, RoundPointDto point) {
        Location target = new Location(RoundManager.class.getSimpleName());
        target.setLatitude(point.getLatitude());
        target.setLongitude(point.getLongitude());
        boolean status = true;
        status = status && isTimeRange(parent);
        status = status && mLastLocation != null;
        // The && stops evaluation early, so distanceTo is never called while mLastLocation is
        // null.
        status = status && mLastLocation.distanceTo(target) <= point.getRadius();
        if (status) {
            //Validate minimum waiting time between checkins
            RoundCheckinDto lastCheckin = getLastCheckin(point.getId());
            if (lastCheckin != null && point.getId().equals(lastCheckin.getPoint()) && lastCheckin.getDate() != null) {
                // Example: with a minimum interval of 600000 ms and a last checkin 240000 ms ago,
                // the result is false, and no checkin is made until ten minutes have passed.
                long waitingTime = System.currentTimeMillis() - lastCheckin.getDate().getTime();
                status = waitingTime >= point.getMinimumInterval();
            }
        }
        if (status) {
            //Validate waiting time for the next point
            RoundCheckinDto lastCheckin = getLastCheckin(LAST_CHECKPOINT_ID);
            // Blocks a point flagged to wait for another point when the most recent checkin of any
            // point was this one, so that point cannot be checked twice in a row.
            if (lastCheckin != null && point.getId().equals(lastCheckin.getPoint()) && point.getWaitForPoint()) {
                status = false;
            }
        }
        if (status) {
            final RoundCheckinDto checkin = new RoundCheckinDto();
            checkin.setDate(new Date());
            checkin.setLatitude(point.getLatitude());
            checkin.setLongitude(point.getLongitude());
            checkin.setPoint(point.getId());
            setLastCheckin(checkin);
            point.setLastCheckin(checkin);
            // The active count is read synchronously, before the details are posted, and the
            // increment adds the checkin being made now.
            getCheckinCount(point.getId()).subscribe(integer -> {
                point.getAtomicCheckins().set(integer);
                point.getAtomicCheckins().incrementAndGet();
            });
            DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/patrol/api/checkin", checkin);
            // Queued on the PATROL_ROUND request queue for the current time; the outcome comes
            // back through onSuccess or onError.
            mRequestQueue.enqueueDelayed(request, System.currentTimeMillis());
            RoundDetails details = new RoundDetails(parent, point, checkin);
            BusHolder.post(details);
            AlertUtils.getInstance().alertRoundCheckin();
        }
        return status;
    }

    /**
     * @return instance of round manager, and create a new instances if was not instanced
     */
    public static RoundManager get() {
        if (sInstance == null) {
            sInstance = new RoundManager();
        }
        return sInstance;
    }

    /**
     * Holds the current clock time on a fixed date, so times of day can be compared without the
     * calendar date.
     */
    private static Calendar getAbsoluteDate() {
        Calendar base = Calendar.getInstance();
        base.set(Calendar.YEAR, 0);
        base.set(Calendar.DAY_OF_YEAR, 1);
        return base;
    }

    public static Boolean isInstantiated() {
        return sInstance != null;
    }

    /**
     * @return True if current time is inside round schedule
     */
    public static Boolean isTimeRange(PatrolRoundDto round) {
        RecurrentEventDTO recurrentEvent = round.getRecurrentEvent();
        Boolean isTimeRange = false;
        if (recurrentEvent != null) {
            DateTime startTime = CronUtils.lastExecution(recurrentEvent.getCron());
            DateTime endTime = CronUtils.calculateEndOfExecution(startTime, recurrentEvent.getDuration());
            DateTime now = DateTime.now();
            // The round is inside when now lies between the cron's last run and that run's end,
            // both ends included; unlike calculateTimeRange, the next run is not considered.
            isTimeRange = (now.isAfter(startTime) || now.equals(startTime))
                    && (now.isBefore(endTime) || now.equals(endTime));
        } else {
            Calendar now = getAbsoluteDate();
            Calendar from = parseTime(round.getHourFrom(), now);
            Calendar to = parseTime(round.getHourTo(), now);
            // Equal from and to times mean the whole day counts.
            if (from.equals(to)) {
                isTimeRange = true;
            } else if (from.after(to)) {
                isTimeRange = (now.before(to) || now.equals(to))
                        || (now.after(from) || now.equals(from));
            } else if (!from.after(to)) {
                isTimeRange = (now.after(from) || now.equals(from))
                        && (now.before(to) || now.equals(to));
            }
        }
        return isTimeRange;
    }

    /**
     * Sets the hour and minute on a copy of base from "H:mm" text; seconds and milliseconds stay
     * as they are in base. "8:30" gives 08:30, and "8" or "8:xx" give 08:00 because a bad minute
     * part is ignored. Text whose hour does not parse gives 00:00.
     */
    public static Calendar parseTime(String hourStr, Calendar base) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(base.getTimeInMillis());
        Integer hour = 0;
        Integer minutes = 0;
        try {
            String[] parts = hourStr.split(":");
            hour = Integer.valueOf(parts[0]);
            try {
                minutes = Integer.valueOf(parts[1]);
            } catch (NumberFormatException ignore) {
            } catch (IndexOutOfBoundsException ignore) {
            }
        } catch (NumberFormatException ignore) {
        } catch (IndexOutOfBoundsException ignore) {
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        return calendar;
    }

    /**
     * Recomputes the window of every held round, reporting errors the same way addRoundFromTo
     * does. It is synchronized so it does not interleave with the geofence pass or with other
     * locked changes.
     */
    public synchronized void addAllFromTo() {
        getRounds()
                .subscribe(list -> {
                    Observable.from(Collections.synchronizedList(list)).subscribe(round -> {
                        try {
                            F.Tuple<Long, Long> fromTo = RoundManager.calculateTimeRange(round);
                            roundFromTo.put(round.getId(), fromTo);
                            AlarmUtils.clearRoundsAt(mCtx, fromTo._2, round.getId());
                        } catch (NullPointerException ex) {
                            FirebaseCrashlytics.getInstance().setCustomKey("ROUND_IS_NULL", round == null);
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    });
                });
    }

    /**
     * On failure, retries every 15 seconds with no limit. The retry goes through mRetryHandler, so
     * reset() drops a retry still waiting.
     */
    public void assignRound(Long roundId) {
        // Fetches the round from the server, then, on the main thread and under the lock, replaces
        // any copy already held.
        getRound(roundId, new ResponseCallback<PatrolRoundDto>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                executorHandler.post(() -> {
                    mRetryHandler
                            .postDelayed(() -> assignRound(roundId),
                                    TimeUnit.SECONDS.toMillis(15));
                });
            }

            @Override
            public void onSuccess(PatrolRoundDto round) {
                executorHandler.post(() -> {
                    synchronized (RoundManager.this) {
                        RoundManager.this.getRound(roundId)
                                .subscribe(oldRound -> {
                                    // stub is true when an existing copy was removed, so RoundStub
                                    // is posted for a replaced round and RoundHolder for a new
                                    // one.
                                    boolean stub = oldRound != null && mRounds.remove(oldRound);
                                    mRounds.add(round);
                                    nfcTags = null;
                                    // The new round's GPS points are checked against the current
                                    // location right away.
                                    checkGeofences();
                                    BusHolder.post(stub ? new RoundStub(round) : new RoundHolder(round));
                                    // Saved under the user's id, so the list survives restarts and
                                    // fetchRounds can load it.
                                    CacheUtils.saveList(mCtx, "ROUND_PARENT", "ROUNDS_CHILD",
                                            AppData.getInstance(mCtx).getUserId(), mRounds);
                                    AlertUtils.getInstance().alertRoundActive(round);
                                    addRoundFromTo(round);
                                });
                    }
                });
            }
        });
    }

    /**
     * Gives round completion in percent: each point's active checkins, capped at its expected
     * count, are summed and divided by the sum of expected checkins to three decimals half-even,
     * then multiplied by 100 and truncated. Example: points expecting 4 and 4 with 2 and 3 active
     * checkins give 5/8 = 0.625, then 62.5, so 62. With no checkins the result is 0 and no
     * division is done.
     */
    public Observable<Integer> calculatePercentage(PatrolRoundDto round) {
        return Observable.from(round.getPoints())
                .flatMap(point -> getCheckinCount(point))
                .reduce((total, value) -> value.add(total))
                .flatMap(checkinCount -> Observable.from(round.getPoints())
                        .map(point -> point.getExpectedCheckins())
                        .map(Integer::intValue)
                        .map(BigDecimal::valueOf)
                        .reduce((total, value) -> value.add(total))
                        .map(pointCount -> BigDecimal.ZERO.equals(checkinCount)
                                ? BigDecimal.ZERO :
                                checkinCount.divide(pointCount, 3, BigDecimal.ROUND_HALF_EVEN))
                        .map(percentage -> percentage.multiply(BigDecimal.valueOf(100)))
                        .map(BigDecimal::intValue));

    }

    /**
     * Divides the same capped count as getCheckinCount(point) by the point's expected checkins, to
     * two decimals half-even. Example: 3 active out of 4 expected gives 0.75, so 75; 6 active is
     * capped to 4 and gives 100.
     */
    public Observable<Integer> calculatePercentage(RoundPointDto point) {
        return getActiveCheckins(point.getId())
                .toList()
                .map(List::size)
                .map(BigDecimal::valueOf)
                .map(value -> {
                    BigDecimal limit = BigDecimal.valueOf(point.getExpectedCheckins());
                    // compareTo returns 1 only when value is greater, so a count above the
                    // expected number is cut down to it.
                    if (value.compareTo(limit) == 1) {
                        value = limit;
                    }
                    return value;
                })
                .map(checkinCount -> checkinCount.divide(BigDecimal.valueOf(point.getExpectedCheckins()), 2, BigDecimal.ROUND_HALF_EVEN))
                .map(percentage -> percentage.multiply(BigDecimal.valueOf(100)))
                .map(BigDecimal::intValue);
    }

    /**
     * Makes a manual checkin for a tag point. It throws RoundPointError with
     * CHECKIN_OUT_OF_TIME_RANGE, POINT_WAITING_TIMEOUT or POINT_WAITING_NEXT, checked in that
     * order; otherwise it records the checkin as checkin() does, without coordinates or an alert,
     * and returns the posted details.
     */
    public RoundDetails checkinPoint(PatrolRoundDto parent, RoundPointDto point) throws RoundPointError {
        final Date now = new Date();
        if (!isTimeRange(parent)) {
            throw new RoundPointError(ErrorCode.CHECKIN_OUT_OF_TIME_RANGE, point, parent);
        } else {
            //Validate minimum waiting time between checkins
            RoundCheckinDto lastCheckin = getLastCheckin(point.getId());
            if (lastCheckin != null && point.getId().equals(lastCheckin.getPoint()) && lastCheckin.getDate() != null) {
                long waitingTime = System.currentTimeMillis() - lastCheckin.getDate().getTime();
                if (waitingTime < point.getMinimumInterval()) {
                    throw new RoundPointError(ErrorCode.POINT_WAITING_TIMEOUT, point, parent);
                }
            }
            //Validate waiting time for the next point
            lastCheckin = getLastCheckin(LAST_CHECKPOINT_ID);
            if (lastCheckin != null && point.getId().equals(lastCheckin.getPoint()) && point.getWaitForPoint()) {
                throw new RoundPointError(ErrorCode.POINT_WAITING_NEXT, point, parent);
            } else {
                final RoundCheckinDto checkin = new RoundCheckinDto();
                checkin.setDate(now);
                checkin.setPoint(point.getId());
                // Stored under the point and under LAST_CHECKPOINT_ID before queueing, so the
                // interval and wait rules see it at the next scan.
                setLastCheckin(checkin);
                point.setLastCheckin(checkin);
                getCheckinCount(point.getId()).subscribe(integer -> {
                    point.getAtomicCheckins().set(integer);
                    point.getAtomicCheckins().incrementAndGet();
                });
                DashboardRequest request = new DashboardRequest(HttpMethod.POST, "/patrol/api/checkin", checkin);
                mRequestQueue.enqueueDelayed(request, System.currentTimeMillis());
                RoundDetails details = new RoundDetails(parent, point, checkin);
                BusHolder.post(details);
                return details;
            }
        }
    }

    /**
     * Removes the held copy, tells listeners, saves the list and raises an alert; nothing happens
     * when the round is not held. The round's window stays in roundFromTo, so its checkins still
     * count as active.
     */
    public synchronized void deassignRound(final Long roundId) {
        getRound(roundId)
                .subscribe(round -> {
                    if (round != null && mRounds.remove(round)) {
                        nfcTags = null;
                        BusHolder.post(new RoundWrapper(round));
                        CacheUtils.saveList(mCtx, "ROUND_PARENT", "ROUNDS_CHILD",
                                AppData.getInstance(mCtx).getUserId(), mRounds);
                        AlertUtils.getInstance().alertRoundRemoved(round);
                    }
                });
    }

    /**
     * The first call loads the cached rounds and computes their windows. Every call returns the
     * same cached request observable, which performs the GET only when subscribed.
     */
    public Observable<List<PatrolRoundDto>> fetchRounds() {
        if (mRounds == null) {
            mRounds = CacheUtils.getList(mCtx, "ROUND_PARENT", "ROUNDS_CHILD",
                    AppData.getInstance(mCtx).getUserId());
            addAllFromTo();
        }
        if (mRoundsRequest == null) {
            // RoundListResponseHandler is given this manager and the subscriber, so the response
            // is delivered through it.
            mRoundsRequest = Observable.create((Observable.OnSubscribe<List<PatrolRoundDto>>) subscriber -> fetchRounds(new RoundListResponseHandler(this, subscriber))).cache();
        }
        return mRoundsRequest;
    }

    /**
     * Runs the round-list GET on the single executor; the JSON body is read as RoundListDto with
     * the epoch-millis date adapter and handed to callback.
     */
    public void fetchRounds(ResponseCallback<RoundListDto> callback) {
        DashboardRequest r = new DashboardRequest(HttpMethod.GET, "/patrol/api/rounds");
        executor.execute(() -> DashboardClient.getInstance(mCtx)
                .execute(r, new JsonResponseHandler(mGson, RoundListDto.class, callback)));
    }

    /**
     * Keeps checkins whose date falls inside their round's stored window, both ends included, and
     * drops checkins of rounds with no window. Example: for a window today 08:00–17:00, a checkin
     * at 16:59 counts and one from yesterday does not.
     */
    public Observable<RoundDetails> getActiveCheckins() {
        return getCheckins().filter(checkin -> {
            try {
                F.Tuple<Long, Long> fromTo = roundFromTo.get(checkin.getRound().getId());
                if (fromTo == null) {
                    return Boolean.FALSE;
                } else {
                    Long date = checkin.getCheckin().getDate().getTime();
                    return date >= fromTo._1 && date <= fromTo._2;
                }
            } catch (NullPointerException ex) {
                FirebaseCrashlytics.getInstance().setCustomKey("ROUND_POINT_CHECKIN_IS_NULL", checkin == null);
                FirebaseCrashlytics.getInstance().setCustomKey("ROUND_IS_NULL", checkin.getRound() == null);
                FirebaseCrashlytics.getInstance().recordException(ex);
                return Boolean.FALSE;
            }
        });
    }

    public Observable<RoundDetails> getActiveCheckins(final Long pointId) {
        return getActiveCheckins().filter(roundDetails -> roundDetails.getPoint().getId().equals(pointId));
    }

    /**
     * Emits, as one list, the held rounds whose schedule includes the current time.
     */
    public Observable<List<PatrolRoundDto>> getActiveRounds() {
        return getRounds()
                .flatMap(list -> Observable.from(Collections.synchronizedList(list))
                        .filter(RoundManager::isTimeRange)
                        .toList());
    }

    /**
     * Emits the point's active checkins as a BigDecimal, capped at its expected count;
     * calculatePercentage(round) sums these.
     */
    public Observable<BigDecimal> getCheckinCount(RoundPointDto point) {
        return getActiveCheckins(point.getId())
                .toList()
                .map(List::size)
                .map(BigDecimal::valueOf)
                .map(value -> {
                    BigDecimal limit = BigDecimal.valueOf(point.getExpectedCheckins());
                    if (value.compareTo(limit) == 1) {
                        value = limit;
                    }
                    return value;
                });
    }

    /**
     * Uncapped count of the point's active checkins.
     */
    public Observable<Integer> getCheckinCount(Long pointId) {
        return getActiveCheckins(pointId)
                .toList()
                .map(List::size);
    }

    /**
     * Adds the checkin to the list that on(RoundDetails) persists.
     */
    static void applyRoundDetails(RoundDetails details, List<RoundDetails> checkins) {
        checkins.add(details);
    }

    /**
     * Loads the cached checkins once; the returned observable emits the list's contents when it is
     * subscribed.
     */
    public Observable<RoundDetails> getCheckins() {
        if (mCheckins == null) {
            mCheckins = CacheUtils.getList(mCtx, "ROUND_PARENT", "ROUND_CHILD_CHECKINS",
                    AppData.getInstance(mCtx).getUserId());
        }
        return Observable.from(mCheckins);
    }

    /**
     * Looks in memory first, then in the cache. Only a checkin that is found is kept in memory, so
     * a missing one is looked up in the cache again next time.
     */
    public RoundCheckinDto getLastCheckin(Long pointId) {
        RoundCheckinDto checkin = mLastCheckin.get(pointId);
        if (checkin == null) {
            checkin = (RoundCheckinDto) CacheUtils
                    .get(mCtx, "ROUND_PARENT", "ROUND_CHILD_LAST_CHECKPOINT", pointId);
            if (checkin != null) {
                mLastCheckin.put(pointId, checkin);
            }
        }
        return mLastCheckin.get(pointId);
    }

    /**
     * All points of all held rounds in one flat list, in round order.
     */
    public Observable<List<RoundPointDto>> getPoints() {
        return getRounds()
                .map(rounds -> {
                    List<RoundPointDto> points = new ArrayList<>();
                    for (PatrolRoundDto round : rounds) {
                        points.addAll(round.getPoints());
                    }
                    return points;
                });
    }

    /**
     * Finds the held round with this id through indexOf on a probe built from the id, so the match
     * depends on PatrolRoundDto.equals. It emits null when the round is absent or when the lookup
     * throws, which is reported.
     */
    public Observable<PatrolRoundDto> getRound(final Long roundId) {
        return getRounds()
                .map(rounds -> {
                    try {
                        PatrolRoundDto instance = new PatrolRoundDto(roundId);
                        int found = rounds.indexOf(instance);
                        if (found >= 0) {
                            return rounds.get(found);
                        }
                        return null;
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        return null;
                    }
                });
    }

    /**
     * Runs a GET for one round with the id as a request parameter on the single executor, and
     * reads the body as PatrolRoundDto.
     */
    public void getRound(final Long roundId, final ResponseCallback<PatrolRoundDto> callback) {
        RequestParams params = new RequestParams();
        params.put("id", roundId);
        DashboardRequest r = new DashboardRequest(HttpMethod.GET, "/patrol/api/round", params);
        executor.execute(() -> DashboardClient.getInstance(mCtx)
                .execute(r, new JsonResponseHandler(mGson, PatrolRoundDto.class, callback)));
    }

    /**
     * End millis of the round's stored window, or null when no window was computed for it.
     */
    public Long getRoundEnd(Long roundId) {
        F.Tuple<Long, Long> fromTo = roundFromTo.get(roundId);
        return fromTo == null ? null : fromTo._2;
    }

    public Observable<List<PatrolRoundDto>> getRounds() {
        if (mRounds != null) {
            // The synchronized wrapper is a view backed by mRounds, so callers see later changes
            // to the same list.
            return Observable.just(Collections.synchronizedList(mRounds));
        }
        return fetchRounds();
    }

    /**
     * Runs one near-point lookup on the given handler's thread; the results arrive there as
     * messages.
     */
    public void listenForNearPoints(final Handler handler) {
        handler.post(new NearPointsTask(handler));
    }

    /**
     * Checks in the RFID or QR point whose tag matches, trying every held round, and returns the
     * first successful checkin. An out-of-range error is kept only when no other error was kept
     * first, and any other error replaces the kept one. Example: a tag on two rounds, the first
     * out of range and the second refusing with POINT_WAITING_NEXT, throws POINT_WAITING_NEXT; if
     * the second round succeeds, its details are returned. When no point matches,
     * POINT_NOT_ASSIGNED is thrown.
     */
    public synchronized RoundDetails markPoint(final String tag) throws RoundPointError {
        try {
            // Loads the cached rounds on first use so mRounds can be searched; the request
            // observable is only built, not subscribed.
            fetchRounds();
            RoundPointError pointException = null;
            if (mRounds != null) {
                List<PatrolRoundDto> rounds = Collections.synchronizedList(mRounds);
                for (PatrolRoundDto round : rounds) {
                    List<RoundPointDto> points = Collections.synchronizedList(round.getPoints());
                    for (RoundPointDto point : points) {
                        if (PointType.RFID.equals(point.getType())
                                || PointType.QR.equals(point.getType())) {
                            if (point.getTag().equals(tag)) {
                                try {
                                    return checkinPoint(round, point);
                                } catch (RoundError ex) {
                                    if (ErrorCode.CHECKIN_OUT_OF_TIME_RANGE.equals(ex.getError())) {
                                        if (pointException == null) {
                                            pointException = new RoundPointError(ex.getError(), point, round);
                                        }
                                    } else {
                                        pointException = new RoundPointError(ex.getError(), point, round);
                                    }

                                }
                            }
                        }
                    }
                }
            }
            if (pointException != null) {
                throw pointException;
            } else {
                throw new RoundPointError(ErrorCode.POINT_NOT_ASSIGNED, null, null);
            }
        } catch (Throwable thrown) {
            // Rethrows what was thrown as it is, RoundPointError included.
            throw sneakyThrow(thrown);
        }
    }

    @Subscribe
    public void on(Location location) {
        // Each new position is stored and then triggers a fresh geofence pass.
        mLastLocation = location;
        FirebaseCrashlytics.getInstance().log("Location changed");
        checkGeofences();
    }

    @Subscribe
    public void on(RoundHolder round) {
        FirebaseCrashlytics.getInstance().log("Round assigned: " + round.round.getName());
    }

    @Subscribe
    public void on(RoundWrapper round) {
        FirebaseCrashlytics.getInstance().log("Round deassigned: " + round.round.getName());
    }

    @Subscribe
    public void on(RoundStub round) {
    }

    @Subscribe
    public void on(final RoundDetails details) {
        FirebaseCrashlytics.getInstance().log("Checkin: " + details.point.getName());
        // Maps the checkins list with RoundListMapper on the calling thread and saves the result
        // for the user on an io thread.
        Observable.just(mCheckins)
                .map(new RoundListMapper(details))
                .observeOn(Schedulers.io())
                .subscribe((Action1<List>) list -> CacheUtils.saveList(mCtx, "ROUND_PARENT", "ROUND_CHILD_CHECKINS",
                        AppData.getInstance(mCtx).getUserId(), list));
    }

    @Override
    public void onError(RequestQueue queue, long id, HttpException ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    @Override
    public void onSuccess(RequestQueue queue, long id, String result) {
        FirebaseCrashlytics.getInstance().log("Checkin completed");
    }

    /**
     * Drops queued checkins, pending retries and any waiting geofence pass, then unregisters from
     * the bus and clears the singleton. The next get() builds a new manager that loads its data
     * and registers again.
     */
    public void reset() {
        mRequestQueue.clearQueue();
        mRetryHandler.removeCallbacksAndMessages(null);
        mGeofenceHandler.removeCallbacksAndMessages(null);
        BusHolder.bus().unregister(this);
        RoundManager.sInstance = null;
    }

    /**
     * Writes the checkin under its point id and under LAST_CHECKPOINT_ID, in both the cache and
     * memory, so the interval rule and the wait-for-next-point rule both read it.
     */
    public void setLastCheckin(RoundCheckinDto checkin) {
        CacheUtils.put(mCtx, "ROUND_PARENT", "ROUND_CHILD_LAST_CHECKPOINT", checkin.getPoint(), checkin);
        CacheUtils.put(mCtx, "ROUND_PARENT", "ROUND_CHILD_LAST_CHECKPOINT", LAST_CHECKPOINT_ID, checkin);
        mLastCheckin.put(checkin.getPoint(), checkin);
        mLastCheckin.put(LAST_CHECKPOINT_ID, checkin);
    }

    /**
     * Subscribes only to start the round-list request; the result is handled by
     * RoundListResponseHandler.
     */
    public void start() {
        fetchRounds()
                .subscribe(list -> {
                });
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Finds the GPS points within their radius of the last location and sends them to the given
     * handler as a message with what 0 and the set as obj.
     */
    private class NearPointsTask implements Runnable {

        Handler handler;

        public NearPointsTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // One set is shared across all rounds. A message is sent after each round, each
            // carrying this same growing set, so the last message holds every near point; with no
            // rounds, no message is sent.
            Set<RoundPointDto> nearPoints = new HashSet();
            getRounds()
                    .flatMap((Func1<List<PatrolRoundDto>, Observable<PatrolRoundDto>>) Observable::from)
                    .subscribe(round -> {
                        if (mLastLocation != null) {
                            List<RoundPointDto> points = Collections.synchronizedList(round.getPoints());
                            for (RoundPointDto point : points) {
                                if (PointType.GPS.equals(point.getType())) {
                                    Location pointLocation = new Location(RoundManager.class.getSimpleName());
                                    pointLocation.setLatitude(point.getLatitude());
                                    pointLocation.setLongitude(point.getLongitude());
                                    if (mLastLocation.distanceTo(pointLocation) <= point.getRadius()) {
                                        nearPoints.add(point);
                                    }
                                }
                            }
                        }
                        handler.sendMessage(handler.obtainMessage(0, nearPoints));
                    });
        }
    }
}

/*
 * Keeps a live list of active panics while a panic session runs, by polling PanicApi on background
 * tasks and handing each result to the registered PanicListeners, the service itself among them.
 * onStartCommand launches the first fetch. Each PanicFetchTask then delivers its list on the main
 * thread and schedules the next fetch through PanicHandler as message 1 after refreshInterval.
 * Polling stops when the server reports a false state or the service is destroyed. An
 * UPDATE_PANIC_MSG broadcast forces an extra fetch. In its own callback the service diffs each
 * list through PanicStatusHolder to choose the notification and the sound alert.
 */
package com.garretor.segurapp.guard.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.garretor.commons.dto.panic.PanicDto;
import com.garretor.commons.dto.panic.PanicListResultDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.activity.FinishedPanicsActivity;
import com.garretor.segurapp.guard.activity.GuardMapActivity;
import com.garretor.segurapp.guard.app.GuardApplication;
import com.garretor.segurapp.guard.app.SessionManager;
import com.garretor.segurapp.guard.util.AlertUtils;
import com.garretor.segurapp.guard.util.NotificationCreator;
import com.garretor.segurapp.guard.util.PanicStatusHolder;
import com.garretor.segurapp.guard.util.SDKUtils;

import app.base.BaseService;
import app.data.AppData;
import app.enums.ConfigParam;
import app.enums.DeviceState;
import app.location.update.UpdateManager;
import app.panic.listener.PanicListener;
import app.time.ServiceResult;
import api.PanicApi;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class PanicActiveService extends BaseService implements PanicListener {

    /**
     * Bound clients in the same process get this service instance through LocalBinder, and then
     * call getSortedPanics, addListener and the rest directly.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * After onCreate this always holds the service itself, and stopPolling keeps only that entry.
     * onPostExecute notifies the entries in insertion order.
     */
    private Collection<PanicListener> listeners;

    /**
     * Set true by the first start command and reset by stopPolling. onPostExecute schedules the
     * next fetch only while it is true.
     */
    private Boolean polling = false;

    /**
     * Delay in milliseconds between fetches, read from G_PANIC_UPDATE_INTERVAL on each start
     * command. The first fetch is launched before it is read, but that fetch delivers on the main
     * thread only after onStartCommand returns, so the value is set by then.
     */
    private long refreshInterval;

    private PanicHandler handler;

    private NotificationManager notificationManager;

    private Notification.Builder notificationBuilder;

    /**
     * Keyed by panic id, so a panic received again replaces its older entry. Only the resolved and
     * pending panics from a change set are stored here.
     */
    private Map<Long, PanicDto> panicsById;

    private PanicStatusHolder panicStatusHolder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so scheduled fetches are launched from it.
        handler = new PanicHandler();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
        listeners = new ArrayList<>();
        panicStatusHolder = new PanicStatusHolder();
        panicsById = new HashMap<>();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = SDKUtils.getNotificationBuilder(getApplicationContext(),
                PanicActiveService.class);
        // Puts the session into PANIC state and opens the map. FLAG_ACTIVITY_NEW_TASK is required
        // because a service has no activity task to start into.
        SessionManager.getInstance().setState(SessionManager.SessionState.PANIC);
        Intent panicMapIntent = new Intent(this, GuardMapActivity.class);
        panicMapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(panicMapIntent);
        // Registering itself makes onPanicsReceived run on every fetch result, alongside the other
        // listeners.
        addListener(this);
        registerReceiver(updateReceiver, new IntentFilter("com.garretor.segurapp.guard.service.UPDATE_PANIC_MSG"));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so the failure is only logged.
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            Log.i("AlertService", "Reciever is probably not registered.");
        }
        // Id 2 is the resolved-panic notification posted by onPanicsReceived. It is not tied to
        // the foreground notification, so it has to be removed explicitly.
        notificationManager.cancel(2);
        GuardApplication.getDataManager().removeUpdateMode(DeviceState.PANIC);
        stopPolling();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(NotificationCreator.getNotification(this) != null) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
            }
        }
        // Without an authenticated session the service stops before polling, and it adds no update
        // mode.
        if (!isServiceEnabled()) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // Only the first start command begins the fetch chain. Later ones just re-read the
        // interval, so a second chain is not started.
        synchronized (polling) {
            if (!polling) {
                new PanicFetchTask().execute();
                polling = true;
            }
        }
        AlertUtils.getInstance().stopCheckpointTimeoutAlert();
        refreshInterval = AppData.getInstance(this).
                getInteger(ConfigParam.G_PANIC_UPDATE_INTERVAL);
        UpdateManager updateManager = GuardApplication.getDataManager();
        // PANIC is added only when the update manager is already active. onDestroy removes it
        // again.
        if (updateManager.isActive()) {
            updateManager.addUpdateMode(DeviceState.PANIC);
        }
        return START_STICKY;
    }

    private boolean isServiceEnabled() {
        return AppData.getInstance(this).isAuthenticated();
    }

    /**
     * With polling false, onPostExecute stops rescheduling. The other listeners are dropped but
     * the service itself stays, so a later start command polls for it again, and removing message
     * 1 cancels the pending refresh.
     */
    private void stopPolling() {
        polling = false;
        listeners.retainAll(Collections.singleton(this));
        handler.removeMessages(1);
    }

    /**
     * The TreeSet orders panics by date in milliseconds, for example times 300, 100, 200 come out
     * as 100, 200, 300. The comparator returns 0 for equal times, so the set keeps only the first
     * of several panics that share a timestamp.
     */
    public Collection<PanicDto> getSortedPanics() {
        TreeSet<PanicDto> sortedPanics = new TreeSet<>(new Comparator<PanicDto>() {
            @Override
            public int compare(PanicDto panicDto, PanicDto panicDto2) {
                return Long.compare(panicDto.getDate().getTime(), panicDto2.getDate().getTime());
            }
        });
        sortedPanics.addAll(panicsById.values());
        return sortedPanics;
    }

    /**
     * onPostExecute walks this ArrayList with an iterator. Adding or removing a listener from
     * inside an onPanicsReceived callback would throw ConcurrentModificationException.
     */
    public void addListener(PanicListener panicListener) {
        listeners.add(panicListener);
    }

    public void removeListener(PanicListener panicListener) {
        listeners.remove(panicListener);
    }

    /**
     * Reuses the shared notificationBuilder. Icon, ticker, title, text and content intent are set
     * again on every build, so nothing left over from buildNewPanicNotification shows.
     */
    private Notification buildResolvedNotification() {
        Intent resolvedNotificationIntent = new Intent(this, FinishedPanicsActivity.class);
        resolvedNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = PendingIntent.getActivity(this, 0, resolvedNotificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(this, 0, resolvedNotificationIntent, 0);
        }
        return notificationBuilder.setSmallIcon(R.drawable.ic_notification_panic_end)
                .setTicker(getString(R.string.msgPanicResolved))
                .setContentTitle(getString(R.string.msgPanicResolved))
                .setContentText(getString(R.string.msgPanicResolved))
                .setContentIntent(intent).build();
    }

    /**
     * Reads panicStatusHolder's last changes, so it must run after update(). The ticker favours
     * resolved panics, then names the user when exactly one is new, and otherwise formats the
     * total. For example, 3 new out of 5 selects the plural form for 3 and fills it with 5.
     */
    private Notification buildNewPanicNotification() {
        List<PanicDto> panicList = panicStatusHolder.getPanicList();
        PanicStatusHolder.PanicStatusChanges lastChanges = panicStatusHolder.getLastChanges();
        List<PanicDto> newPanics = lastChanges.newPanics();
        int newCount = newPanics.size();
        int totalCount = panicList.size();
        String ticker = lastChanges.resolvedPanics().size() > 0 ? getString(R.string.msgPanicResolved) :
                (newCount == 1 ? getResources().getQuantityString(R.plurals.msgNewPanic, newCount,
                        newPanics.get(0).getUserName(), newPanics.get(0).getUserLastName()) :
                        getResources().getQuantityString(R.plurals.msgNewPanic, newCount, totalCount));
        Intent mapIntent = new Intent(this, GuardMapActivity.class);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(this, 0, mapIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(this, 0, mapIntent, 0);
        }

        return notificationBuilder.setSmallIcon(R.drawable.ic_notification_panic_end).setTicker(ticker)
                .setContentTitle(MessageFormat.format(getResources().getString
                        (R.string.msgTitleNewPanic), totalCount))
                .setContentText(MessageFormat.format(getResources().
                        getString(R.string.msgNewPanicDesc), totalCount)).
                        setContentIntent(intent).build();
    }

    /**
     * A later entry with the same id overwrites an earlier one.
     */
    private void storePanics(List<PanicDto> panics) {
        for(PanicDto dto: panics) {
            panicsById.put(dto.getId(), dto);
        }
    }

    @Override
    public void onPanicsReceived(List<PanicDto> panics) {
        // The branches exclude one another and new panics take priority. In a round that brings
        // both new and resolved panics, only the foreground notification is posted (with the
        // resolved ticker), and the resolved ones are neither stored nor shown under id 2.
        PanicStatusHolder.PanicStatusChanges changes = panicStatusHolder.update(panics);
        if (changes.hasNewPanics()) {
            // Id 1 replaces whatever foreground notification the service was showing with the
            // panic summary.
            startForeground(1, buildNewPanicNotification());
            AlertUtils.getInstance().alertNewPanic();
        } else if (changes.hasResolvedPanics()) {
            storePanics(changes.resolvedPanics());
            notificationManager.notify(2, buildResolvedNotification());
            AlertUtils.getInstance().alertResolvedPanic();
        } else if (changes.hasPendingPanics()) {
            storePanics(changes.pendingPanics());
            AlertUtils.getInstance().alertPendingPanic();
        }
    }

    public List<PanicDto> getPanicList() {
        return panicStatusHolder.getPanicList();
    }

    public boolean isDataReady() {
        return panicStatusHolder.isInitialized();
    }

    public class LocalBinder extends Binder {
        public PanicActiveService getService() {
            return PanicActiveService.this;
        }

    }

    /**
     * Clears only the stored panics and the resolved notification. The list kept by
     * panicStatusHolder is left as it is.
     */
    public void clearPanics() {
        notificationManager.cancel(2);
        panicsById.clear();
    }

    /**
     * The network call runs in doInBackground, and the result is delivered to listeners on the
     * main thread.
     */
    private class PanicFetchTask extends AsyncTask<Void, Void, ServiceResult> {

        @Override
        protected ServiceResult doInBackground(Void... params) {
            return new PanicApi().fetchPanics();

        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            // On a failed fetch no listener is called, but polling still schedules the next
            // attempt.
            if (result.isSuccess()) {
                PanicListResultDto resultDto = (PanicListResultDto) result.getData();
                // A missing list becomes an empty one, so listeners never receive null.
                if (resultDto.getPanicList() == null) {
                    resultDto.setPanicList(new ArrayList<PanicDto>());
                }
                Iterator<PanicListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    PanicListener panicListener = iterator.next();
                    panicListener.onPanicsReceived(resultDto.getPanicList());
                }
                // Listeners still get the final list before polling ends. A null state keeps
                // polling going.
                if (Boolean.FALSE.equals(resultDto.getState())) {
                    stopPolling();
                }
            }
            if (polling) {
                handler.sendEmptyMessageDelayed(1, refreshInterval);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Triggers an immediate fetch on top of the scheduled ones. It does not reset the schedule.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.garretor.segurapp.guard.service.UPDATE_PANIC_MSG".equals(intent.getAction())) {
                new PanicFetchTask().execute();
            }
        }
    };

    private class PanicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // scheduled refresh of the panic list
                case 1:
                    new PanicFetchTask().execute();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}

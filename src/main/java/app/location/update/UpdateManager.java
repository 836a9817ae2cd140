/*
 * Sends queued positions and alarms to a server in batches capped at a configured record count. On
 * each run, periodicRunnable starts a realtime task and a pending task, then reposts itself on the
 * main looper after the interval of the shortest-interval mode. The realtime task sends the
 * in-memory records from both stores. The pending task works through persisted files one after
 * another. Records that do not fit in a batch carry over to the next batch or the next run. A
 * successful send deletes processed files and resets a keep-alive timer that runs on a separate
 * ping thread. init must come before getInstance, and start must come before addUpdateMode can
 * schedule anything.
 */
package app.location.update;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import app.data.AppData;
import app.enums.ConfigParam;
import app.enums.DeviceState;

import com.garretor.commons.dto.AlarmDto;
import com.garretor.commons.dto.PositionDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateManager {
	private static final String TAG = "UpdateManager";
	
	/**
	 * Gives the delay in milliseconds between runs for a mode, and also decides the order of
	 * updateModes.
	 */
	public interface IntervalProvider {
		long getInterval(DeviceState mode);
	}
	
	public interface UserIdProvider {
		Long getUserId();
	}
	
	/**
	 * Sorted by ascending interval, so first() is the mode that runs most often. Ties fall back to
	 * enum order, which keeps modes that share an interval as distinct entries.
	 */
	private final SortedSet<DeviceState> updateModes = new TreeSet<>(new Comparator<DeviceState>() {
		@Override
		public int compare(DeviceState lhs, DeviceState rhs) {
			// Longer intervals are least priority
			long lhsInterval = intervalProvider.getInterval(lhs);
			long rhsInterval = intervalProvider.getInterval(rhs);
			// For example, if NORMAL maps to 60000 and PENDING_ALARMS to 5000, PENDING_ALARMS
			// sorts first and sets the delay.
			int compare = Long.valueOf(lhsInterval).compareTo(rhsInterval);
			if (compare == 0) {
				return lhs.compareTo(rhs);
			}
			return compare;
		}
	});

	/**
	 * For each user, moves as many alarms into the batch as fit and replaces that user's list in
	 * the given map with the leftovers. The caller's map therefore ends up holding only what did
	 * not fit. This runs under the manager's lock, which it shares with addPositions and the
	 * synchronized public methods.
	 */
	private UpdateBatch addAlarms(Map<Long, List<AlarmDto>> alarmsByUser, UpdateBatch batch) {
		synchronized (this) {
			for (Map.Entry<Long, List<AlarmDto>> entry : alarmsByUser.entrySet()) {
				// Users with empty lists are skipped, so they never get a key in the batch.
				if (entry.getValue().iterator().hasNext()) {
					entry.setValue(batch.takeAlarms(entry.getKey(), entry.getValue()));
				} 
			}
		}
		return batch;
	}


	
	/**
	 * Collects per-user positions and alarms for one send. sentCount counts records of both kinds
	 * together against a single maxRecords limit.
	 */
	private class UpdateBatch {
		private final ConcurrentHashMap<Long, List<PositionDto>> positionsByUser = new ConcurrentHashMap<>();
		private final ConcurrentHashMap<Long, List<AlarmDto>> alarmsByUser = new ConcurrentHashMap<>();
		@SuppressWarnings("FieldCanBeLocal")
		private final int maxRecords = AppData.getInstance(application).getInteger(
                ConfigParam.A_MAX_UPDATE_RECORDS, 100);
		private int sentCount = 0;
		private SendResult result;
		
		public UpdateBatch() {
			
		}
		
		public SendResult getResult() {
			return result;
		}
		
		@SuppressWarnings("unchecked")
		public List<AlarmDto> takeAlarms(Long user, List<AlarmDto> alarms) {
			return addBatch(user, alarms, (Map) alarmsByUser);
		}
		
		public int remainingCapacity() {
			return maxRecords - sentCount;
		}
		
		@SuppressWarnings("unchecked")
		public List<PositionDto> takePositions(Long user, List<PositionDto> positions) {
			return addBatch(user, positions, (Map) positionsByUser);
		}
		
		@SuppressWarnings("unchecked")
		private <T> List<T> addBatch(Long user, List<T> elements, Map<Long, List> batch) {
			List remainders = Collections.emptyList();
			if (!batch.containsKey(user)) {
				batch.put(user, new ArrayList());
			}
			if (elements.size() > remainingCapacity()) {
				// The capacity is read before sentCount is set to maxRecords on the lines below.
				// Setting sentCount first would make the capacity 0, so nothing would be added and
				// the whole list would come back as remainders.
				List newValues = new ArrayList(batch.get(user));
				newValues.addAll(elements.subList(0, remainingCapacity()));
				batch.put(user, newValues);
				remainders = new ArrayList(elements.subList(remainingCapacity(), elements.size()));
				sentCount = maxRecords;
			} else {
				batch.get(user).addAll(elements);
				sentCount += elements.size();
			}
			return remainders;
		}
		
		/**
		 * Sends both maps together. A failed result, or a user who is no longer authenticated,
		 * raises IOException and leaves the files and maps untouched. On success, it deletes the
		 * files loadNext marked as processed and empties the batch so the pending loop can refill
		 * the same object.
		 */
		public SendResult send() throws IOException {
			result = sender.send(positionsByUser, alarmsByUser);
			if (result.isFailed() || !AppData.getInstance(application).isAuthenticated()) {
				throw new IOException();
			}
			// Delete persisted files if they were sent
			alarmStore.deleteFiles();
			positionStore.deleteFiles();
			positionsByUser.clear();
			alarmsByUser.clear();
			sentCount = 0;
			// A send just happened, so the keep-alive countdown starts over. This uses
			// pingHandler, which start() creates.
			scheduleKeepAlive();
			return result;
		}

	}

	/**
	 * Sends what the stores hold in memory and trims each store down to what did not fit, but only
	 * after the send succeeds.
	 */
	private class RealtimeUpdatesTask extends AsyncTask<Void, Void, SendResult> {
		@Override
		protected SendResult doInBackground(Void... params) {
			UpdateBatch batch = new UpdateBatch();
			try {
				
				// snapshot is a shallow copy, so the setValue calls in addPositions and addAlarms
				// replace lists only in the copy, not in the store.
				Map<Long, List<PositionDto>> positionBatch = positionStore.snapshot();
				Map<Long, List<AlarmDto>> alarmBatch = alarmStore.snapshot();
				
				addPositions(positionBatch, batch);
				addAlarms(alarmBatch, batch);
				batch.send();
				// Memory keeps only what did not fit in the batch, and only after a successful send.
				// After an IOException the elements remain for the next run.
				positionStore.keep(positionBatch);
				alarmStore.keep(alarmBatch);
				
			} catch (IOException e) {
				Log.w("UpdateManager", "Error sending real time updates.");
			}
			// Returns the sender's result even after a failure. The IOException is only logged.
			return batch.getResult();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here, before the task reaches the executor, means no send is attempted.
			if (!AppData.getInstance(application).getActive()) {
				Log.d(TAG, "No connectivity available.");
				cancel(false);
			} else {
				// Nothing in memory in either store means there is nothing to send.
				if (positionStore.snapshot().isEmpty() && alarmStore.snapshot().isEmpty()) {
					Log.d(TAG, "No new positions or alarms.");
					cancel(false);
				} else {
					Log.d(TAG, "Sending realtime update to server");
				}
			}
		}
	}
	
	/**
	 * Drains persisted files. It loads the oldest pending file of each store, then repeatedly
	 * fills and sends batches. Whenever a store's loaded records are used up, it moves on to that
	 * store's next file.
	 */
	private class PendingUpdatesTask extends AsyncTask<Void, Void, SendResult> {
		@Override
		protected SendResult doInBackground(Void... params) {
			UpdateBatch batch = new UpdateBatch();
			try {
				
				Map<Long, List<PositionDto>> positionBatch = positionStore.loadPending(); 
				Map<Long, List<AlarmDto>> alarmBatch = alarmStore.loadPending();
				// Ends when neither store has pending files. An IOException from send leaves the
				// loop altogether, so the remaining files wait for the next run.
				while (positionStore.hasPending() || alarmStore.hasPending()) {
					addPositions(positionBatch, batch);
					addAlarms(alarmBatch, batch);
					batch.send();
					// Once all of a file's records are sent, loadNext moves it to processed, and the
					// next successful send deletes it. Records that did not fit go in the next batch.
					if (batch.getResult() != null && !batch.getResult().isFailed()) {
						// An empty map also counts as drained, so a store that loaded no file
						// moves straight on with loadNext.
						if (isDrained(positionBatch)) {
							positionBatch = positionStore.loadNext();
						}
						if (isDrained(alarmBatch)) {
							alarmBatch = alarmStore.loadNext();
						}
					} else {
						positionBatch = null;
						alarmBatch = null;
					}
				}
				
			} catch (IOException e) {
				Log.w("UpdateManager", "Error sending persisted updates.");
			}
			return batch.getResult();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!AppData.getInstance(application).getActive()) {
				cancel(false);
			} else {
				Log.d(TAG, "Sending update to server");
			}
		}
	}
	
	/**
	 * True when every per-user list is empty, or the map has no entries. For example, {1: [], 2:
	 * []} is drained and {1: [], 2: [p]} is not.
	 */
	private static boolean isDrained(Map<Long, ? extends List<?>> recordsByUser) {
		for (List<?> records : recordsByUser.values()) {
			if (!records.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Works like addAlarms for positions: it fills the batch and leaves only the overflow in the
	 * given map.
	 */
	private UpdateBatch addPositions(Map<Long, List<PositionDto>> positionsByUser, UpdateBatch batch) {
		synchronized (this) {
			for (Map.Entry<Long, List<PositionDto>> entry : positionsByUser.entrySet()) {
				if (entry.getValue().iterator().hasNext()) {
					entry.setValue(batch.takePositions(entry.getKey(), entry.getValue()));
				}
			}
		}
		return batch;
	}

	/**
	 * Set once by init and never cleared.
	 */
	private static UpdateManager instance;

	private boolean active = false;
	/**
	 * periodicRunnable is posted here, so both tasks are started from the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until start() creates the ping thread.
	 */
	private Handler pingHandler;
	private final IntervalProvider intervalProvider;
	private final UpdateSender sender;
	private final UpdateStore<PositionDto> positionStore;
	private final UpdateStore<AlarmDto> alarmStore;
	private Application application;

	/**
	 * Every queued alarm adds PENDING_ALARMS, which reschedules the periodic run at once so alarms
	 * go out quickly. Queued positions trigger no listener.
	 */
	private UpdateManager(UpdateSender sender, IntervalProvider intervalProvider,UserIdProvider userIdProvider, Application application) {
		this.positionStore = new UpdateStore<>(PositionDto.class, userIdProvider,application);
		this.alarmStore = new UpdateStore<>(AlarmDto.class, userIdProvider,application);
		this.sender = sender;
		this.intervalProvider = intervalProvider;
		this.application = application;
		this.alarmStore.addListener(new UpdateStore.UpdateListener<AlarmDto>() {
			@Override
			public void onUpdate(AlarmDto element) {
				addUpdateMode(DeviceState.PENDING_ALARMS);
			}
		});
	}

	/**
	 * Only the first call builds the manager. Later calls return it and ignore their arguments.
	 */
	public static synchronized UpdateManager init(UpdateSender sender, IntervalProvider intervalProvider, UserIdProvider userIdProvider,
										   		  Application application) {
		if (instance == null) {
			instance = new UpdateManager(sender, intervalProvider, userIdProvider,application);
		}
		return instance;
	}

	/**
	 * Throws until init has been called.
	 */
	public static UpdateManager getInstance() {
		if (instance != null) {
			return instance;
		}
		throw new IllegalStateException("You must call init() method before getInstance()");
	}
	
	public static boolean isInitialized() {
		return instance != null;
	}
	/**
	 * Each run starts both send tasks and then reposts itself. The chosen mode is read under the
	 * lock because other threads add and remove modes.
	 */
	private Runnable periodicRunnable = new Runnable() {
		@Override
		public void run() {
			new RealtimeUpdatesTask().execute();
			new PendingUpdatesTask().execute();
			DeviceState mode;
			synchronized (UpdateManager.this) {
				mode = updateModes.first();
			}
			long interval = getInterval(mode);
			Log.d(TAG, String.format("Selecting update mode: %s, with an interval of %s ms", mode, interval));
			// Reposting makes the chain recurring. schedulePeriodic removes any queued copy first,
			// so only one chain exists.
			mainHandler.postDelayed(periodicRunnable, interval);
		}
	}; 
	
	/**
	 * Runs on the ping thread. It calls sendPending and re-arms itself, so it fires every timeout
	 * until a batch send pushes it back.
	 */
	private Runnable keepAliveRunnable = new Runnable() {
		@Override
		public void run() {
			sender.sendPending();
			scheduleKeepAlive();
		}
	};

	/**
	 * Removing before posting keeps only one keep-alive queued. The timeout comes from
	 * configuration, defaulting to 30L * 1000 = 30000 ms.
	 */
	private void scheduleKeepAlive() {
		pingHandler.removeCallbacks(keepAliveRunnable);
		pingHandler.postDelayed(keepAliveRunnable, AppData.getInstance(application).getLong(
                ConfigParam.U_KEEP_ALIVE_TIMEOUT, 30L * 1000));
	}
	
	/**
	 * Posts for immediate execution instead of waiting out the old delay, so a newly added faster
	 * mode takes effect right away.
	 */
	private void schedulePeriodic() {
		mainHandler.removeCallbacks(periodicRunnable);
		mainHandler.post(periodicRunnable);
	}
	
	/**
	 * Throws if already running. The modes are cleared so a restart begins from NORMAL alone.
	 */
	public synchronized void start() {
		if (!active) {
			// active must be set before addUpdateMode, which ignores modes while inactive. That
			// call is also what starts the periodic chain.
			active = true;
			updateModes.clear();
			addUpdateMode(DeviceState.NORMAL);
			HandlerThread thread = new HandlerThread("PING_THREAD");
			thread.start();
			pingHandler = new Handler(thread.getLooper());
			scheduleKeepAlive();
		} else {
			throw new IllegalStateException("UpdateManager already active.");
		}
	}
	
	public synchronized void addUpdateMode(DeviceState mode) {
		// Ignored before start() or when no user is authenticated.
		if (active && AppData.getInstance(application).isAuthenticated()) {
			Log.d(TAG, String.format("Setting update mode: %s", mode));
            updateModes.add(mode);
            schedulePeriodic();
		}
	}
	
	protected long getInterval(DeviceState mode) {
		return intervalProvider.getInterval(mode);
	}
	
	public synchronized UpdateStore<AlarmDto> getAlarmStore() {
		return alarmStore;
	}
	
	public synchronized UpdateStore<PositionDto> getPositionStore() {
		return positionStore;
	}
	
	/**
	 * NORMAL can never be removed. Removal does not reschedule, so the new shortest interval
	 * applies only after the current delay ends.
	 */
	public synchronized void removeUpdateMode(DeviceState mode) {
		if (mode != DeviceState.NORMAL) {
			Log.d(TAG, String.format("removing update mode: %s", mode));
            updateModes.remove(mode);
        }
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Removes queued callbacks and ends the ping thread. Tasks that are already running still finish.
	 */
	public synchronized void stop() {
		if (mainHandler != null) {
			mainHandler.removeCallbacks(periodicRunnable);
		}
		if (pingHandler != null) {
			pingHandler.removeCallbacks(keepAliveRunnable);	
			// start() makes a new ping thread; a send still running can no longer post here.
			pingHandler.getLooper().quit();
		}
		// From here on, addUpdateMode does nothing until start() runs again.
		active = false;
	}

}

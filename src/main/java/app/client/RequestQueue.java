/*
 * Persistent FIFO queue of DashboardRequests, stored as JSON in a SharedPreferences file named
 * after the queue and sent one at a time on its own HandlerThread. enqueue appends a request,
 * persists the queue and schedules queueProcessor. queueProcessor peeks at the head and sends it
 * through DashboardClient.executeSync. Success or an HTTP error removes the head, persists the
 * rest and notifies listeners; an IOException keeps the head and retries it with exponential
 * backoff. The constructor restores any saved requests and starts sending them.
 */
package app.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.data.AppData;
import app.enums.ConfigParam;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestQueue {

    /**
     * The requestId passed to listeners is the timeout value set by enqueueDelayed.
     */
    public interface RequestQueueListener {

        public void onSuccess(RequestQueue instance, long requestId, String result);

        public void onError(RequestQueue instance, long requestId, HttpException result);
    }
    
    /**
     * A concurrent queue, because enqueue runs on the caller's thread while queueProcessor reads
     * the queue on the handler thread.
     */
    private Queue<DashboardRequest> pending = new ConcurrentLinkedQueue<DashboardRequest>();
    /**
     * Current backoff in milliseconds, where 0 means send at once. With the defaults, repeated
     * IOExceptions give delays of 30000, 60000, 120000 and 240000, then 300000 every time after
     * that.
     */
    private int retryDelay = 0;
    private Runnable queueProcessor = new Runnable() {
        @Override
        public void run() {
            if (!pending.isEmpty()) {
                boolean dequeue = false;
                // Peeks instead of polling, so a request that hits an IOException stays at the
                // head and is retried first, which keeps the order.
                DashboardRequest request = pending.peek();
                try {
                    String result = DashboardClient.getInstance(context).executeSync(request);
                    Log.i("TASK", "Task state change success!");
                    dequeue = true;
                    retryDelay = 0;
                    notifySuccess(request, result);
                }
                catch (HttpException e) {
                    Log.w(TAG + "_" + name, e.getMessage(), e);
                    dequeue = true;
                    retryDelay = 0;
                    notifyError(request, e);
                }
                catch (IOException e) {
                    if (retryDelay >= maxDelay) {
                        retryDelay = maxDelay;
                    }
                    else if (retryDelay > 0) {
                        // Doubling is capped at maxDelay; for example, 240000 doubles to 480000
                        // and is clipped to 300000.
                        retryDelay = Math.min(retryDelay * 2, maxDelay);
                    }
                    else {
                        retryDelay = initialDelay;
                    }
                    Log.w(TAG + "_" + name, "Error sending request. Retrying in: " + retryDelay, e);
                }
                if (dequeue) {
                    dequeueHead(request);
                }
                // Reschedules only while work remains, and after a success or HTTP error the next
                // request goes out with delay 0.
                if (!pending.isEmpty()) {
                    scheduleProcessing(retryDelay);
                }
            }
        }

        // DashboardRequest does not override equals, so remove drops this exact object.
        private void dequeueHead(DashboardRequest request) {
            pending.remove(request);
            persistQueue();
        }
    };

    private static final String TAG = "RequestQueue";
    
    private final String name;
    private final SharedPreferences preferences;
    private final Handler handler;
    private Context context;
    private final int initialDelay;
    private final int maxDelay;
    private final Gson gson;
    private List<WeakReference<RequestQueueListener>> listeners = new ArrayList<WeakReference<RequestQueueListener>>();
    
    public RequestQueue(Context context, String name) {
        this.name = name;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        AppData appData = AppData.getInstance(context);
        this.context = context;
        HandlerThread handlerThread = new HandlerThread(TAG + "_" + name);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        GsonBuilder gsonBuilder = JsonUtils.createGsonBuilder();
        // Registers both adapters so the stored list can be written and read back; requests built
        // from form params cannot be stored.
        gsonBuilder.registerTypeAdapter(DashboardRequest.class, new DashboardRequest.RequestSerializer());
        gsonBuilder.registerTypeAdapter(DashboardRequest.class, new DashboardRequest.RequestDeserializer());
        gson = gsonBuilder.create();
        // The backoff bounds default to 30000 and 300000 ms when AppData has no value.
        initialDelay = appData.getInteger(ConfigParam.A_CONNECTION_RETRY_INITIAL_DELAY, 30000);
        maxDelay = appData.getInteger(ConfigParam.A_CONNECTION_RETRY_MAX_DELAY, 300000);
        restoreQueue();
    }

    /**
     * Clears any pending run first, so at most one queueProcessor run stays scheduled.
     */
    private void scheduleProcessing(long delay) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(queueProcessor, delay);
    }

    /**
     * Only requests with a timeout set are reported, and listeners whose referents were
     * garbage-collected are pruned during the loop.
     */
    private void notifyError(DashboardRequest request, HttpException e) {
        if (request.hasTimeout()) {
            synchronized(listeners) {
                Iterator<WeakReference<RequestQueueListener>> iter = listeners.iterator();
                while (iter.hasNext()) {
                    RequestQueueListener listener = iter.next().get();
                    if (listener != null) {
                        listener.onError(this, request.getTimeout(), e);
                    }
                    else {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Uses the same timeout filter and listener pruning as notifyError.
     */
    private void notifySuccess(DashboardRequest request, String result) {
        if (request.hasTimeout()) {
            synchronized(listeners) {
                Iterator<WeakReference<RequestQueueListener>> iter = listeners.iterator();
                while (iter.hasNext()) {
                    RequestQueueListener listener = iter.next().get();
                    if (listener != null) {
                        listener.onSuccess(this, request.getTimeout(), result);
                    }
                    else {
                        iter.remove();
                    }
                }
            }
        }
    }
    
    private void processNow() {
        scheduleProcessing(0);
    }

    /**
     * Rewrites the whole remaining queue under a key equal to the queue name.
     */
    private void persistQueue() {
        List<DashboardRequest> toPersist = new ArrayList<DashboardRequest>(pending.size());
        for (DashboardRequest request : pending) {
            toPersist.add(request);
        }
        preferences.edit().putString(name, gson.toJson(toPersist)).commit();
    }

    /**
     * Runs from the constructor; restored requests have no timeout, so they notify no listeners.
     */
    private void restoreQueue() {
        String json = preferences.getString(name, null);
        if (json != null) {
            Type type = new TypeToken<ArrayList<DashboardRequest>>(){}.getType();
            List<DashboardRequest> requests = gson.fromJson(json, type);
            pending.addAll(requests);
        }
        if (!pending.isEmpty()) {
            processNow();
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Resets the backoff, so enqueuing triggers an immediate attempt on the head even while a
     * delayed retry is waiting.
     */
    public void enqueue(DashboardRequest request) {
        retryDelay = 0;
        pending.add(request);
        persistQueue();
        processNow();
    }

    /**
     * The delay is stored as the request's timeout and later reported as the listener id; the
     * request is scheduled the same way as with enqueue.
     */
    public void enqueueDelayed(DashboardRequest request, long delay) {
        request.setTimeout(delay);
        enqueue(request);
    }

    /**
     * Listeners are held weakly, so the caller must keep a strong reference to go on receiving
     * callbacks.
     */
    public void addListener(RequestQueueListener listener) {
        synchronized(listeners) {
            listeners.add(new WeakReference<RequestQueueListener>(listener));
        }
    }
    
    /**
     * Drops all requests, cancels any scheduled run and clears every key in this queue's
     * preferences file.
     */
    public void clearQueue() {
        pending = new ConcurrentLinkedQueue<DashboardRequest>();
        handler.removeCallbacksAndMessages(null);
        preferences.edit().clear().commit();
    }
}

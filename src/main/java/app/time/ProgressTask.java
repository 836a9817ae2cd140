package app.time;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

/**
 * Progress task is a facility for long duration tasks that have to be in background (non blocking the UI Thread)
 * with a progress dialog in between.
 * These methods will be called (on the UI Thread):
 *  - {@link android.os.AsyncTask#onPreExecute()} shows the progress dialog.
 *  - {@link android.os.AsyncTask#onPostExecute(Object)} dismisses the progress dialog.
 *  - {@link android.os.AsyncTask#onCancelled()} dismisses the progress dialog.
 * background work can be done with
 *  - {@link android.os.AsyncTask#doInBackground(Object[])}
 */
public abstract class ProgressTask<T, K, E> extends AsyncTask<T, K, E> {
    private static final String TAG = ProgressTask.class.getSimpleName();
    private ProgressDialog dialog;
    private Context context;
    private String message;
    private String title;
    /**
     * Counted by retry() and never reset, so one instance allows a single retry in total.
     */
    private int attempts = 0;

    private static final long RETRY_DELAY_MILLIS = 5000; // 5 seconds
    private static final long ATTEMPTS = 2;

    public ProgressTask(Context context, String title, String message) {
        this.context = context;
        this.message = message;
        this.title = title;
        this.attempts = 0;
    }

    /**
     * Executes the task with the given parameters.
     * @param parameters
     */
    @SuppressWarnings("unchecked")
    public void executeParallel(T... parameters) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameters);
    }

    public int getAttempts() {
        return this.attempts;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    protected void onCancelled() {
        if (dialog != null) {
            DialogUtils.dismissProgressDialog(dialog);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(E param) {
        if (dialog != null) {
            DialogUtils.dismissProgressDialog(dialog);
        }
        super.onPostExecute(param);
    }

    @Override
    protected void onPreExecute() {
        // The dialog appears only when both title and message are non-null. A BadTokenException
        // leaves dialog null, so the dismiss calls skip it.
        if (this.title != null && this.message != null) {
            try {
                dialog = DialogUtils.showProgressDialog(context, this.title, this.message);
            } catch (WindowManager.BadTokenException ex) {
                Log.w(TAG, "BadTokenException: The activity was probably closed asynchronously." +
                        " Title: " + this.title + " Message: " + this.message);
            }
        }
        super.onPreExecute();
    }

    /**
     * Blocks the calling thread for 5 s, so it belongs in background work. Returns true after the
     * first call (1 < 2) and false from the second call on. An interrupt cuts the wait short and
     * is not re-raised.
     */
    protected boolean retry() {
        this.attempts++;
        try {
            Thread.sleep(RETRY_DELAY_MILLIS);
        } catch (InterruptedException ex) {
            Log.i("ProgressAsyncTask", "Interrupted while waiting to retry AsyncTask backgound work.");
        }
        return this.attempts < ATTEMPTS;
    }
}

/*
 * Keeps the offset between SNTP network time and the local wall clock, measured on a dedicated
 * background thread. A lazily created singleton owns a HandlerThread whose handler processes sync
 * request messages. requestSync clears the offset and queues one request. The handler then either
 * stores the new offset or re-queues the request after a configured delay when the query fails.
 * Callers read the result through getOffset, which is null until a sync succeeds.
 */
package app.time;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;

import app.data.AppData;
import app.enums.ConfigParam;
import app.net.SntpClient;

public class NtpClock {

	private Context context;
	private Handler handler;
	private static NtpClock instance;
	/**
	 * Milliseconds to add to the local clock to get NTP time; volatile because the handler thread
	 * writes it while other threads read it.
	 */
	private volatile Long offset;

	private NtpClock(Context context) {
		this.context = context;
		HandlerThread clockThread = new HandlerThread("TIME_ADJUSTER");
		clockThread.start();

		this.handler = new AdjustHandler(clockThread.getLooper());
	}

	public static synchronized NtpClock getInstance(Context context) {
		if (instance == null) {
			NtpClock.init(context);
		}
		return instance;
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new NtpClock(context);
		}
	}

	public synchronized void requestSync() {
		// A request waiting in the queue, including a delayed retry, counts as pending, so
		// repeated calls do not stack messages.
		if (!isSyncPending()) {
			offset = null;
			handler.sendMessage(handler.obtainMessage(1));
		}
	}

	public Long getOffset() {
		return offset;
	}

	public boolean isSyncPending() {
		return handler.hasMessages(1);
	}

	public boolean hasOffset() {
		return offset != null;
	}

	private class AdjustHandler extends Handler {

		public AdjustHandler(Looper looper) {
			super(looper);
		}

		private boolean isNetworkAvailable() {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnectedOrConnecting();
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}

			// Without a network the request is dropped rather than retried, so the offset stays
			// null until requestSync is called again.
			if (!isNetworkAvailable()) {
				return;
			}

			AppData data = AppData.getInstance(context);
			SntpClient client = new SntpClient();

			String ntpServer = data.getString(ConfigParam.G_NTP_SERVER, "pool.ntp.org");
			int ntpTimeout = data.getInteger(ConfigParam.G_NTP_TIMEOUT, 60000);
			boolean serverDateRetrieved = client.requestTime(ntpServer, ntpTimeout);
			Log.d("TimeAdjuster", "Requesting NTP time: " + ntpServer + " - timeout: " + ntpTimeout);

			if (serverDateRetrieved) {
				// Difference between the NTP time and the local clock
				long validServerTime = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
				Date currentDate = new Date();
				offset = validServerTime - currentDate.getTime();
				Log.d("TimeAdjuster", "NTP time diff: " + String.valueOf(offset));
			} else {
				Message newMsg = obtainMessage(1);
				newMsg.copyFrom(msg);

				Log.w("TimeAdjuster", "Error retrieving date from NTP: " + ntpServer + " - timeout: " + ntpTimeout);
				int retryDelay = data.getInteger(ConfigParam.G_NTP_RETRY_DELAY, 30 * 1000);
				sendMessageDelayed(newMsg, retryDelay);
			}
		}
	}

}

package app.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.client.DashboardClient;
import app.client.DashboardRequest;
import app.client.HttpException;

import com.loopj.android.http.RequestParams;

import java.io.IOException;

/**
 * Class for handling the device registration service.
 */
public class RegistrationClient {
    /**
     * One worker thread and handler shared by all calls. Both are null until the first enqueue and
     * again after a successful registration.
     */
    private static HandlerThread thread;
    private static RegistrationHandler handler;

    /**
     * Stops the registration thread.
     */
    public static void stopThread() {
        if (thread != null) {
            // quit() drops any pending retry; a later enqueue then starts a fresh thread.
            thread.getLooper().quit();
            thread = null;
            handler = null;
        }
    }

    /**
     * Queues a registration request, retried until the server answers "success".
     *
     * @param registrationId the push registration id.
     * @param errorId the error value passed along with the request data.
     * @param platformKey the platform key sent with the registration.
     * @param context the application context.
     */
    public static void enqueueRegistration(String registrationId, String errorId, String platformKey,
                                           Context context) {

        if (thread == null) {
            thread = new HandlerThread("REGISTRATION_THREAD");
            thread.start();
            // The context given on first use is kept for the thread's lifetime. Contexts passed
            // while it runs are ignored.
            handler = new RegistrationHandler(thread.getLooper(), context);
        }

        // Dropping a pending request or retry means only the newest registration data is sent.
        handler.removeMessages(1);

        Message message = handler.obtainMessage(1);

        Bundle data = new Bundle();
        data.putString("registrationId", registrationId);
        data.putString("error", errorId);
        data.putString("platform_key", platformKey);
        message.setData(data);

        handler.sendMessage(message);
    }

    /**
     * Executes the registration request synchronously.
     *
     * @param registrationId the push registration id
     * @param error the error value (not sent)
     * @param platform_key the platform key
     * @param context the application context
     * @return the server response, or null on failure
     */
    public String register(final String registrationId, final String error,
                                         final String platform_key, final Context context) {
            Log.i("RegistrationClient", "Executing registration.");

            String ret = null;
            // The error argument is not included in the request.
            RequestParams req = new RequestParams("registration", registrationId);
            req.add("platform", platform_key);

            String path = "/push/register";

            DashboardRequest request = new DashboardRequest(HttpMethod.GET, path, req);

            try {
                ret = DashboardClient.getInstance(context).executeSync(request);
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
    }

    public Integer unregister(final String registrationId, final String error,
                        final String platform_key, final Context context) {

        // 501 is returned when the request fails or the response is not a number.
        Integer number = 501;

        RequestParams req = new RequestParams("platform", platform_key);
        String path = "/push/unregister";

        DashboardRequest request = new DashboardRequest(HttpMethod.GET, path, req);

        String ret = null;

        try {
            ret = DashboardClient.getInstance(context).executeSync(request);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("RegistrationClient", "Executing unregistration. "  + request.getUrl());

        try {
            number = Integer.valueOf(ret);
        } catch (Exception e) {
            // not a number: keep 501
        }

        return number;
    }

    private static final class RegistrationHandler extends Handler {

        private Context context;

        public RegistrationHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            RegistrationClient client = new RegistrationClient();

            String result = client.register(
                    msg.getData().getString("registrationId"),
                    msg.getData().getString("error"),
                    msg.getData().getString("platform_key"),
                    context);

            if (!"success".equals(result)) {
                Message msgCopy = obtainMessage(1);
                // A handled message is recycled after dispatch, so a fresh message carries a copy
                // of its data.
                msgCopy.copyFrom(msg);

                // Retries every 30 000 ms until the server answers exactly "success". A null
                // response from a failed request also retries.
                sendMessageDelayed(msgCopy, 30 * 1000);
            } else {
                // This runs on the worker thread itself; the quit takes effect once this message
                // returns.
                stopThread();
            }
        }
    }
}

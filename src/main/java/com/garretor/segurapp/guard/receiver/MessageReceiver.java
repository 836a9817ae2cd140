/*
 * Receives Firebase Cloud Messaging messages and turns their payload data entry into actions.
 * Panic payloads are handled whether or not a session is active, by starting the panic service and
 * broadcasting UPDATE_PANIC_MSG. The other recognised payloads act only while AppData reports an
 * authenticated user, and each starts a foreground service that gets the message data as intent
 * extras. Nothing is processed unless READ_PHONE_STATE is granted. A refreshed token is always
 * saved locally, and it is registered only when a user is authenticated.
 */
package com.garretor.segurapp.guard.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garretor.segurapp.guard.service.AssignRoundService;
import com.garretor.segurapp.guard.service.HandleNewEventCommentService;
import com.garretor.segurapp.guard.service.NewCommentService;
import com.garretor.segurapp.guard.service.NewEventService;
import com.garretor.segurapp.guard.service.NewTaskMessageService;
import com.garretor.segurapp.guard.service.PanicActiveService;
import com.garretor.segurapp.guard.service.RouteRefreshService;
import com.garretor.segurapp.guard.service.UnassignRoundService;
import com.garretor.segurapp.guard.service.UpdateConfigurationService;

import app.data.AppData;
import app.net.RegistrationClient;

import java.util.Map;

public class MessageReceiver extends FirebaseMessagingService {

    private static final String TAG = MessageReceiver.class.getSimpleName();

    /**
     * Starts the service with no extras.
     */
    private void startServiceFor(Context context, Class serviceClass) {
        startServiceWithData(null, context, serviceClass);
    }

    private void handlePayload(Context context, Map<String, String> data) {

        // A message with no payload entry, or with a null one, is ignored.
        if (!data.containsKey("payload") || data.get("payload") == null)
            return;

        String payload = data.get("payload");

        AppData appData = AppData.getInstance(context);

        Boolean sessionActive = isSessionActive(appData);

        // Logged to Crashlytics as breadcrumbs that accompany later crash reports.
        FirebaseCrashlytics.getInstance().log("Active Session: " + sessionActive);
        FirebaseCrashlytics.getInstance().log("Payload: " + payload);

        // new_panic starts the panic service and also broadcasts the update, while end_panic and
        // update_panic only broadcast.
        if ("new_panic".equals(payload)) {
            ContextCompat.startForegroundService(this, new Intent(context, PanicActiveService.class));
            context.sendBroadcast(new Intent("com.garretor.segurapp.guard.service.UPDATE_PANIC_MSG"));
        } else if ("end_panic".equals(payload) || "update_panic".equals(payload)) {
            context.sendBroadcast(new Intent("com.garretor.segurapp.guard.service.UPDATE_PANIC_MSG"));
        } else if ("central_active".equals(payload)) {
            // Recognised, but only a debug log is written.
            Log.d(TAG, "Central activated deprecated.");
        } else if (sessionActive) {
            if ("route_changed".equals(payload)) {
                startServiceFor(context, RouteRefreshService.class);
            } else {

                Class serviceClass;

                // Order matters because matching is by prefix. new_task_comment also starts with
                // new_task, so it must be tested first, and the same holds for new_event_comment
                // and new_event. For example, new_event_comment_7 goes to
                // HandleNewEventCommentService and new_event_7 goes to NewEventService. The round
                // and configuration payloads must match exactly, and unknown payloads return
                // without starting anything.
                if (payload.startsWith("new_task_comment"))
                    serviceClass = NewCommentService.class;
                else if (payload.startsWith("new_task"))
                    serviceClass = NewTaskMessageService.class;
                else if (payload.startsWith("new_event_comment"))
                    serviceClass = HandleNewEventCommentService.class;
                else if (payload.startsWith("new_event"))
                    serviceClass = NewEventService.class;
                else if (payload.equals("round_assigned"))
                    serviceClass = AssignRoundService.class;
                else if (payload.equals("round_deassigned"))
                    serviceClass = UnassignRoundService.class;
                else if (payload.equals("update_configuration"))
                    serviceClass = UpdateConfigurationService.class;
                else
                    return;

                // The whole data map, including the payload entry, is passed on as extras.
                startServiceWithData(data, context, serviceClass);
            }
        }
    }

    // Copies the message data into the intent extras
    private void copyExtras(Intent i, Map<String, String> data) {
        // Null data, as passed by startServiceFor, leaves the intent without extras.
        if (data != null) {
            for (Map.Entry<String, String> e : data.entrySet())
                i.putExtra(e.getKey(), e.getValue());
        }
    }

    private void startServiceWithData(Map<String, String> data, Context context, Class serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        copyExtras(intent, data);
        // Started as a foreground service, so each target service must call startForeground
        // promptly after it starts.
        ContextCompat.startForegroundService(this, intent);
    }

    private boolean isSessionActive(AppData appData) {
        return appData.isAuthenticated();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");

        // Data is handled only when it is non-empty and the permission is granted. The
        // notification part is only logged.
        if ((remoteMessage.getData().size() > 0) && (permissionCheck == PackageManager.PERMISSION_GRANTED)) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            handlePayload(getApplicationContext(), remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is always saved locally before any registration check.
        SharedPreferences.Editor editor = getSharedPreferences("segurapp_shared_file", MODE_PRIVATE).edit();
        editor.putString("635727938", token);
        editor.apply();

        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");

        // AppData.isInitialized is checked before getInstance, so a token that arrives before
        // AppData has been initialised is only stored and not registered.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED && AppData.isInitialized() && AppData.getInstance(this).isAuthenticated()) {
            RegistrationClient.enqueueRegistration(token, null, "FIREBASE_CM",  this.getApplicationContext());
        }
    }
}

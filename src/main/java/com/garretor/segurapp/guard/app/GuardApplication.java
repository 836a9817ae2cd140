/*
 * Application class that keeps a static reference to itself and wires up the app's shared
 * services. onCreate only stores that reference. initServices then configures AppData, the helper
 * singletons, the event hub listener, a logout receiver, the shared update manager, the dashboard
 * client and the transfer service, and finally opens GuardActivity. getDataManager builds the
 * update manager on first use and returns the same instance afterwards.
 */
package com.garretor.segurapp.guard.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.multidex.MultiDexApplication;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.garretor.segurapp.guard.activity.GuardActivity;
import com.garretor.segurapp.guard.util.CacheUtils;
import com.garretor.segurapp.guard.util.LastLocationHolder;
import com.garretor.segurapp.guard.util.LastLoginHolder;
import com.garretor.segurapp.guard.util.RouteManager;

import app.client.DashboardClient;
import app.data.AppData;
import app.location.update.LocationReceiver;
import app.location.update.UpdateManager;
import app.net.DefaultEventListener;
import app.net.EventHub;
import app.time.NtpClock;
import app.enums.AppType;
import app.enums.ConfigParam;
import app.location.sync.LastUpdateProvider;
import app.location.sync.PositionSyncer;
import app.location.sync.UpdateIntervalProvider;

public class GuardApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null before that runs.
     */
    private static GuardApplication instance;
    private static final String appId =  AppType.GUARD.getAppId();
    /**
     * Set by the logout broadcast and by setForcedLogout, and read through isForcedLogout.
     */
    private boolean forcedLogout;

    public static final GuardApplication getInstance() {
        return GuardApplication.instance;
    }

    public static UpdateManager getDataManager() {

        GuardApplication application = GuardApplication.getInstance();

        // The update manager is built lazily on first use and shared after that, whichever part
        // starts the process, together with the LocationReceiver that writes into its position
        // store and the clock sync that its sends wait for.
        if (!UpdateManager.isInitialized()) {
            UpdateManager.init(new PositionSyncer(application), new UpdateIntervalProvider(application), new LastUpdateProvider(application), application);
            application.registerReceiver(new LocationReceiver(UpdateManager.getInstance().getPositionStore()), new IntentFilter("com.garretor.segurapp.guard.service.LocationUpdateService.LOCATION_BROADCAST"));
            NtpClock.getInstance(application).requestSync();
        }

        return UpdateManager.getInstance();
    }

    public void initServices() {

        // AppData must be initialised with the app id before getInstance is called below and
        // before the helpers that follow use it.
        AppData.initialize(appId, this);

        AppData appData = AppData.getInstance(this);
        appData.setValue(ConfigParam.A_APP_ID, appId);
        appData.setValue(ConfigParam.A_APP_PUSH_ID, appId);
        appData.setValue(ConfigParam.A_PUSH_SENDER, "YOUR_PUSH_SENDER_ID");
        // The server URL can be overridden by the segurapp.server.url system property; otherwise
        // the default given here is stored.
        appData.setValue(ConfigParam.A_SERVER_URL, System.getProperty("segurapp.server.url", "https://dashboard.example"));

        CacheUtils.init(this);
        RouteManager.get(this);
        LastLoginHolder.init(this);
        LastLocationHolder.init(this);

        EventHub.getInstance().setListener(new DefaultEventListener(this));

        IntentFilter filter = new IntentFilter(AppData.getLogoutAction(this));

        // On the logout action, the receiver records whether the logout was forced, with false
        // when the extra is absent, and then clears the stored authentication.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GuardApplication.this.forcedLogout = intent.getBooleanExtra("com.garretor.segurapp.FORCED_LOGOUT", false);
                AppData.getInstance(context).resetAuth();
            }
        }, filter);

        // Builds the data manager with its LocationReceiver and requests the clock sync.
        getDataManager();

        DashboardClient.init(GuardApplication.getInstance());

        Intent i = new Intent(getApplicationContext(), TransferService.class);
        // Starts the AWS S3 TransferService that the transfer utility uses for its transfers.
        startService(i);


        Intent intent = new Intent(GuardApplication.this, GuardActivity.class);
        // NEW_TASK is needed because the activity is started from the application context and not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void setForcedLogout(boolean forcedLogout) {
        this.forcedLogout = forcedLogout;
    }

    public boolean isForcedLogout() {
        return forcedLogout;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before anything calls getInstance, which SessionManager and getDataManager
        // both rely on.
        GuardApplication.instance = this;

    }
}

package com.garretor.segurapp.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.garretor.segurapp.guard.activity.GuardActivity;
import com.garretor.segurapp.guard.activity.LoginActivity;
import com.garretor.segurapp.guard.activity.MenuAdminActivity;
import com.garretor.segurapp.guard.activity.PermissionsActivity;
import com.garretor.segurapp.guard.receiver.MessageReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import app.data.AppData;
import app.net.RegistrationClient;
import com.garretor.segurapp.guard.app.GuardApplication;
import standin.DashboardServer;
import standin.DashboardState;
import standin.SntpServer;

/**
 * Runs the app as its users do, against the dashboard and SNTP stand-ins: the launcher, the screens
 * it opens, and the server state behind them. Each test class runs in a JVM of its own (pom.xml), and
 * the app's singletons are forgotten around each test, so every test starts the app afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final String GUARD = "ana.guard@example.com";
    public static final String GUARD_PASSWORD = "ana-2024";
    public static final String ADMIN = "carla.admin@example.com";
    public static final String ADMIN_PASSWORD = "carla-2024";
    public static final String DEVICE_CODE = "482913";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    protected Application app;
    protected DashboardServer server;
    protected SntpServer sntp;

    @Before
    public void startStandIns() throws Exception {
        if (Boolean.getBoolean("test.log")) {
            ShadowLog.stream = System.out;
        }
        // work of the last test that ended after it may have made singletons again, for its own context
        forgetSingletons();
        server = DashboardServer.start(0);
        sntp = SntpServer.start(123);
        System.setProperty("segurapp.server.url", server.url());
        System.setProperty("segurapp.storage.dir", storage.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        Executor direct = Runnable::run;
        Configuration config = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void stopStandIns() throws Exception {
        server.stop();
        sntp.stop();
        forgetSingletons();
    }

    /** Plays a process started anew: what this one registered, scheduled and kept in memory is gone. */
    protected void newProcess() throws Exception {
        GuardApplication.getDataManager().stop();
        for (ShadowApplication.Wrapper registered : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            try {
                app.getPackageManager().getReceiverInfo(new ComponentName(app, registered.broadcastReceiver.getClass()), 0);
            } catch (PackageManager.NameNotFoundException notInManifest) {
                app.unregisterReceiver(registered.broadcastReceiver);
            }
        }
        forgetSingletons();
    }

    /** Classes that keep the app's singletons in static fields. */
    private static final String[] SINGLETON_HOLDERS = {"app.net.EventHub", "app.net.RegistrationClient",
            "app.location.update.UpdateManager", "app.data.AppData", "app.client.DashboardClient", "app.time.ImageCache",
            "app.time.NtpClock", "api.GpsApi", "api.GuardApi", "api.LoginApi", "api.DeviceApi", "api.TagRepository",
            "alarm.MovementAlarm", "alarm.GpsAlarm", "alarm.CheckPointAlarm", "alarm.SpeedAlarm", "alarm.BatteryAlarm",
            "alarm.AlertManager", "com.garretor.segurapp.guard.util.LastLoginHolder",
            "com.garretor.segurapp.guard.util.LastBatteryStateHolder", "com.garretor.segurapp.guard.util.AlertUtils",
            "com.garretor.segurapp.guard.util.NotificationCreator", "com.garretor.segurapp.guard.util.CacheUtils",
            "com.garretor.segurapp.guard.util.EventManager", "com.garretor.segurapp.guard.util.TaskManager",
            "com.garretor.segurapp.guard.util.RoundManager", "com.garretor.segurapp.guard.util.LastLocationHolder",
            "com.garretor.segurapp.guard.util.RouteManager", "com.garretor.segurapp.guard.app.SessionManager"};

    /**
     * Lets the next test in this class start the app afresh, as a new process would: the managers' own
     * stop or reset ends their periodic work (none of it then calls the next test's server without a
     * session), and the singletons are dropped.
     */
    private void forgetSingletons() throws Exception {
        RegistrationClient.stopThread();
        for (String name : SINGLETON_HOLDERS) {
            Class<?> holder = Class.forName(name, false, getClass().getClassLoader());
            for (Field field : holder.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && (!field.getType().isPrimitive() || field.getType() == boolean.class)) {
                    field.setAccessible(true);
                    Object singleton = field.get(null);
                    for (Method stop : holder.getMethods()) {
                        if (singleton != null && field.getType() == holder && stop.getParameterCount() == 0
                                && (stop.getName().equals("stop") || stop.getName().equals("reset"))) {
                            try {
                                stop.invoke(singleton);
                            } catch (InvocationTargetException e) {
                                Log.w("AppTestCase", "stopping " + name, e.getCause());
                            }
                        }
                    }
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    protected DashboardState dashboard() {
        return server.state();
    }

    /**
     * Lets the app run until the condition holds: background threads do real work while the main looper
     * runs and the device's clock (Robolectric's) moves on, so delayed and periodic work comes due too.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the given activity (or the application) started next, created and resumed. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] intent = new Intent[1];
        waitFor(expected.getSimpleName() + " to start", () -> {
            intent[0] = from == null ? shadowOf(app).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
            // the system's own screens (the permission dialog) name no component of the app
            return intent[0] != null && intent[0].getComponent() != null;
        });
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** Starts the app from its launcher, granting the permissions it asks for, up to GuardActivity's choice. */
    protected <T extends Activity> T startApp(Class<T> firstScreen) {
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        for (int request = 0; request < 10 && !permissions.isFinishing(); request++) {
            grantRequested(permissions);
        }
        GuardActivity router = next(null, GuardActivity.class);
        return next(router, firstScreen);
    }

    /** The user grants what the screen asked for last; returns what that was. */
    protected String[] grantRequested(PermissionsActivity permissions) {
        String[] requested = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        permissions.onRequestPermissionsResult(1, requested, new int[requested.length]);
        return requested;
    }

    /** Delivers a push as Firebase does: the messaging service is created and handed a message with this data. */
    protected void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The message of the dialog on screen, or null. */
    protected String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Does the system's part of startService: runs the next start of this service the app asked for, with its intent. */
    protected <S extends Service> S startedService(Class<S> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(service.getSimpleName() + " was not started", intent);
        S started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The GPS device gives the fix (the shadow passes on one per the interval and distance the app asked for). */
    protected void gps(Location location) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        waitFor("the fix", () -> true);
    }

    /** Lets the device's clock run on by this much, and the app's threads do what came due. */
    protected void clock(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        waitFor("a moment", () -> true);
    }

    /** Lets the app's clock run, 5 s at a time, until the condition holds. */
    protected void passTime(String what, BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            clock(Duration.ofSeconds(5));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        waitFor(what, condition);
    }

    /** Does the host's part of bindService for this service: creates it and hands its binder to the binding screen. */
    protected <S extends Service> S serveBindings(Class<S> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        S service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Registers this device on the dashboard, as its operator does with the device's code. */
    protected void registerDevice() {
        AppData.initialize("segurapp-guard", app);
        dashboard().bindDevice(DEVICE_CODE, AppData.getInstance(app).getDeviceUuid());
    }

    /** Types the credentials on the login screen and presses the login button. */
    protected void typeLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.textLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.textLoginPassword)).setText(password);
        login.loginClick(null);
    }

    /** From the launcher through the login screen to the guard's first screen after login. */
    protected <T extends Activity> T logIn(String email, String password, Class<T> home) {
        registerDevice();
        LoginActivity login = startApp(LoginActivity.class);
        typeLogin(login, email, password);
        if (home == MenuAdminActivity.class) {
            return next(login, home);
        }
        return next(next(login, GuardActivity.class), home);
    }
}

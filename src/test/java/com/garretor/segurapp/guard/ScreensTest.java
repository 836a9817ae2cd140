/*
 * Opens every activity the manifest declares, after a login, giving each the same extras, and
 * checks that each one is set up with a window.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.service.PanicActiveService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestCase {

    /** Every screen of the manifest opens for a logged-in guard, its layout and resources found. */
    @Test
    public void everyScreenOpens() throws Exception {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        // PanicActiveService is made available for binding before any screen starts.
        serveBindings(PanicActiveService.class);
        ActivityInfo[] screens = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            // One intent fits every screen: event 401, task 301 and the path of a new empty file
            // as the image; screens ignore extras they do not read.
            Intent intent = new Intent().setClassName(app, screen.name)
                    .putExtra("event", 401L)
                    .putExtra("task", 301L)
                    .putExtra("image_path", storage.newFile().getPath());
            // setup runs the create, start and resume steps, so a missing layout or resource
            // throws here.
            Activity activity = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent)
                    .setup().get();
            assertNotNull(screen.name, activity.getWindow().getDecorView());
        }
    }
}

/*
 * Runs the event screens of the guard app against the dashboard server and a storage directory, in
 * which uploaded photos live under BUCKET. The tests read an event with a stored photo, add and
 * receive comments (push, service, notification, broadcast to the open screens), report an event
 * with a camera photo that is uploaded, check the report form's refusals, and send a report queued
 * while the server is down. Several tests stop the server and start a new one on the same port
 * with the same dashboard data, replacing the field server. Helpers open the event list, flatten
 * list rows to text, find notifications by title and write generated photos.
 */
package com.garretor.segurapp.guard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garretor.segurapp.guard.activity.EventActivity;
import com.garretor.segurapp.guard.activity.EventCommentsActivity;
import com.garretor.segurapp.guard.activity.EventCreateActivity;
import com.garretor.segurapp.guard.activity.EventListActivity;
import com.garretor.segurapp.guard.activity.GuardActivity;
import com.garretor.segurapp.guard.activity.ImageActivity;
import com.garretor.segurapp.guard.activity.LoginActivity;
import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.activity.TaskActivity;
import com.garretor.segurapp.guard.service.HandleNewEventCommentService;
import com.garretor.segurapp.guard.service.NewEventService;
import com.garretor.segurapp.guard.service.UploadImagesService;
import com.garretor.segurapp.guard.util.BusHolder;
import com.garretor.segurapp.guard.util.EventManager;
import com.garretor.segurapp.guard.util.TaskManager;
import com.lansavik.dashboard.dto.event.EventBean;
import com.google.gson.JsonObject;

import app.client.ResponseCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.DashboardServer;

/** Reading events, commenting on them, reporting one with photos. */
public class EventsTest extends AppTestCase {

    /**
     * Folder under the storage root: the dashboard's photos are read from it and the app's uploads
     * are looked for in it.
     */
    private static final String BUCKET = "lansavik-event-uploads";

    @Test
    public void guardReadsEventWithItsPhoto() throws Exception {
        // the dashboard attached a photo to event 401: its bytes are in storage, its name in the event
        File stored = new File(storage.getRoot(), BUCKET + "/gate-401.png");
        // The bytes in storage; the event only carries the file name added below.
        writePhoto(stored, Bitmap.CompressFormat.PNG);
        dashboard().addEventFile(401, "gate-401.png");
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);

        EventListActivity list = openEventList(home);
        ListView rows = list.findViewById(R.id.eventList);
        // One event: description and state.
        assertEquals(List.of("The left window of the gate house is broken.|Open"), shown(rows));
        TextView state = rows.getAdapter().getView(0, null, rows).findViewById(R.id.state);
        // An open event's state is drawn in this red.
        assertEquals(Color.parseColor("#E53935"), state.getCurrentTextColor());

        rows.performItemClick(null, 0, 0);
        EventActivity event = next(list, EventActivity.class);
        assertEquals("The left window of the gate house is broken.",
                ((TextView) event.findViewById(R.id.eventDescription)).getText().toString().trim());
        // The label carries the comment count, here 1.
        assertEquals(event.getString(R.string.lblViewTaskComment, "1"),
                ((TextView) event.findViewById(R.id.viewCommentsText)).getText().toString());
        GridView photos = event.findViewById(R.id.idEventImageGrid);
        waitFor("the photo from storage", () -> photos.getAdapter().getCount() == 1);
        // The grid holds the local path of the downloaded copy, which must match the stored bytes
        // exactly.
        File local = new File((String) photos.getAdapter().getItem(0));
        assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(local.toPath()));

        photos.performItemClick(null, 0, 0);
        ImageActivity image = next(event, ImageActivity.class);
        ImageView view = image.findViewById(R.id.imageEventSelected);
        // The full-size screen loads the same photo.
        waitFor("the photo on screen", () -> view.getDrawable() != null);
    }

    @Test
    public void guardCommentsOnEventAndHearsOfNewComments() {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        EventListActivity list = openEventList(home);
        ((ListView) list.findViewById(R.id.eventList)).performItemClick(null, 0, 0);
        EventActivity event = next(list, EventActivity.class);
        event.findViewById(R.id.viewCommentsText).performClick();
        EventCommentsActivity screen = next(event, EventCommentsActivity.class);
        ListView comments = screen.findViewById(R.id.comments);
        waitFor("the comments", () -> comments.getAdapter() != null);
        assertEquals(List.of("A glazier comes tomorrow.|Carla Ruiz"), shown(comments));

        // Opens the add-comment dialog; the view argument is not needed.
        screen.handleAddComment(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.event_comment_input)).setText("Glass taped over for tonight");
        // The negative button is the one that submits the comment here.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new comment heads the list at once, with the guard's login as author.
        assertEquals("Glass taped over for tonight|" + GUARD, shown(comments).get(0));
        long guardId = dashboard().userId(GUARD);
        // The seeded comment plus the new one; index 0 is the newest.
        waitFor("the comment on the server", () -> dashboard().eventComments(401).size() == 2);
        JsonObject sent = dashboard().eventComments(401).get(0);
        assertEquals("Glass taped over for tonight", sent.get("comment").getAsString());
        assertEquals(guardId, sent.getAsJsonObject("createdByGuard").get("id").getAsLong());

        // a dashboard user answers; the push fetches the event, tells the guard and shows it on the open screen
        JsonObject answer = dashboard().addEventComment(401, "Carla", "Ruiz", "Glazier booked for nine");
        // Push data as key/value pairs naming the event and the new comment.
        push("payload", "new_event_comment", "eventId", "401", "commentId", answer.get("id").getAsString());
        startedService(HandleNewEventCommentService.class);
        waitFor("the comment notification", () -> notification(R.string.msgNewComent) != null);
        assertEquals("Glazier booked for nine", notification(R.string.msgNewComent).extras.getString(Notification.EXTRA_TEXT));
        // the host's part: a device hands the receiver the screen that registered it, Robolectric the sender's context
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream().filter(i -> "event.comments.NEW".equals(i.getAction())).findFirst().get();
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(broadcast).get(0);
        // Given the comments screen as context, the receiver adds the answer to that list.
        receiver.onReceive(screen, broadcast);
        waitFor("the comment on the open screen", () -> "Glazier booked for nine|Carla Ruiz".equals(shown(comments).get(0)));
        receiver.onReceive(event, broadcast);
        TextView count = event.findViewById(R.id.viewCommentsText);
        // Seeded, the guard's and the answer: three comments.
        waitFor("the count on the open event screen", () -> event.getString(R.string.lblViewTaskComment, "3").equals(count.getText().toString()));
    }

    @Test
    public void commentsScreenThatFailedToLoadLoadsOnANewComment() throws Exception {
        // Kept so the server can come back on the same address the app already uses.
        int port = server.port();
        logInOffline();
        // Opened straight on event 401 while the server is down, so loading fails with a dialog.
        EventCommentsActivity screen = Robolectric.buildActivity(EventCommentsActivity.class,
                EventCommentsActivity.createIntent(app, 401L)).setup().get();
        waitFor("the failed load", () -> dialogMessage() != null);
        // Same dashboard data, so the reload finds the seeded comment.
        server = DashboardServer.start(port, dashboard());
        Intent comment = new Intent("event.comments.NEW").putExtra("eventId", 401L);
        // A new-comment broadcast for this event makes the failed screen load again.
        shadowOf(app).getReceiversForIntent(comment).get(0).onReceive(screen, comment);
        ListView comments = screen.findViewById(R.id.comments);
        waitFor("the comments", () -> comments.getAdapter() != null);
        assertEquals(List.of("A glazier comes tomorrow.|Carla Ruiz"), shown(comments));
    }

    @Test
    public void guardReportsEventWithCameraPhoto() throws Exception {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        home.findViewById(R.id.btn_buttons_new_event).performClick();
        EventCreateActivity create = next(home, EventCreateActivity.class);
        Spinner categories = create.findViewById(R.id.categories);
        Spinner states = create.findViewById(R.id.states);
        // Three each; index 1 is the "Maintenance" category and index 2 the "Closed" state, as the
        // saved event shows below.
        waitFor("categories and states", () -> categories.getCount() == 3 && states.getCount() == 3);
        categories.setSelection(1);
        states.setSelection(2);
        ((EditText) create.findViewById(R.id.description)).setText("Water leak in the boiler room");

        // the camera app writes its photo where the FileProvider uri points
        create.clickTakeImage(null);
        // The camera intent, from the queue of activities started for a result.
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File pictures = create.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file the FileProvider uri names: its last path segment inside the app's pictures
        // folder.
        writePhoto(new File(pictures, output.getLastPathSegment()), Bitmap.CompressFormat.JPEG);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        GridView thumbnails = create.findViewById(R.id.idEventThumbnailsList);
        waitFor("the thumbnail", () -> thumbnails.getAdapter().getCount() == 1);
        // The thumbnail is a copy elsewhere; the original in the pictures folder is gone.
        File photo = new File((String) thumbnails.getAdapter().getItem(0));
        assertEquals("the camera's original is deleted", 0, pictures.listFiles().length);

        create.findViewById(R.id.save).performClick();
        // Saving closes the form at once; sending goes on in the background.
        assertTrue(create.isFinishing());
        startedService(UploadImagesService.class);
        // The upload keeps the local copy's file name.
        File uploaded = new File(storage.getRoot(), BUCKET + "/" + photo.getName());
        waitFor("the photo in storage", uploaded::isFile);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded.toPath()));
        waitFor("the event on the server", () -> reported("Water leak in the boiler room").size() == 1);
        JsonObject saved = reported("Water leak in the boiler room").get(0);
        assertEquals("Maintenance", saved.getAsJsonObject("category").get("name").getAsString());
        assertEquals("Closed", saved.getAsJsonObject("state").get("name").getAsString());
        // The event lists the uploaded name, tying it to the photo in storage.
        assertEquals(photo.getName(), saved.getAsJsonArray("files").get(0).getAsString());
        assertEquals(dashboard().userId(GUARD), saved.getAsJsonObject("createdByGuard").get("id").getAsLong());

        // the dashboard's new_event push brings the stored event back; the guard's own gets no notification
        push("payload", "new_event", "eventId", saved.get("id").getAsString());
        startedService(NewEventService.class);
        // Polled until the push handler has put the event into the app's event cache.
        waitFor("the event fetched", () -> known(saved.get("id").getAsLong()));
        EventListActivity list = openEventList(home);
        assertEquals("Water leak in the boiler room|Closed", shown(list.findViewById(R.id.eventList)).get(0));
        // No new-event notification for the guard's own report.
        assertNull(notification(R.string.msgNewEvent));
    }

    @Test
    public void newEventOfTheDashboardIsNotified() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        for (String text : List.of("Lamp broken at the gate", "Hole in the back fence")) {
            JsonObject event = dashboard().addEvent("Seen", text, "Incident", "Open");
            push("payload", "new_event", "eventId", event.get("id").getAsString());
            startedService(NewEventService.class);
            // The first notification with this title must carry the current text, so on the second
            // round the earlier one is no longer found ahead of it.
            waitFor("the event notification", () -> notification(R.string.msgNewEvent) != null
                    && text.equals(notification(R.string.msgNewEvent).extras.getString(Notification.EXTRA_TEXT)));
        }
        Notification shown = notification(R.string.msgNewEvent);
        // The intent inside the notification's PendingIntent opens the event screen.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        waitFor("the event on screen", () -> "Hole in the back fence".equals(
                ((TextView) screen.findViewById(R.id.eventDescription)).getText().toString().trim()));
    }

    @Test
    public void reportIsCheckedBeforeSaving() {
        MainScreenActivity home = logInOffline();
        home.findViewById(R.id.btn_buttons_new_event).performClick();
        EventCreateActivity create = next(home, EventCreateActivity.class);
        EditText description = create.findViewById(R.id.description);
        View save = create.findViewById(R.id.save);
        save.performClick();
        assertEquals(create.getString(R.string.event_no_description), dialogMessage());
        // 2001 characters are refused as too long.
        description.setText("x".repeat(2001));
        save.performClick();
        assertEquals(create.getString(R.string.event_description_too_long), dialogMessage());
        // offline since login: no category is known to choose
        description.setText("Lights out in the parking");
        save.performClick();
        assertEquals(create.getString(R.string.event_category_not_selected), dialogMessage());
        // Every refusal leaves the form open.
        assertFalse(create.isFinishing());
    }

    @Test
    public void closedReportScreenTakesNoMoreLocations() {
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        ActivityController<EventCreateActivity> create = Robolectric.buildActivity(EventCreateActivity.class).setup();
        TextView points = create.get().findViewById(R.id.idEventPoints);
        // The form is taken through pause, stop and destroy before the location arrives.
        create.pause().stop().destroy();
        points.setText("");
        BusHolder.post(new Location(LocationManager.GPS_PROVIDER));
        // Advancing the clock 1 s lets any posted work run; the text must stay empty, so the
        // destroyed form no longer handles locations.
        clock(Duration.ofSeconds(1));
        assertEquals("", points.getText().toString());
    }

    @Test
    public void taskAskingForPhotoIsNotReportedWithout() {
        // Task 301 now requires a photo to finish.
        dashboard().requireTaskPhoto(301);
        logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        waitFor("the guard's tasks", () -> TaskManager.get(app).getTask(301L) != null);
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, TaskActivity.createIntent(app, 301L)).setup().get();
        // Finishing the task starts the report form for a result; that intent is reused below.
        task.handleFinish(null);
        Intent finish = shadowOf(task).getNextStartedActivityForResult().intent;
        EventCreateActivity create = Robolectric.buildActivity(EventCreateActivity.class, finish).setup().get();
        create.findViewById(R.id.save).performClick();
        // Saving without a photo is refused.
        assertEquals(create.getString(R.string.event_image_not_selected), dialogMessage());
        assertFalse(create.isFinishing());
    }

    @Test
    public void queuedEventIsSentOnceTheServerAnswersAgain() throws Exception {
        MainScreenActivity home = logIn(GUARD, GUARD_PASSWORD, MainScreenActivity.class);
        home.findViewById(R.id.btn_buttons_new_event).performClick();
        EventCreateActivity create = next(home, EventCreateActivity.class);
        Spinner categories = create.findViewById(R.id.categories);
        waitFor("categories", () -> categories.getCount() == 3);
        ((EditText) create.findViewById(R.id.description)).setText("Gate left open");
        int port = server.port();
        // Stopped before saving, so the report must wait in the queue.
        server.stop();
        create.findViewById(R.id.save).performClick();
        // The form closes even though nothing was sent.
        assertTrue(create.isFinishing());
        // while it waits, the guard opens the event and its comments: there are none yet
        EventListActivity list = openEventList(home);
        ((ListView) list.findViewById(R.id.eventList)).performItemClick(null, 0, 0);
        EventActivity event = next(list, EventActivity.class);
        event.findViewById(R.id.viewCommentsText).performClick();
        EventCommentsActivity comments = next(event, EventCommentsActivity.class);
        // The queued event has no comments to show yet.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.noComments).getVisibility());
        startedService(UploadImagesService.class);
        Thread.sleep(1000); // the app tries while the server is away
        // Back on the same port with the same data.
        server = DashboardServer.start(port, dashboard());
        // the queue's retry delays pass
        waitFor("the queued event on the server", () -> {
            // Each poll moves the main looper 30 s ahead, past the queue's retry delays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return reported("Gate left open").size() == 1;
        });
        // A further second must not bring a second copy of the event.
        Thread.sleep(1000);
        assertEquals(1, reported("Gate left open").size());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in while the server answers, then it stops answering before the app loads its data. */
    private MainScreenActivity logInOffline() {
        // The device is registered first, so login can go through.
        registerDevice();
        LoginActivity login = startApp(LoginActivity.class);
        typeLogin(login, GUARD, GUARD_PASSWORD);
        // One-element array so the lambda can keep the intent it saw.
        Intent[] started = new Intent[1];
        // Waits for an intent with a component, i.e. the explicit start of the next screen.
        waitFor("the router", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        // Stopped after login but before the router runs, so every load after it fails.
        server.stop();
        // The router is built from the login's intent and then opens the home screen.
        Activity router = Robolectric.buildActivity(GuardActivity.class, started[0]).setup().get();
        return next(router, MainScreenActivity.class);
    }

    private EventListActivity openEventList(Activity home) {
        home.findViewById(R.id.btn_buttons_events).performClick();
        EventListActivity list = next(home, EventListActivity.class);
        ListView rows = list.findViewById(R.id.eventList);
        // The list is visible only once the events have loaded.
        waitFor("the event list", () -> rows.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Each row of a list as "first text|second text". */
    private static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row is built fresh with getView and no recycled view; an empty adapter gives an
        // empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<TextView> texts = new ArrayList<>();
            collectTexts(row, texts);
            // Texts are trimmed and joined with "|", in the order collectTexts finds them.
            rows.add(texts.stream().map(t -> t.getText().toString().trim()).collect(Collectors.joining("|")));
        }
        return rows;
    }

    private static void collectTexts(View view, List<TextView> texts) {
        // Any TextView subclass counts as text and is not searched further.
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so texts come in layout order.
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Whether the app's event cache holds this event. */
    private boolean known(long id) {
        boolean[] found = new boolean[1];
        // found is set only if the answer arrives before getEvent returns; a failure or a later
        // answer leaves it false, and the caller's waitFor calls it again.
        EventManager.get(app).getEvent(id, new ResponseCallback<EventBean>() {
            @Override
            public void onSuccess(EventBean event) {
                // A null event counts as not known.
                found[0] = event != null;
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
            }
        });
        return found[0];
    }

    private List<JsonObject> reported(String description) {
        // Events without a description are skipped.
        return dashboard().events().stream()
                .filter(e -> e.has("description") && description.equals(e.get("description").getAsString()))
                .collect(Collectors.toList());
    }

    private Notification notification(int title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // The first posted notification whose title is the given string, or null if there is
            // none.
            if (app.getString(title).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    private static Bitmap photo() {
        // A small solid-colour image, enough for the comparisons, which check bytes only.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        return bitmap;
    }

    private static void writePhoto(File file, Bitmap.CompressFormat format) throws Exception {
        // Creates missing folders such as BUCKET under the storage root.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 affects the JPEG write; PNG ignores it.
            photo().compress(format, 90, out);
        }
    }
}

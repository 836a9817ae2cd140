/*
 * Lets a guard write an event with a description, a category, a state and optional photos, then
 * saves it through EventManager and starts UploadImagesService with the photo paths. When the
 * launching intent carries a "task" extra, the fields are prefilled from the task and locked, and
 * the task id is passed back through setResult on save or cancel. Photos go from the camera app
 * into a temporary file, are shrunk on a worker thread by ImageSaveRunnable, and reach the
 * thumbnail grid as ImageLoadHandler messages on the main thread. Nearby round points arrive
 * through NearPointsHandler at startup and after every Location posted on the event bus, and
 * saveEvent checks them against the task's points.
 */
package com.garretor.segurapp.guard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.util.CollectionUtils;
import com.lansavik.dashboard.dto.event.EventBean;
import com.lansavik.dashboard.dto.event.EventCategoryBean;
import com.lansavik.dashboard.dto.event.EventStateBean;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;
import com.lansavik.dashboard.dto.task.TaskDTO;
import com.garretor.commons.dto.GuardDto;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.service.UploadImagesService;
import com.garretor.segurapp.guard.util.BusHolder;
import com.garretor.segurapp.guard.util.EventManager;
import com.garretor.segurapp.guard.util.ImageAdapter;
import com.garretor.segurapp.guard.util.LastLocationHolder;
import com.garretor.segurapp.guard.util.RoundManager;
import com.garretor.segurapp.guard.util.TaskManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.BaseActivity;
import app.client.ResponseCallback;
import app.data.AppData;
import app.time.DialogUtils;
import app.time.ImageCache;
import app.time.NtpClock;
import app.time.ProgressTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EventCreateActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to send the camera result to ImageSaveRunnable.
     */
    private static final int TAKE_IMAGE_ACTION = 100;
    /**
     * Request code for a video capture; for this code onActivityResult only shows a toast with the
     * returned URI.
     */
    private static final int TAKE_VIDEO_ACTION = 200;
    /**
     * Created in onCreate on the main thread, so messages from the worker in ImageSaveRunnable are
     * handled on the UI thread, where the grid adapter can be changed.
     */
    private ImageLoadHandler imageHandler;
    /**
     * Replaced as a whole on each NearPointsHandler update and read by saveEvent; it stays null
     * until the first update, and saveEvent treats null the same as an empty set.
     */
    private Set<RoundPointDto> nearPoints;

    /**
     * Blocks a second save while saveEvent runs; it is set back to true only when validation
     * fails, because a successful save finishes the activity.
     */
    private Boolean saveEnabled = true;

    private TextView descriptionView;
    private Spinner categorySpinner;
    private Spinner stateSpinner;
    private Button cancelButton;
    private Button saveButton;
    private TextView pointsView;
    private GridView thumbnailGrid;
    /**
     * Output URI given to the camera app; onSaveInstanceState keeps it so a camera result can
     * still be used after the activity is recreated.
     */
    private Uri imageUri;

    /**
     * Puts the task id in the "task" extra so the caller can tell which task the result is for; it
     * is called only when the screen was opened for a task.
     */
    private void setTaskResult(int resultCode, Long id) {
        Intent result = new Intent();
        result.putExtra("task", id);
        setResult(resultCode, result);
    }

    /**
     * Sets a spinner adapter over the given categories. When task is true, every row shows the
     * fixed task label instead of the category name, but the selected bean still carries the
     * task's category name, and that bean is what saveEvent stores. Each row gets its bean as the
     * view tag.
     */
    private void populateCategories(final List<EventCategoryBean> items, final boolean task) {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row if there is one, otherwise inflates the platform dialog
                // item layout, which is a single TextView, so the cast below holds.
                View view = convertView == null ?
                        getLayoutInflater().inflate(
                                android.R.layout.select_dialog_item, parent, false) :
                        convertView;
                TextView textView = (TextView) view;

                EventCategoryBean item = getItem(position);
                view.setTag(item);
                String description = task ? getString(R.string.lblEventCategoryTask) : item.getName();
                textView.setText(description);
                return view;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public EventCategoryBean getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Same steps as the dropdown row, but with the platform spinner layout for the
                // closed spinner.
                View view = convertView == null ?
                        getLayoutInflater().inflate(
                                android.R.layout.simple_spinner_item, parent, false) :
                        convertView;
                TextView textView = (TextView) view;

                EventCategoryBean item = getItem(position);
                view.setTag(item);
                String description = task ? getString(R.string.lblEventCategoryTask) : item.getName();
                textView.setText(description);
                return view;
            }
        };

        categorySpinner.setAdapter(adapter);
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with one alert: blank
     * description, description over 2000 characters, no category, no state, missing image when one
     * is required, then no allowed near point. When every check passes it fills the bean, starts
     * the upload service, saves through EventManager and returns true so the click handler can
     * finish the screen.
     */
    private boolean saveEvent(Long taskId, Boolean imageRequired, ArrayList<Long> nearPoints) {
        EventBean bean = new EventBean();

        final Boolean hasTask = taskId != null;

        String description = descriptionView.getText().toString();

        Integer errorMessage = null;

        // A description of only spaces counts as empty, but the 2000 limit counts the untrimmed
        // text, so leading and trailing spaces count toward it.
        if(description.trim().length() == 0) {
            errorMessage = R.string.event_no_description;
        } else if(description.length() > 2000) {
            errorMessage = R.string.event_description_too_long;
        } else {
            bean.setDescription(description);

            EventCategoryBean category = (EventCategoryBean) categorySpinner.getSelectedItem();
            if (category == null) {
                errorMessage = R.string.event_category_not_selected;
            } else {
                bean.setCategory(category);

                EventStateBean state = null;

                // For a task, the state stored by TaskManager takes precedence, and the spinner is
                // read only when TaskManager returns null.
                if (hasTask) {
                    String taskState = TaskManager.get(getApplication()).getTaskState(taskId);
                    if (taskState != null) {
                        state = new EventStateBean();
                        state.setName(taskState);
                    }
                }

                if (state == null) {
                    state = (EventStateBean) stateSpinner.getSelectedItem();
                }

                if (state == null) {
                    errorMessage = R.string.event_state_not_selected;
                } else {
                    bean.setState(state);
                    // Passes when images are optional or the grid adapter holds at least one path.
                    if (!imageRequired || !thumbnailGrid.getAdapter().isEmpty()) {
                        // The parameter holds the ids of the points the task allows; null (no
                        // task, or no such extra) skips the check. Otherwise at least one point
                        // near now must have one of those ids. Example: task ids 4 and 9 with near
                        // points 2 and 9 pass; near point 2 alone fails.
                        if (nearPoints != null) {
                            if (CollectionUtils.isEmpty(this.nearPoints)) {
                                // errorMessage is still null on this path, so the alert is shown
                                // here and the method returns before the shared alert at the end.
                                DialogUtils.showAlertById(R.string.event_point_not_selected, R.string.lblOk, this);
                                return false;
                            } else {
                                Boolean pointSelected = false;
                                for (RoundPointDto point : this.nearPoints) {
                                    if (nearPoints.contains(point.getId())) {
                                        pointSelected = true;
                                        break;
                                    }
                                }

                                if (!pointSelected) {
                                    DialogUtils.showAlertById(R.string.event_point_not_selected, R.string.lblOk, this);
                                    return false;
                                }
                            }
                        }

                        // For a task, the creation time is the task's last execution shifted by
                        // the NTP offset when one is known, so a last execution at 10:00:00.000
                        // with an offset of +1500 ms gives 10:00:01.500. With no last execution,
                        // the creation time falls back to now.
                        Date start = null;
                        if (hasTask) {
                            DateTime last = TaskManager.get(getApplication()).lastExecution(taskId);
                            if (last != null) {
                                if (NtpClock.getInstance(this).hasOffset()) {
                                    start = new Date(last.getMillis() + NtpClock.getInstance(this).getOffset());
                                } else {
                                    start = last.toDate();
                                }
                            }
                        }

                        Date now;

                        // Now is the device clock plus the NTP offset when one is known; the
                        // offset is also stored as a Crashlytics key, and its absence is logged.
                        if (NtpClock.getInstance(this).hasOffset()) {
                            now = new Date(System.currentTimeMillis() + NtpClock.getInstance(this).getOffset());
                            FirebaseCrashlytics.getInstance().setCustomKey("Time Difference Event Creation",
                                    NtpClock.getInstance(this).getOffset());
                        } else {
                            now = new Date();
                            FirebaseCrashlytics.getInstance().log("Time not adjusted.");
                        }
                        bean.setCreated(start != null ? start : now);
                        bean.setDate(now);
                        bean.setExcerpt(description);

                        GuardDto guardDto = new GuardDto();
                        // Only the signed-in user is assigned to the event.
                        guardDto.setId(AppData.getInstance(this).getUserId());

                        // Updating images path in the event
                        bean.setAssignments(Arrays.asList(guardDto));
                        // The bean stores only base names, so /a/b/x.jpg is stored as x.jpg. The
                        // full paths go to UploadImagesService below.
                        ArrayList<String> imageFiles = ((ImageAdapter) thumbnailGrid.getAdapter()).getPaths();
                        bean.setFiles(new ArrayList<String>());
                        for (String file : imageFiles) {
                            File originalFile = new File(file);
                            bean.getFiles().add(originalFile.getName());
                        }

                        // Stores every point near at save time, not only those that matched the
                        // task's list.
                        bean.setNearPoints(this.nearPoints);

                        final Location lastLocation = LastLocationHolder.getInstance(this).getLastLocation();
                        // The position fields are filled only when a last location exists;
                        // otherwise they stay unset in the bean.
                        if (lastLocation != null) {
                            bean.setLatitude(lastLocation.getLatitude());
                            bean.setLongitude(lastLocation.getLongitude());

                            bean.setPositionTime(new Date(lastLocation.getTime()));

                            // The float is widened to double before BigDecimal gets it, so the
                            // exact binary value is kept: 0.1f is stored as
                            // 0.100000001490116119384765625.
                            bean.setPositionSpeed(new BigDecimal(lastLocation.getSpeed()));
                            bean.setPositionAccuracy(new BigDecimal(lastLocation.getAccuracy()));
                        }

                        // The upload service starts before the event is saved, and it starts even
                        // when the path list is empty.
                        Intent intent = new Intent(this, UploadImagesService.class);
                        intent.putStringArrayListExtra("files", imageFiles);
                        ContextCompat.startForegroundService(this, intent);

                        if (taskId != null) {
                            TaskDTO taskDto = new TaskDTO();
                            taskDto.setId(taskId);
                            bean.setTask(taskDto);
                        }
                        EventManager.get(this).save(bean);
                        return true;
                    } else {
                        errorMessage = R.string.event_image_not_selected;
                    }
                }
            }
        }

        DialogUtils.showAlertById(errorMessage, R.string.lblOk, this);
        return false;
    }

    /**
     * Creates an empty, uniquely named JPEG in the app's own pictures folder. The timestamp prefix
     * is followed by a random part from createTempFile, so two photos taken in the same second
     * don't collide. An IOException goes to clickTakeImage, which catches it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Same adapter as populateCategories, but over states; in task mode every row shows the
     * completed label.
     */
    private void populateStates(final List<EventStateBean> items, final boolean task) {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = convertView == null ?
                        getLayoutInflater().inflate(
                                android.R.layout.select_dialog_item, parent, false) :
                        convertView;
                TextView textView = (TextView) view;

                EventStateBean item = getItem(position);
                view.setTag(item);

                String description = task ? getString(R.string.lblEventStateCompleted) : item.getName();
                textView.setText(description);
                return view;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public EventStateBean getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView == null ?
                        getLayoutInflater().inflate(
                                android.R.layout.simple_spinner_item, parent, false) :
                        convertView;
                TextView textView = (TextView) view;

                EventStateBean item = getItem(position);
                view.setTag(item);
                String description = task ? getString(R.string.lblEventStateCompleted) : item.getName();
                textView.setText(description);
                return view;
            }
        };

        stateSpinner.setAdapter(adapter);
    }

    /**
     * Fills the state spinner from EventManager. A failure does nothing, so the spinner stays
     * empty and saveEvent then reports that no state is selected.
     */
    private void loadStates() {
        EventManager.get(this).getStates(new ResponseCallback<List<EventStateBean>>() {
            @Override
            public void onSuccess(List<EventStateBean> states) {
                populateStates(states, false);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {

            }
        });
    }

    /**
     * Creates the target file first and launches the camera only if that worked; if file creation
     * throws, the error is logged and the user sees nothing happen.
     */
    public void clickTakeImage(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;

        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().log("Error: " + ex.getMessage());
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // FileProvider turns the file into a content URI that the camera app can write to; the
            // authority string must match the provider declared for the app.
            imageUri = FileProvider.getUriForFile(this,
                    "com.garretor.segurapp.guard.provider",
                    photoFile);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            startActivityForResult(takePictureIntent, TAKE_IMAGE_ACTION);
        }
    }

    /**
     * Fills the category spinner from EventManager; on failure the spinner stays empty and
     * saveEvent reports that no category is selected.
     */
    private void loadCategories() {
        EventManager.get(this).getCategories(new ResponseCallback<List<EventCategoryBean>>() {
            @Override
            public void onSuccess(List<EventCategoryBean> categories) {
                populateCategories(categories, false);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {

            }
        });
    }

    /**
     * Bus subscriber, active between the register in onCreate and the unregister in onDestroy.
     * Each posted location starts a new near-point lookup, and its result goes to a new
     * NearPointsHandler.
     */
    @com.squareup.otto.Subscribe
    public void on(Location location) {
        FirebaseCrashlytics.getInstance().log("EVENT CREATION - Location changed: " + location.getLatitude() + " " + location.getLongitude());

        RoundManager.get().listenForNearPoints(new NearPointsHandler());
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // A camera result of OK with a known URI is processed off the main thread, a cancel is
        // silent, and any other result code shows an alert.
        if (requestCode == TAKE_IMAGE_ACTION) {
            if (resultCode == Activity.RESULT_OK && imageUri != null) {
                // A separate thread is needed because ImageSaveRunnable blocks for up to 30
                // seconds on the Glide request.
                Thread t = new Thread(new ImageSaveRunnable(this, imageUri));
                t.start();
            } else {
                if (resultCode != Activity.RESULT_CANCELED) {
                    // Image capture failed, advise user
                    DialogUtils.showAlertById(R.string.msgErrorCapturingImages, R.string.lblOk, this);
                }
            }
        } else if (requestCode == TAKE_VIDEO_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                Uri videoUri = data.getData();
                Toast.makeText(this, "Video saved to: " + videoUri, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Leaves only after the user confirms. Unlike the cancel button, this path sets no task
     * result.
     */
    @Override
    public void onBackPressed() {
        DialogUtils.showConfirmDialog(this, getString(R.string.msgLooseChanges), (dialog, which) -> EventCreateActivity.super.onBackPressed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Task mode depends only on whether the "task" extra is present; every later task branch
        // and the null check on taskId depend on this.
        final Boolean hasTask = intent.hasExtra("task");
        setContentView(R.layout.event_create_screen);

        descriptionView = findViewById(R.id.description);
        categorySpinner = findViewById(R.id.categories);
        stateSpinner = findViewById(R.id.states);
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);
        pointsView = findViewById(R.id.idEventPoints);
        thumbnailGrid = findViewById(R.id.idEventThumbnailsList);

        // The grid starts with an empty adapter, which onRestoreInstanceState may replace. Tapping
        // a thumbnail asks for confirmation, then DeleteImageTask deletes the file and its grid
        // entry.
        thumbnailGrid.setAdapter(new ImageAdapter(this));
        thumbnailGrid.setOnItemClickListener((parent, view, position, id) -> {
            DialogUtils.showConfirmDialog(EventCreateActivity.this, getString(R.string.msgConfirmDelete), getString(R.string.lblOk), getString(R.string.lblCancel), (dialog, which) -> new DeleteImageTask(EventCreateActivity.this, getString(R.string.lblLoading),
                    getString(R.string.msgDeleting), position).execute());
        });

        imageHandler = new ImageLoadHandler();

        if (hasTask) {
            descriptionView.setText(intent.getStringExtra("taskDescription"));
            // A null key listener makes the description read-only while it still shows the task
            // text.
            descriptionView.setKeyListener(null);

            EventCategoryBean categoryBean = new EventCategoryBean();
            categoryBean.setName(intent.getStringExtra("taskCategory"));
            populateCategories(Arrays.asList(categoryBean), true);
            categorySpinner.setEnabled(false);

            EventStateBean stateBean = new EventStateBean();
            stateBean.setName(intent.getStringExtra("taskState"));
            populateStates(Arrays.asList(stateBean), true);
            stateSpinner.setEnabled(false);
        } else {
            loadCategories();
            loadStates();
        }

        // taskId stays null without a task, and saveEvent uses that null to tell task events from
        // free events.
        final Long taskId = hasTask ? intent.getLongExtra("task", -1) : null;
        final Boolean imageRequired = intent.getBooleanExtra("taskImageRequired", false);
        // The allowed point ids are read only in task mode, so free events never get the
        // near-point check.
        final ArrayList<Long> nearPoints = hasTask && intent.hasExtra("taskNearPoints") ?
                (ArrayList<Long>) intent.getSerializableExtra("taskNearPoints") : null;

        // Cancel reports RESULT_CANCELED with the task id before closing, so the caller learns the
        // task was not done.
        cancelButton.setOnClickListener(view -> {
            if (hasTask) {
                setTaskResult(Activity.RESULT_CANCELED, taskId);
            }

            finish();
        });
        // On success the task result is set before finish so the caller gets it. On failure
        // saveEnabled is reset so the user can fix the form and try again.
        saveButton.setOnClickListener(view -> {
            if (saveEnabled) {
                saveEnabled = false;

                if (saveEvent(taskId, imageRequired, nearPoints)) {
                    if (hasTask) {
                        setTaskResult(Activity.RESULT_OK, taskId);
                    }
                    finish();
                } else {
                    saveEnabled = true;
                }
            }
        });

        // Registered before the first lookup, so location updates can refresh the near points
        // while the screen is open.
        BusHolder.bus().register(this);

        // First lookup, so the points label is filled without waiting for a location change.
        RoundManager.get().listenForNearPoints(new NearPointsHandler());
    }

    @Override
    protected void onDestroy() {
        // Paired with the register in onCreate, so a closed screen takes no more locations.
        BusHolder.bus().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs after onCreate and replaces the empty grid adapter with one rebuilt from the saved
     * paths, and restores the pending camera URI.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.imageUri = savedInstanceState.getParcelable("fileUri");

        ImageAdapter adapter = new ImageAdapter(this);
        adapter.setPaths(savedInstanceState.getStringArrayList("fileList"));

        thumbnailGrid.setAdapter(adapter);
    }

    /**
     * Keeps the pending camera URI and the current photo paths, which onRestoreInstanceState reads
     * back under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("fileUri", this.imageUri);
        bundle.putStringArrayList("fileList", ((ImageAdapter) thumbnailGrid.getAdapter()).getPaths());
    }

    /**
     * Turns a near-point result into the field read by saveEvent and a label with one point name
     * per line, or the empty-points text when the set is empty.
     */
    private class NearPointsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Copies the received set, so later changes to the sender's set do not alter what
            // saveEvent checks.
            nearPoints = new HashSet<RoundPointDto>((Set<RoundPointDto>) msg.obj);
            StringBuilder builder = new StringBuilder();

            for (RoundPointDto point : nearPoints) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(point.getName());
            }

            if (builder.length() == 0) {
                builder.append(getString(R.string.lblEventPointsEmpty));
            }
            pointsView.setText(builder.toString());
        }
    }

    /**
     * The constructor runs on the calling main thread, so the progress dialog is shown there; run
     * does the blocking work on the worker thread and reports to imageHandler.
     */
    private class ImageSaveRunnable implements Runnable {

        private Context context;
        private ProgressDialog progressDialog;
        private Uri uri;

        public ImageSaveRunnable(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;

            progressDialog = DialogUtils.showProgressDialog(context, context.getString(R.string.msgSavingImages));

        }

        @Override
        public void run() {
            FileOutputStream outputStream = null;
            try {
                File destination = ImageCache.getInstance(getApplicationContext()).createMediaFile(1, "EVENTS");
                outputStream = new FileOutputStream(destination);

                RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
                request.load(uri);

                // Disk caching is off and fitCenter scales the image to fit inside 1024 by 768
                // without changing its aspect ratio: a 4000x3000 photo becomes 1024x768, and a
                // 3000x4000 one becomes 576x768. get throws TimeoutException after 30 seconds, and
                // the catch below handles it.
                Bitmap bmp = request.diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(1024, 768)
                        .fitCenter()
                        .submit(1024, 768)
                        .get(30, TimeUnit.SECONDS);

                // Saving image at a thumbnail version
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                // The camera's temporary file is deleted only after the smaller copy is written,
                // so only the resized copy in the media cache remains.
                context.getContentResolver().delete(uri, null, null);

                // Sends the saved path to the main thread, where ImageLoadHandler appends it to
                // the grid.
                Message message = imageHandler.obtainMessage(0, destination.getPath());
                imageHandler.sendMessage(message);

            } catch (TimeoutException | FileNotFoundException | ExecutionException | InterruptedException e) {
                FirebaseCrashlytics.getInstance().setCustomKey("FILE_PATH", uri.getPath());
                FirebaseCrashlytics.getInstance().log("SaveToCacheThread | " + e.getMessage());

                // The literal "ERROR" in place of a path tells ImageLoadHandler that the image
                // could not be saved.
                Message message = imageHandler.obtainMessage(0, "ERROR");
                imageHandler.sendMessage(message);
            } finally {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("Error closing FOS: " + e.getMessage());
                }
                // The progress dialog is dismissed in both the success and the failure case.
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        }
    }

    /**
     * A path message is appended to the grid adapter; the error message shows a dialog unless the
     * activity is already finishing.
     */
    private class ImageLoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            if ("ERROR".equals(result) && !isFinishing()) {
                DialogUtils.showMessageDialog(getString(R.string.msgImageLoadError),
                        getString(R.string.lblOk), EventCreateActivity.this);
            } else {
                ((ImageAdapter) thumbnailGrid.getAdapter()).addPath(result);
            }
        }
    }

    /**
     * Reads the tapped path on the main thread in onPreExecute, deletes the file in
     * doInBackground, and removes the grid entry only when delete returns true, so a file that
     * could not be deleted keeps its thumbnail.
     */
    private class DeleteImageTask extends ProgressTask<Void, Void, Boolean> {

        String filePath;
        Integer position;

        public DeleteImageTask(Context context, String title, String message, Integer position) {
            super(context, title, message);
            this.position = position;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                ((ImageAdapter) thumbnailGrid.getAdapter()).removePath(position);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            File file = new File(filePath);
            return file.delete();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            filePath = (String) thumbnailGrid.getAdapter().getItem(position);
        }
    }
}

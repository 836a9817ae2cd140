/*
 * Shows one task, chosen by its "task" long extra, and starts its completion through
 * EventCreateActivity. loadTask reads the task from TaskManager on every onResume and onNewIntent,
 * fills in the description and either the comment count or the time left, and marks the task
 * VIEWED. handleFinish sends the latest copy of the task to EventCreateActivity with request 100,
 * and an OK result completes the task in TaskManager and closes the screen. Between onStart and
 * onStop the activity is registered with TaskManager for new-comment callbacks.
 */
package com.garretor.segurapp.guard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;
import com.lansavik.dashboard.dto.task.TaskAssignmentState;
import com.lansavik.dashboard.dto.task.TaskDTO;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.TaskManager;

import app.base.BaseActivity;
import app.time.DialogUtils;

import java.util.ArrayList;

/**
 * Muestra la información de detalle una tarea y la acción de finalizar.
 */
public class TaskActivity extends BaseActivity implements TaskManager.CommentListener{

    private TextView descriptionView;
    private TextView durationView;
    private LinearLayout commentsLayout;
    private TextView commentsText;

    /**
     * Task last assigned by loadTask, and null until then; handleViewComments checks for null, and
     * onNewComment compares against it.
     */
    private TaskDTO task;

    /**
     * The id is read back by loadTask through getLongExtra, which defaults to -1 when the extra is
     * absent.
     */
    public static final Intent createIntent(Context context, Long task){
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("task", task);
        return intent;
    }

    /**
     * Builds the intent that opens EventCreateActivity to record the task as completed. A task
     * without a recurrent event needs no image. "taskNearPoints" is added only when that event lists
     * at least one point, so the receiver must treat it as optional.
     */
    private Intent createFinishIntent(TaskDTO taskEvent){
        Intent i = new Intent(getApplication(), EventCreateActivity.class);
        i.putExtra("task", taskEvent.getId());
        i.putExtra("taskDescription", taskEvent.getDescription());
        i.putExtra("taskCategory", "task");
        i.putExtra("taskState", "completed");
        i.putExtra("taskImageRequired", taskEvent.getRecurrentEvent() != null && taskEvent.getRecurrentEvent().getImageRequired());
        if(taskEvent.getRecurrentEvent() != null && !CollectionUtils.isEmpty(taskEvent.getRecurrentEvent().getPoints())){
            ArrayList<Long> roundPointIds = new ArrayList<>();
            for(RoundPointDto point:taskEvent.getRecurrentEvent().getPoints()){
                roundPointIds.add(point.getId());
            }
            i.putExtra("taskNearPoints", roundPointIds);
        }

        return i;
    }

    /**
     * Used for tasks without a recurrent event and on new-comment callbacks; the count comes from
     * the task as last loaded, formatted into lblViewTaskComment.
     */
    private void updateCommentsView(){
        commentsLayout.setVisibility(View.VISIBLE);
        commentsText.setText(getString(R.string.lblViewTaskComment, task.getCommentsCount()));
    }

    /**
     * This runs on every onResume and onNewIntent, so the VIEWED update repeats each time the
     * screen comes back. Any exception in these steps, such as a null task from the manager, shows
     * the connection error and closes the screen.
     */
    public void loadTask(Intent source){
        try{
            task = TaskManager.get(getApplication()).getTask(source.getLongExtra("task", -1));
            descriptionView.setText(task.getDescription());
            // The time left is computed once here and is not refreshed until the next loadTask.
            if(task.getRecurrentEvent() == null){
                updateCommentsView();
            }else{
                commentsLayout.setVisibility(View.GONE);
                durationView.setText(getString(R.string.lblTimeLeftOfTask, TaskManager.calculateTimeLeft(task.getRecurrentEvent())));
            }

            //Update state to "VIEWED"
            TaskManager.get(getApplication()).changeTaskState(task.getId(), TaskAssignmentState.VIEWED);
        } catch (Exception e) {
            DialogUtils.showMessageDialog("Error recuperando tarea. Compruebe la conexión.", "Aceptar", this);
            finish();
        }
    }

    /**
     * The task is read again from TaskManager instead of reusing the loaded copy, so the finish
     * intent carries current data. A null result shows the error dialog. If no task was ever
     * loaded, task.getId() throws and the catch shows the same dialog.
     */
    public void handleFinish(View target){
        try{
            TaskDTO current = TaskManager.get(getApplication()).getTask(task.getId());
            if(current != null){
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(createFinishIntent(current), 100);
            }else{

                DialogUtils.showMessageDialog("Error finalizando tarea. Compruebe la conexión.", "Aceptar", this);
            }
        } catch (Exception e) {
            DialogUtils.showMessageDialog("Error finalizando tarea. Compruebe la conexión.", "Aceptar", this);
        }
    }

    /**
     * Does nothing until loadTask has assigned a task.
     */
    public void handleViewComments(View target){
        if(task != null){
            startActivity(TaskCommentsActivity.createIntent(this, task.getId()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 completes the task and closes this screen. Any other
        // result reloads the task of this screen (Back returns no intent).
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            //Completa la tarea.
            TaskManager.get(getApplication()).finish(data.getLongExtra("task", -1));
            // The id passed to TaskManager.finish comes from the result intent, defaulting to -1,
            // not from this.task.
            finish();
        }else{
            loadTask(getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_screen);
        // These views must be found before loadTask runs; its first run is in onResume, which
        // comes after onCreate.
        descriptionView = findViewById(R.id.taskDescription);
        durationView = findViewById(R.id.taskDuration);
        commentsLayout = findViewById(R.id.viewComments);
        commentsText = findViewById(R.id.viewCommentsText);
    }

    @Override
    public void onNewComment(TaskDTO task) {
        // Callbacks for other tasks are ignored, since the match uses TaskDTO.equals.
        if(task.equals(this.task)){
            updateCommentsView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps the new extras, so the reloads in onResume and after a result use this
        // task rather than the one the activity was created with.
        setIntent(intent);
        loadTask(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTask(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregistering in onStop, so comment callbacks arrive only while the screen
        // is started.
        TaskManager.get(getApplication()).registerForComments(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaskManager.get(getApplication()).unregisterFromComments(this);
    }
}

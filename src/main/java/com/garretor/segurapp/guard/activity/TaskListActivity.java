/*
 * Shows the user's tasks as one list, with active tasks first and pending ones after them. Each
 * onResume shows a progress bar and starts LoadTasksTask. That task takes both lists from
 * TaskManager on the main thread, drops from the pending list any task that is also active, sorts
 * both lists in the background and builds a TaskListAdapter. onPostExecute then shows the list, or
 * the empty message when there are no rows. Tapping an active row closes this screen and opens
 * TaskActivity for that task; pending rows ignore taps.
 */
package com.garretor.segurapp.guard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansavik.dashboard.dto.task.TaskDTO;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.TaskManager;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskListActivity extends BaseActivity {
    private TaskManager taskManager;
    private RecyclerView recyclerView;
    private View emptyView;
    private ProgressBar progressBar;

    /**
     * Combines NEW_TASK, MULTIPLE_TASK and CLEAR_TOP. NEW_TASK lets the intent be started from a
     * Context that is not an activity.
     */
    public static final Intent createIntent(Context context){
        Intent intent = new Intent(context, TaskListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void openTask(TaskDTO task){
        startActivity(TaskActivity.createIntent(this, task.getId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_list_screen);
        progressBar=findViewById(R.id.progress);
        recyclerView = findViewById(R.id.taskList);
        emptyView = findViewById(R.id.noTasksText);
        taskManager = TaskManager.get(getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Runs on every return to the screen, so the list is rebuilt from TaskManager each time, with
     * only the progress bar visible until onPostExecute. If starting the load throws, a toast is
     * shown and the screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        try{
            new LoadTasksTask().execute();
        } catch (Exception e) {
            Toast.makeText(this, R.string.msgExceptionUnknown, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Pairs a task with its section: active is true for rows from the active list and false for
     * pending ones. The click handler opens only active rows, and onBindViewHolder picks texts and
     * colours by this flag.
     */
    private class TaskRow{

        private TaskDTO task;

        private Boolean active;

        TaskRow(TaskDTO _task, Boolean _active){
            task = _task;
            active = _active;
        }

        public Boolean getActive() {
            return active;
        }

        public TaskDTO getTask() {
            return task;
        }
    }

    /**
     * An AsyncTask instance runs once, so onResume creates a new one each time. Fields set in
     * onPreExecute are read by doInBackground.
     */
    private class LoadTasksTask extends AsyncTask<Void, Void, TaskListAdapter> {

        private List<TaskDTO> activeTasks;
        private List<TaskDTO> pendingTasks;

        @Override
        protected TaskListAdapter doInBackground(Void... params) {
            // Removes one matching pending entry, by TaskDTO.equals, for each active task, so such
            // a task is listed once, as active. For example, active [A, B] and pending [B, C]
            // leave pending as [C].
            for(TaskDTO task:activeTasks){
                if(pendingTasks.contains(task)){
                    pendingTasks.remove(task);
                }
            }

            // Tasks without a recurrent event go first, in the manager's order. Timed ones are
            // ordered by the calculateTimeLeft string, e.g. "05:00" before "12:30".
            Collections.sort(activeTasks, (first, second) -> {
                if(first.getRecurrentEvent() == null){
                    return second.getRecurrentEvent() == null ? 0 : -1;
                }else if (second.getRecurrentEvent() == null){
                    return 1;
                }else{
                    return TaskManager.calculateTimeLeft(first.getRecurrentEvent())
                            .compareTo(TaskManager.calculateTimeLeft(second.getRecurrentEvent()));
                }
            });

            // Pending tasks follow the same rule, with nextExecution in place of time left. Tasks
            // without a recurrent event come first and keep their order, since Collections.sort is
            // stable. The rest are ordered by the nextExecution strings, which matches time order
            // only when the strings share one fixed-width layout.
            Collections.sort(pendingTasks, (first, second) -> {
                if(first.getRecurrentEvent() == null){
                    return second.getRecurrentEvent() == null ? 0 : -1;
                }else if (second.getRecurrentEvent() == null){
                    return 1;
                }else{
                    return TaskManager.nextExecution(first.getRecurrentEvent())
                            .compareTo(TaskManager.nextExecution(second.getRecurrentEvent()));
                }
            });
            // Rows are built here, off the main thread, from the sorted lists.
            return new TaskListAdapter(activeTasks, pendingTasks);
        }

        @Override
        protected void onPreExecute(){
            // Runs on the main thread before doInBackground, so TaskManager is read there and only
            // the filtering and sorting run in the background.
            activeTasks = taskManager.getActiveTasks();
            pendingTasks = taskManager.getPendingTasks();
        }

        @Override
        protected void onPostExecute(TaskListAdapter adapter) {
            // Zero rows means both lists were empty after the pending list was filtered.
            if(adapter.getItemCount() != 0){
                recyclerView.setAdapter(adapter);
                // Setting the listener after setAdapter still works, because the adapter reads
                // clickListener at the moment of the click.
                adapter.setOnItemClickListener(v -> {
                    // getChildAdapterPosition maps the tapped item view back to its index in rows,
                    // where active rows come first.
                    TaskRow row = adapter.getRow(recyclerView.getChildAdapterPosition(v));
                    if(row.getActive()){
                        // finish comes before openTask so the list is not left behind the task
                        // screen; startActivity still runs, because finish only marks the activity
                        // to close.
                        finish();
                        openTask(row.getTask());
                    }
                });

                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }else{
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rows hold the active tasks and then the pending ones, in the sorted order they arrive, and
     * adapter positions index into this list. The adapter itself is the click listener of every
     * item view and forwards each click to the listener set through setOnItemClickListener, if one
     * has been set.
     */
    private class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> implements View.OnClickListener {

        private List<TaskRow> rows = new ArrayList<>();

        TaskListAdapter(List<TaskDTO> activeTasks, List<TaskDTO> pendingTasks){
            for(TaskDTO task:activeTasks){
                rows.add(new TaskRow(task, true));
            }

            for(TaskDTO task:pendingTasks){
                rows.add(new TaskRow(task, false));
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final TextView titleView;
            public final TextView nextExecutionView;
            public final TextView durationView;
            public final LinearLayout backgroundView;

            public ViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.task_item_title);
                nextExecutionView = view.findViewById(R.id.task_item_next_execution);
                durationView = view.findViewById(R.id.task_item_duration);
                backgroundView = view.findViewById(R.id.task_item_background);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        private View.OnClickListener clickListener;

        public void setOnItemClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TaskRow row = rows.get(position);
            TaskDTO task = row.getTask();
            Boolean active = row.getActive();
            // The description is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            holder.titleView.setText(Html.fromHtml(task.getDescription()));
            // A recycled row may still show another task's fields and colour, so they start as
            // the layout has them. Only tasks with a recurrent event fill the duration and
            // next-execution fields.
            holder.durationView.setText("");
            holder.nextExecutionView.setText("");
            holder.backgroundView.setBackgroundColor(getResources().getColor(R.color.grey_200));
            if(task.getRecurrentEvent() != null){
                // Active timed rows show the time left, and "00:00" is read as expired: it shows
                // the expired label on yellow_900. Any other value, such as "12:30", is shown on
                // g_green.
                if(active){
                    String timeLeft = TaskManager.calculateTimeLeft(task.getRecurrentEvent());
                    if("00:00".equals(timeLeft)) {
                        holder.durationView.setText(getString(R.string.lblTaskRowDuration, getString(R.string.lblEventStateExpired)));
                        holder.backgroundView.setBackgroundColor(getResources().getColor(R.color.yellow_900));
                    } else {
                        holder.durationView.setText(getString(R.string.lblTaskRowDuration, timeLeft));
                        holder.backgroundView.setBackgroundColor(getResources().getColor(R.color.g_green));
                    }
                }else{
                    // Pending timed rows keep the grey background and show the event's duration
                    // together with the next execution.
                    String nextExecution = TaskManager.nextExecution(task.getRecurrentEvent());
                    holder.durationView.setText(getString(R.string.lblTaskRowDuration, task.getRecurrentEvent().getDuration()));
                    holder.nextExecutionView.setText(getString(R.string.lblTaskRowNextExecution, nextExecution));
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TaskListActivity.this).inflate(R.layout.task_list_item, parent, false);

            // Every item view shares the adapter as its listener; the listener finds the row from
            // the tapped view.
            view.setOnClickListener(this);

            return new ViewHolder(view);
        }

        public TaskRow getRow(int position){
            return rows.get(position);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }
}

/*
 * Lists the comments of one task and lets the user add new ones through a dialog. On each onStart
 * the activity registers with TaskManager for new-comment callbacks. loadTask then reads the task
 * named by the "task" extra, asks the manager to fetch its comments and binds a CommentAdapter
 * that reads the task's comment list on every call. Adding a comment and the callback both notify
 * the adapter and switch between the list and the empty message. onStop removes the callback.
 */
package com.garretor.segurapp.guard.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavik.dashboard.dto.task.TaskCommentDTO;
import com.lansavik.dashboard.dto.task.TaskDTO;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.TaskManager;

import app.base.BaseActivity;
import app.client.JsonUtils;
import app.time.DialogUtils;

public class TaskCommentsActivity extends BaseActivity implements TaskManager.CommentListener{

    private ListView commentsList;
    private CommentAdapter commentsAdapter;

    /**
     * Same object the adapter reads from; new-comment callbacks are compared against it.
     */
    private TaskDTO task;

    public static final Intent createIntent(Context context, Long task){
        Intent intent = new Intent(context, TaskCommentsActivity.class);
        intent.putExtra("task", task);
        return intent;
    }

    /**
     * Actualiza la visibilidad de la lista y del mensaje de ausencia de comentarios,
     * según existan o no comentarios en la tarea.
     */
    private void updateVisibility(){
        commentsList.setVisibility(commentsAdapter.getCount() > 0?View.VISIBLE : View.GONE);
        findViewById(R.id.noComments).setVisibility(commentsAdapter.getCount() > 0?View.GONE : View.VISIBLE);
    }

    /**
     * A missing extra gives id 0. A null task throws here, and onStart catches it and shows a
     * toast. A new adapter is built on each call, so the list follows the task just read.
     */
    public void loadTask(Intent source){
        task = TaskManager.get(getApplication()).getTask(source.getLongExtra("task", 0));
        TaskManager.get(getApplication()).fetchAllComments(task.getId());
        commentsAdapter = new CommentAdapter(task);
        commentsList.setAdapter(commentsAdapter);
        updateVisibility();
    }

    /**
     * The error id starts as msgCommentError and is replaced by msgCommentEmpty when
     * JsonUtils.isBlank accepts the input. A successful addComment returns before the alert, so
     * only blank input or a throwing addComment reaches the alert.
     */
    public void handleAddComment(View target){
        View alertView = getLayoutInflater().inflate(R.layout.task_comment_input, null);
        final EditText inputText = alertView.findViewById(R.id.task_comment_input);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertView);
        // Send is wired to the dialog's negative button, and cancel sits on the positive button.
        alert.setNegativeButton(R.string.lblSend, (dialog, which) -> {
            int errorMessage = R.string.msgCommentError;

            if(JsonUtils.isBlank(inputText.getText().toString())){
                errorMessage = R.string.msgCommentEmpty;
            }else{
                try {
                    TaskManager.get(getApplication()).addComment(task.getId(), inputText.getText().toString());
                    // The adapter reads task.getComments() live, so this redraw shows whatever
                    // list the task holds after addComment.
                    commentsAdapter.notifyDataSetChanged();
                    updateVisibility();
                    return;
                } catch (Exception e) {
                }
            }
            DialogUtils.showAlertById(errorMessage, R.string.lblOk, TaskCommentsActivity.this);
        });
        alert.setPositiveButton(R.string.lblCancel, (dialog, which) -> {
            dialog.cancel();
        });
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_comments_screen);
        commentsList = findViewById(R.id.comments);
    }

    @Override
    public void onNewComment(TaskDTO task) {
        // Only the task shown here, by TaskDTO.equals, triggers a refresh. The first comment
        // shows the list in place of the empty message.
        if(task.equals(this.task)){
            commentsAdapter.notifyDataSetChanged();
            updateVisibility();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaskManager.get(getApplication()).registerForComments(this);
        // Loading on every onStart rebuilds the adapter and fetches the comments again each time
        // the screen returns. Any exception becomes a generic toast, and the screen stays open.
        try{
            loadTask(getIntent());
        }catch (Exception e){
            Toast.makeText(this, getString(R.string.msgExceptionUnknown), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaskManager.get(getApplication()).unregisterFromComments(this);
    }

    /**
     * Holds the TaskDTO itself rather than a copy of its comments, so the count and the items
     * follow that object's list. getItemId returns the position, so ids shift when comments are
     * inserted.
     */
    public class CommentAdapter extends BaseAdapter {

        private TaskDTO task;

        public CommentAdapter(TaskDTO task){
            this.task = task;
        }

        @Override
        public int getCount() {
            return task.getComments().size();
        }

        @Override
        public TaskCommentDTO getItem(int position) {
            return task.getComments().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused when the ListView passes one in. With attachToRoot set to
            // false, the ListView adds the new row itself.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.task_comments_item, parent, false);
            }

            TaskCommentDTO comment = getItem(position);
            ((TextView)view.findViewById(R.id.commentText)).setText(comment.getComment());
            ((TextView)view.findViewById(R.id.commentInfo)).setText(comment.getAuthorName());
            return view;
        }
    }
}

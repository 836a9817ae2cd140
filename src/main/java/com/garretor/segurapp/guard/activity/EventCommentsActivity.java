/*
 * Shows the comments of one event whose id arrives in the "event" extra that createIntent sets.
 * onCreate sets up the layout and EventManager, then calls loadEvent, which fetches the event
 * asynchronously and, on success, binds a fresh CommentAdapter over it and switches between the
 * list and the noComments placeholder. Between onStart and onStop the activity is registered as a
 * comment listener, so a pushed comment for the same id triggers another load. The add-comment
 * dialog sends text through EventManager and then refreshes the current adapter.
 */
package com.garretor.segurapp.guard.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavik.dashboard.dto.event.EventBean;
import com.lansavik.dashboard.dto.event.EventCommentBean;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.EventManager;

import app.base.BaseActivity;
import app.client.JsonUtils;
import app.client.ResponseCallback;
import app.time.DialogUtils;

/**
 * Event comments screen
 */
public class EventCommentsActivity extends BaseActivity implements EventManager.CommentListener {
	/**
	 * Stays null until the first successful load and is replaced by each later one.
	 */
	private EventBean event;

	private ListView commentList;

	private EventManager eventManager;

	/**
	 * Also created only by a successful load, so refreshEmptyState is called only after one has
	 * happened.
	 */
	private CommentAdapter adapter;

	public static final Intent createIntent(final Context context, final Long eventId) {
		Intent intent = new Intent(context, EventCommentsActivity.class);
		intent.putExtra("event", eventId);
		return intent;
	}

	/**
	 * Exactly one of the two views is visible: a count of 0 hides the list and shows noComments,
	 * and any positive count does the reverse.
	 */
	private void refreshEmptyState() {
		commentList
				.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.noComments)
				.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	public void loadEvent(final Intent intent, final Context context) {
		// A missing extra gives -1, which is passed to getEvent unchanged.
		Long eventId = intent.getLongExtra("event", -1L);
		Log.d("EventComments", "Event ID: " + eventId);

		// A null bean and a failure show the same dialog, and in both cases the adapter from any
		// earlier load stays bound.
		eventManager.getEvent(eventId, new ResponseCallback<EventBean>() {
			@Override
			public void onSuccess(EventBean responseBean) {
				if (responseBean != null) {
					event = responseBean;
					// A new adapter is built because each load delivers a new event object, which
					// the old adapter does not hold.
					adapter = new CommentAdapter(event);
					commentList.setAdapter(adapter);
					refreshEmptyState();
				} else {
					DialogUtils.showMessageDialog(
							"Error recuperando comentarios. Compruebe la conexión.", "Aceptar",
							EventCommentsActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				DialogUtils.showMessageDialog("Error recuperando comentarios. Compruebe la conexión.",
						"Aceptar", EventCommentsActivity.this);
			}

		});
	}

	public void handleAddComment(final View view) {
		LayoutInflater inflater = getLayoutInflater();
		View alertLayout = inflater.inflate(R.layout.event_comment_input, null);
		final EditText commentInput = alertLayout.findViewById(R.id.event_comment_input);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setView(alertLayout);

		// The Send label sits on the negative button and Cancel on the positive one. msg starts as
		// the empty-text message and is switched to the error message before the call. Any
		// exception from sending or refreshing then shows the error alert, while success returns
		// before any alert is shown.
		alert.setNegativeButton(R.string.lblSend, (dialog, which) -> {
			int msg = R.string.msgCommentEmpty;
			if (!JsonUtils.isBlank(commentInput.getText().toString())) {
				try {
					msg = R.string.msgCommentError;
					EventManager.get(this).addComment(event.getId(), commentInput.getText().toString());
					// The adapter re-reads the comment list of the event it holds, and the empty
					// state is recomputed from that count.
					adapter.notifyDataSetChanged();
					refreshEmptyState();
					return;
				} catch (Exception e) {
				}
			}
			DialogUtils.showAlertById(msg, R.string.lblOk, this);
		});

		alert.setPositiveButton(R.string.lblCancel, (dialog, which) -> dialog.cancel());

		alert.show();
	}

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		Log.d("EventComments", "Create Event comments activity. ");
		setContentView(R.layout.event_comments_screen);
		commentList = findViewById(R.id.comments);
		eventManager = EventManager.get(this);
		loadEvent(getIntent(), this);
	}

	@Override
	public void onNewComment(Long eventId) {
		// Ids are compared with equals, so boxed Longs match by value rather than by identity. The
		// id is the intent's, so a comment also reloads a screen whose first load is pending or failed.
		if (eventId.equals(getIntent().getLongExtra("event", -1L))) {
			// The pushed comment arrives in a new event object in the cache: reload it.
			loadEvent(getIntent(), this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregisterFromComments in onStop, so onNewComment is registered only while
		// the screen is started.
		eventManager.registerForComments(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		eventManager.unregisterFromComments(this);
	}

	public class CommentAdapter extends BaseAdapter {
		private EventBean event;

		public CommentAdapter(EventBean event) {
			this.event = event;
		}

		/**
		 * Joins name and last name with a single space only when both are non-empty. For example,
		 * "Ana" with an empty last name gives "Ana", and two empty parts give "".
		 */
		private String buildAuthorLabel(EventCommentBean comment) {
			StringBuilder result = new StringBuilder();
			if (!TextUtils.isEmpty(authorName(comment))) {
				result.append(authorName(comment));
			}
			if (!TextUtils.isEmpty(authorLastname(comment))) {
				if (result.length() > 0) {
					result.append(" ");
				}
				result.append(authorLastname(comment));
			}
			return result.toString();
		}

		/**
		 * The profile author takes precedence, and the guard is used only when getCreatedByProfile
		 * returns null.
		 */
		private String authorLastname(EventCommentBean comment) {
			return comment.getCreatedByProfile() != null
					? comment.getCreatedByProfile().getLastname()
					: comment.getCreatedByGuard().getLastname();
		}

		private String authorName(EventCommentBean comment) {
			return comment.getCreatedByProfile() != null
					? comment.getCreatedByProfile().getName()
					: comment.getCreatedByGuard().getName();
		}

		/**
		 * A null comment list, as on an event saved here and not yet sent, counts as zero.
		 */
		public int getCount() {
			return event.getComments() != null ? event.getComments().size() : 0;
		}

		public EventCommentBean getItem(int position) {
			return event.getComments().get(position);
		}

		/**
		 * Ids are list positions, so they shift whenever the comment list changes.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			View convertView = view;
			// A recycled row is reused as is, and both text fields are overwritten below.
			if (view == null) {
				convertView = getLayoutInflater().inflate(R.layout.event_comments_item, parent,
						false);
			}

			EventCommentBean comment = getItem(position);

			TextView commentText = convertView.findViewById(R.id.commentText);
			commentText.setText(comment.getComment());

			TextView commentInfo = convertView.findViewById(R.id.commentInfo);
			commentInfo.setText(buildAuthorLabel(comment));
			return convertView;
		}
	}
}

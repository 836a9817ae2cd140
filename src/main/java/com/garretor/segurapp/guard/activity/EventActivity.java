/*
 * Shows one event, picked by the id in the intent extra event: its HTML description, a comment
 * count and a grid of its images. loadEvent fetches the event through EventManager and fills the
 * screen. It runs on each onResume, on a new intent and when a comment arrives for the same event.
 * Images already in the private EVENTS folder show at once; the rest are downloaded and appended
 * as each transfer completes.
 */
package com.garretor.segurapp.guard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.event.EventBean;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.EventManager;
import com.garretor.segurapp.guard.util.ImageAdapter;
import com.garretor.segurapp.guard.util.StorageUtil;

import app.client.ResponseCallback;
import app.time.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EventActivity extends BaseLogoutActivity implements EventManager.CommentListener{
	
	private GridView imageGrid;
	private EventBean event;
	
    /**
     * The id is stored as a long extra under the key event, the same key that loadEvent and
     * onNewComment read.
     */
    public final static Intent createIntent(final Context context, final Long eventId) {
    	final Intent intent = new Intent(context, EventActivity.class);
    	intent.putExtra("event", eventId);
    	return intent;
    }
    
    /**
     * Bound to one local file path; it appends that path to the grid only when its transfer
     * reaches COMPLETED, and other states, progress and errors add nothing.
     */
    private class ImageDownloadListener implements TransferListener {
    	
    	private String path;
    	
    	public ImageDownloadListener(String path) {
    		this.path = path;
    	}
    	
		@Override
		public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
			
		}

		@Override
		public void onStateChanged(int id, TransferState state) {
			if (TransferState.COMPLETED.equals(state)) {
				((ImageAdapter)imageGrid.getAdapter()).addPath(path);
			}
			
		}

		@Override
		public void onError(int id, Exception ex) {
			
		}    	
    }

	/**
	 * Counts the loaded event's comments, treating a null list as zero; with three comments the
	 * label is formatted with the string 3.
	 */
	private void updateCommentsCount() {
		String commentsCount;
		if (event.getComments() != null) {
			commentsCount = event.getComments().size() + "";
		} else {
			commentsCount = "0";
		}
		((TextView)findViewById(R.id.viewCommentsText)).setText(getString(R.string.lblViewTaskComment, commentsCount));
	}
	
	public void loadEvent(Intent intent) {
		final EventManager events = EventManager.get(this);
    	// A missing extra yields -1, which is passed to getEvent like any other id.
    	Long eventId = intent.getLongExtra("event", -1L);
    	events.getEvent(eventId, new ResponseCallback<EventBean>(){

			@Override
			public void onFailure(int statusCode, Throwable error) {
				// On a failed request the error is shown and recorded to Crashlytics, and the
				// screen closes.
				DialogUtils.showMessageDialog(getString(R.string.lblEventError), getString(R.string.lblOk), EventActivity.this);
				FirebaseCrashlytics.getInstance().recordException(error);
				EventActivity.this.finish();
			}

			@Override
			public void onSuccess(EventBean event) {
				if (event != null) {
					EventActivity.this.event = event;
					((TextView)findViewById(R.id.eventDescription)).setText(Html.fromHtml(event.getDescription()));

					updateCommentsCount();

			    	// getDir opens or creates the app-private EVENTS directory; each file name is
			    	// resolved inside it, so a.jpg becomes that folder, a separator and a.jpg.
			    	File imageFolder = getApplicationContext().getDir("EVENTS", Context.MODE_PRIVATE);
			    	// Only images already on disk go into the initial list; downloads join later
			    	// through addPath.
			    	List<String> paths = new ArrayList<String>();
			    	for (String file : EventActivity.this.event.getFiles()) {
			    		String path = imageFolder + File.separator +  file;
			    		File localImage = new File(path);
			    		// Missing images are downloaded and added to the grid once the transfer completes
			    		if (!localImage.exists()) {
			    			ImageDownloadListener listener = new ImageDownloadListener(path);
			    			TransferObserver downloadObserver = StorageUtil.download
			    					(getApplicationContext(), "lansavik-event-uploads", file, localImage);
			    			downloadObserver.setTransferListener(listener);
			    		} else {
			    			paths.add(path);	
			    		}
			    	}
			    	((ImageAdapter)imageGrid.getAdapter()).setPaths(paths);
				} else {
					// A success that returns no event closes the screen after a not-exists
					// message.
					DialogUtils.showMessageDialog(getString(R.string.lblEventNotExists), getString(R.string.lblOk), EventActivity.this);
					EventActivity.this.finish();
				}
			}
    	});
    }
    
    public void handleViewComments(final View target) {
   	    // Does nothing until an event has loaded, because the comments screen needs its id.
   	    if (event != null) {
   	    	final Intent intent = EventCommentsActivity.createIntent(this, event.getId());
   	   	    startActivity(intent);    		
   	    }
    }
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_screen);
		imageGrid = findViewById(R.id.idEventImageGrid);
		imageGrid.setAdapter(new ImageAdapter(this));
		imageGrid.setOnItemClickListener((parent, view, position, id) -> {
			// Each grid item is a file path string, passed to ImageActivity as image_path.
			final String path = (String) imageGrid.getAdapter().getItem(position);
			final Intent intent = new Intent(EventActivity.this, ImageActivity.class);
			intent.putExtra("image_path", path);
			startActivity(intent);
		});
	}
	
	@Override
	public void onNewComment(Long eventId) {
		// Only comments for the intent's event reload it, even before its first load is done; the
		// cache holds the event fetched with the comment, so the count is read from that.
		if (eventId.equals(getIntent().getLongExtra("event", -1L))) {
			this.loadEvent(this.getIntent());
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later onResume and onNewComment calls use the new event id instead of
		// the old one.
		setIntent(intent);
		this.loadEvent(intent);
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the event after the user returns from another
		// screen.
		this.loadEvent(this.getIntent());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		final EventManager events = EventManager.get(this);
		// Registration lasts until onStop, so onNewComment is not called on a stopped screen.
		events.registerForComments(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		final EventManager events = EventManager.get(this);
		events.unregisterFromComments(this);
	}
}

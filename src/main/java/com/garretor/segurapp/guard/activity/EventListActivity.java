/*
 * Shows the events fetched through EventManager as a tappable list, with a progress bar while
 * loading and a text shown when there are none. onCreate only finds the three views and gets the
 * manager. Each onResume resets to the loading state and asks the manager for events again. The
 * callback then either installs a fresh EventAdapter and shows the list, or shows the empty text,
 * or toasts the status code and closes the screen. Tapping an enabled row closes this screen and
 * starts EventActivity with that event's id.
 */
package com.garretor.segurapp.guard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavik.dashboard.dto.event.EventBean;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.EventManager;

import app.base.BaseActivity;
import app.client.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Show a list of the current events
 */
public class EventListActivity extends BaseActivity {

    private ListView eventListView;
    private ProgressBar progressBar;
    private View emptyView;
    private EventManager eventManager;

    /**
     * NEW_TASK lets a non-activity Context start this screen. MULTIPLE_TASK and CLEAR_TOP are
     * added with it.
     */
    public static final Intent newIntent(Context context) {
        Intent intent = new Intent(context, EventListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Only the event id goes to the detail screen, not the bean itself.
     */
    private void openEvent(EventBean event) {
        Intent intent = EventActivity.createIntent(this, event.getId());
        startActivity(intent);
    }

    /*
    @see  android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.event_list_screen);

        // init UI components
        progressBar = findViewById(R.id.progress);
        eventListView = findViewById(R.id.eventList);
        emptyView = findViewById(R.id.noEventsText);

        // init members
        eventManager = EventManager.get(this);

    }

    /*
    @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // refresh
        progressBar.setVisibility(View.VISIBLE);
        // Hiding both list and empty text on every resume means a previous result is never on
        // screen while the new request runs.
        eventListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // The callback writes to the views directly, so it must be delivered on the main thread.
        eventManager.getEvents(new ResponseCallback<List<EventBean>>() {

            @Override
            public void onFailure(final int statusCode, final Throwable error) {
                // show error
                Toast.makeText(EventListActivity.this, "Error " + statusCode, Toast.LENGTH_SHORT).show();
                // On failure the screen closes instead of showing an empty or stale list; the
                // toast shows only the numeric status.
                EventListActivity.this.finish();
            }

            @Override
            public void onSuccess(final List<EventBean> events) {

                // A null result and an empty list are treated the same and both show the empty
                // text.
                if (events != null && !events.isEmpty()) {
                    // add to the list
                    eventListView.setAdapter(new EventAdapter(events));
                    // The listener is set again on each successful refresh, together with a new
                    // adapter.
                    eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                final AdapterView<?> parent,
                                final View view,
                                final int position,
                                final long id) {
                            // close activity
                            EventListActivity.this.finish();

                            // The finish() above only schedules the close, so the item can still
                            // be read and openEvent still starts the next screen within this call.
                            EventBean event = (EventBean) parent.getItemAtPosition(position);
                            openEvent(event);
                        }
                    });

                    // show list
                    progressBar.setVisibility(View.GONE);
                    eventListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // no events
                    progressBar.setVisibility(View.GONE);
                    eventListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                }

            }
        });

    }

    /**
     * Adapter to show the event list.
     */
    private class EventAdapter extends BaseAdapter {
        /**
         * The events are copied into the adapter's own list, so later changes to the caller's list
         * do not change the rows.
         */
        private List<EventBean> events = new ArrayList<EventBean>();

        public EventAdapter(final List<EventBean> events) {
            this.events.addAll(events);
        }

        /*
        @see  android.widget.BaseAdapter#areAllItemsEnabled()
         */
        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row.
            return false;
        }

        /*
        @see  android.widget.BaseAdapter#isEnabled(int)
         */
        @Override
        public boolean isEnabled(final int position) {
            // A row is clickable only when its event id is positive. For example, id 7 is enabled,
            // while id 0 or -1 is disabled and ignores taps.
            return getItem(position).getId() > 0;
        }

        /*
        @see  android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return events.size();
        }

        /*
        @see  android.widget.Adapter#getItem(int)
         */
        @Override
        public EventBean getItem(final int position) {
            return events.get(position);
        }

        /*
        @see  android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(final int position) {
            // The row id is the position, not the event id; the click handler reads the event
            // through getItemAtPosition.
            return position;
        }

        /*
        @see  android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A recycled row already carries its ViewHolder tag. Only a new inflation creates one,
            // which avoids repeated findViewById calls.
            View row = convertView;
            if (row == null) {
                // inflate
                row = LayoutInflater.from(EventListActivity.this).inflate(R.layout.event_item, parent, false);
                row.setTag(new ViewHolder(row));
            }

            EventBean event = getItem(position);
            ViewHolder holder = (ViewHolder) row.getTag();
            // The description is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            holder.description.setText(Html.fromHtml(event.getDescription()));

            String stateName;
            String state = event.getState().getName();

            // task states are shown with localized labels
            if ("task".equals(event.getCategory().getName())) {
                // The category "task" with state "completed" shows lblEventStateCompleted. A task
                // with any other state name, or a category other than "task", shows the raw state
                // name as it comes.
                switch (event.getState().getName()) {
                    case "completed_in_time":
                        stateName = getString(R.string.lblEventStateCompletedInTime);
                        break;
                    case "completed_out_of_time":
                        stateName = getString(R.string.lblEventStateCompletedOutOfTime);
                        break;
                    case "incompleted":
                        stateName = getString(R.string.lblEventStateIncompleted);
                        break;
                    case "completed":
                        stateName = getString(R.string.lblEventStateCompleted);
                        break;
                    default:
                        stateName = state;
                        break;
                }
            } else {
                stateName = state;
            }

            holder.state.setText(stateName);

            // A non-null color must be a string Color.parseColor accepts, such as "#RRGGBB".
            // Anything else throws IllegalArgumentException. Without one, a recycled row takes
            // the default color again, as the description has it.
            if (event.getState().getColor() != null) {
                holder.state.setTextColor(Color.parseColor(event.getState().getColor()));
            } else {
                holder.state.setTextColor(holder.description.getTextColors());
            }
            return row;
        }

    }

    /**
     * Holds the two TextViews found once when a row is inflated. It is stored as the row's tag and
     * reused each time the row is recycled.
     */
    private static class ViewHolder {
        public final TextView description;
        public final TextView state;

        /**
         * Creates a new {@link ViewHolder} instance.
         * @param view
         */
        public ViewHolder(final View view) {
            this.description = view.findViewById(R.id.description);
            this.state = view.findViewById(R.id.state);
        }

    }

}

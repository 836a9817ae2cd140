/*
 * Lists the guard's patrol rounds as expandable groups with their points as children, all read
 * from RoundManager. The adapter loads the rounds once when it is built and redraws when they
 * arrive; any RoundHolder, RoundWrapper, RoundDetails or RoundStub event on the bus redraws it
 * again. Each row fetches its own live data as it is drawn: a group asks for its completion
 * percentage and a child for its active check-ins.
 */
package com.garretor.segurapp.guard.activity;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansavik.dashboard.dto.patrol.PatrolRoundDto;
import com.lansavik.dashboard.dto.patrol.RoundPointDto;
import com.lansavik.dashboard.dto.task.RecurrentEventDTO;
import com.garretor.segurapp.guard.R;
import com.garretor.segurapp.guard.util.BusHolder;
import com.garretor.segurapp.guard.util.CronUtils;
import com.garretor.segurapp.guard.util.RoundManager;

import com.squareup.otto.Subscribe;

import app.patrol.round.RoundDetails;
import app.patrol.round.RoundHolder;
import app.patrol.round.RoundStub;
import app.patrol.round.RoundWrapper;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity displaying a collapsible list with the patrol rounds of this guard
 * and their points. Clicking on a point posts it on the bus and closes the
 * activity.
 */
public class PatrolStatusActivity extends ExpandableListActivity {

	/**
	 * Refreshes the list when a {@link RoundHolder} event is posted.
	 */
	@Subscribe
	public void on(final RoundHolder rounds) {
		((RoundsAdapter) getExpandableListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Refreshes the list when a {@link RoundWrapper} event is posted.
	 */
	@Subscribe
	public void on(final RoundWrapper roundWrapper) {
		((RoundsAdapter) getExpandableListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Refreshes the list when a {@link RoundDetails} event is posted.
	 */
	@Subscribe
	public void on(final RoundDetails roundDetails) {
		((RoundsAdapter) getExpandableListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Refreshes the list when a {@link RoundStub} event is posted.
	 */
	@Subscribe
	public void on(final RoundStub round) {
		((RoundsAdapter) getExpandableListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Click handler with the View signature a layout onClick needs; it only closes the screen.
	 */
	public void onClose(View view) {
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_status);
		getExpandableListView().setGroupIndicator(null);
		getExpandableListView().setDividerHeight(2);
		registerForContextMenu(getExpandableListView());
		// The adapter is set before registering on the bus because every subscriber casts
		// getExpandableListAdapter to RoundsAdapter; an event arriving earlier would find no
		// adapter.
		setListAdapter(new RoundsAdapter());

		BusHolder.register(this);

		// Set last but still in time: the rounds callback is delivered through the main-thread
		// scheduler after onCreate returns, and only then are group rows, which use this
		// formatter, drawn.
		timeFormatter = DateTimeFormat.forPattern(getString(R.string.fmtDateTime));
	}

	@Override
	protected void onDestroy() {
		// Unregisters before teardown so bus events stop reaching a finished activity.
		BusHolder.unregister(this);
		super.onDestroy();
	}

	/**
	 * Inner class responsible for rendering the layout of the list. It makes
	 * use of {@link RoundManager} to get the list of rounds assigned for
	 * display. The percentage status of the round is calculated by
	 * {@link RoundManager#calculatePercentage(PatrolRoundDto)}
	 * 
	 */
	private class RoundsAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			return getRounds().get(groupPosition).getPoints()
					.get(childPosition);
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return getRounds().get(groupPosition).getPoints()
					.get(childPosition).getId();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, final boolean isLastChild,
				final View convertView, final ViewGroup parent) {
			final View view = LayoutInflater.from(PatrolStatusActivity.this)
					.inflate(R.layout.point_row, parent, false);
			final RoundPointDto point = getRounds().get(groupPosition)
					.getPoints().get(childPosition);
			final TextView pointName = view
					.findViewById(R.id.id_point_name);
			final TextView checkins = view
					.findViewById(R.id.id_point_checkins);

			pointName.setText(getString(R.string.lblPointNameType,
					point.getName(), point.getType()));

			// Counts the active check-ins for this point and stores the count in the DTO; for
			// example 2 of 3 expected tints the row red, while 3 or more turns it green.
			RoundManager.get().getActiveCheckins(point.getId()).toList()
					.subscribe(list -> {

				point.setCheckins(list.size());
				checkins.setText(
						getString(R.string.lblPointCheckinsLeftFormated,
								point.getCheckins(),
								point.getExpectedCheckins()));
				if (list.size() < point.getExpectedCheckins())
					view.setBackgroundColor(
							getResources().getColor(R.color.g_trans_red_25));
				else
					view.setBackgroundColor(
							getResources().getColor(R.color.g_green));
			});

			// Rows handle their own clicks because isChildSelectable returns false.
			view.setOnClickListener((View v) -> {
				BusHolder.post(point);
				finish();
			});

			return view;
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			// Point counts come straight from each round's DTO; a round with no points expands to
			// nothing.
			return getRounds().get(groupPosition).getPoints().size();
		}

		@Override
		public Object getGroup(final int groupPosition) {
			return getRounds().get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return getRounds().size();
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return getRounds().get(groupPosition).getId();
		}

		@Override
		public View getGroupView(final int groupPosition,
				final boolean isExpanded, final View convertView,
				final ViewGroup parent) {
			View view = LayoutInflater.from(PatrolStatusActivity.this).inflate(
					R.layout.round_row, parent, false);

			final TextView titleTextView = view
					.findViewById(R.id.id_round_name);
			final TextView rangeTextView = view
					.findViewById(R.id.id_round_range);
			final TextView stateTextView = view
					.findViewById(R.id.id_round_state);

			final PatrolRoundDto round = getRounds().get(groupPosition);
			titleTextView.setText(round.getName());
			final RecurrentEventDTO rec = round.getRecurrentEvent();
			if (rec != null) {
				// For a recurring round the range runs from the cron's last execution to that
				// moment plus the event's duration, both printed with timeFormatter.
				final DateTime dt = CronUtils.lastExecution(rec.getCron());
				final AbstractInstant end = CronUtils.calculateEndOfExecution(dt, rec.getDuration());
				final String text = getString(R.string.patrol_row_range,
						dt.toString(timeFormatter), end.toString(timeFormatter));
				rangeTextView.setText(text);
			}
			else if (!"".equals(round.getHourFrom())
					&& !"".equals(round.getHourTo())) {
				// Fixed hours are shown as stored, but only when neither is the empty string.
				final String text = getString(R.string.patrol_row_range,
						round.getHourFrom(), round.getHourTo());
				rangeTextView.setText(text);
			}
			else {
				rangeTextView.setText("");
			}

			// Only rounds inside their time range get a percentage; others show a white inactive
			// label.
			if (RoundManager.isTimeRange(round))
				RoundManager
						.get().calculatePercentage(round)
						.subscribe((Integer percentage) -> {
							// 100 is green, 31 to 99 yellow and 30 or less red; for example 30 %
							// is red and 31 % yellow.
							int color = percentage == 100 ? R.color.g_green
									: percentage > 30 ? R.color.g_yellow
											: R.color.g_red;
							stateTextView
									.setTextColor(getResources().getColor(color));
							stateTextView.setText(percentage + " %");
						}, (Throwable throwable) -> {
							// A failed percentage leaves the state text as the layout inflated it
							// and records the error.
							FirebaseCrashlytics.getInstance().recordException(throwable);
						});
			else {
				stateTextView.setTextColor(
						getResources().getColor(R.color.g_white));
				stateTextView.setText(getString(R.string.lblInactive));
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition,
				final int childPosition) {
			return false;
		}

		/**
		 * Null until the getRounds callback delivers on the main thread, which then redraws the
		 * list. Until then getRounds() returns an empty list, so the view shows zero groups.
		 */
		private List<PatrolRoundDto> rounds;

		/**
		 * Subscribes once per adapter; the result replaces the list and triggers a redraw.
		 */
		public RoundsAdapter() {
			RoundManager.get().getRounds().observeOn(AndroidSchedulers.mainThread())
					.subscribe((final List<PatrolRoundDto> loadedRounds) -> {
						rounds = loadedRounds;
						notifyDataSetChanged();
					});
		}

		private List<PatrolRoundDto> getRounds() {
			return rounds == null ? new ArrayList<PatrolRoundDto>() : rounds;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Built in onCreate from the fmtDateTime pattern resource; used only for the cron-based range
	 * in group rows.
	 */
	private DateTimeFormatter timeFormatter;
}

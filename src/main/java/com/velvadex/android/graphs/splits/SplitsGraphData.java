package com.velvadex.android.graphs.splits;

import com.velvadex.android.workout.WorkoutDetailFragment;
import com.ua.sdk.MeasurementSystem;
import com.ua.sdk.workout.WorkoutDistanceEntry;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The splits of one workout: each item's distance entries, and once compiled its distance (meters),
 * time (seconds) and pace (seconds per meter) or speed (meters per second).
 */
public class SplitsGraphData {

	final List<SplitItem> items = new ArrayList<SplitItem>();

	@Inject
	public SplitsGraphData() {
	}

	public boolean hasData() {
		return !items.isEmpty();
	}

	public SplitItem addNewItem(SplitInterval interval, WorkoutDetailFragment.GraphType graphType, MeasurementSystem measurementSystem) {
		SplitItem item = new SplitItem(graphType);
		items.add(item);
		return item;
	}

	/** Each split runs from the last entry of the one before it (or the start) to its own last. */
	public void compile() {
		double startDistance = 0;
		double startOffset = 0;
		for (SplitItem item : items) {
			if (!item.entries.isEmpty()) {
				WorkoutDistanceEntry last = item.entries.get(item.entries.size() - 1);
				item.distance = last.getDistance() - startDistance;
				item.time = last.getOffset() - startOffset;
				item.value = item.graphType == WorkoutDetailFragment.GraphType.SPEED ? item.distance / item.time : item.time / item.distance;
				startDistance = last.getDistance();
				startOffset = last.getOffset();
			}
		}
	}

	public static class SplitItem {
		final WorkoutDetailFragment.GraphType graphType;
		final List<WorkoutDistanceEntry> entries = new ArrayList<WorkoutDistanceEntry>();
		boolean complete;
		double distance;
		double time;
		double value;

		SplitItem(WorkoutDetailFragment.GraphType graphType) {
			this.graphType = graphType;
		}

		public void setIsComplete(boolean complete) {
			this.complete = complete;
		}

		public void addTimeSeriesEntry(WorkoutDistanceEntry entry) {
			entries.add(entry);
		}
	}
}

/*
 * Reads a recording's time series samples by local id from the handset's workout database. The
 * database is an injected field.
 */
package com.velvadex.android.dal.workouts.timeseries;

import com.velvadex.android.api.CustomUrlBuilder;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.workouts.TimeSeries;
import com.velvadex.android.dal.workouts.WorkoutDatabase;
import com.velvadex.android.dal.workouts.WorkoutManager;

import java.util.List;

import javax.inject.Inject;

/**
 * The injected form of the time series retriever: a recording's samples, by local id, from the
 * handset's workout database.
 */
public class TimeSeriesRetriever extends Retriever<Long, List<TimeSeries>, WorkoutManager.TimeSeriesListCallback> {

	@Inject
	WorkoutDatabase workoutDatabase;
	@Inject
	CustomUrlBuilder customUrlBuilder;

	/**
	 * Injected fields are filled only after construction, so retrieveData needs the injector to
	 * have run first.
	 */
	public TimeSeriesRetriever() {
	}

	@Override
	protected List<TimeSeries> retrieveData(Long localId) {
		// Reads the database directly, blocking the thread the Retriever runs this on.
		return workoutDatabase.getTimeSeries(localId);
	}
}

package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.dal.ExecutorTask;

/**
 * Background task that saves each given time series point to the local workout database.
 */
class AddTimeSeries extends ExecutorTask<TimeSeries, Void, Void>
{
	private Context appContext;
	private WorkoutDatabase database;
	
	/**
	 * Constructor
	 * @param c
	 */
    public AddTimeSeries(Context c)
    {
		// Keeps the application context rather than the caller's, so an activity passed in is not
		// held by this task or the database.
		this.appContext = c.getApplicationContext();
		this.database   = WorkoutDatabase.getInstance(appContext);
    }
	
    /**
     * Executor that just saves the time series points to the database
     * @param series
     * @return null
     */
	@Override
	protected Void onExecute(TimeSeries... series)
	{
		// Points are saved one at a time in argument order; no arguments means nothing is saved.
		for(TimeSeries point : series)
		{
			database.addTimeSeries(point);
		}
		return null;
	}

}

/*
 * Loads the stored samples for one id from WorkoutDatabase and thins them out for the Retriever
 * callback. Runs of consecutive samples whose time offsets fall in the same span-sized bucket are
 * merged into one TimeSeries through mergePoints.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.dal.Retriever;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class TimeSeriesRetriever extends Retriever<Long, List<TimeSeries>, WorkoutManager.TimeSeriesListCallback> {

	/**
	 * Bucket width used on time offsets. With 1000, offsets 0, 400, 999, 1000 and 2500 form the
	 * groups [0, 400, 999], [1000] and [2500].
	 */
	private long span = 1000L;
	
	private Context appContext;
	private WorkoutDatabase database;

	public TimeSeriesRetriever( Context c ) {
		appContext = c.getApplicationContext();
		database = WorkoutDatabase.getInstance(appContext);
	}
	
	@Override
	protected List<TimeSeries> retrieveData(Long params) {
		List<TimeSeries> result = null;
		
		List<TimeSeries> databaseResult = database.getTimeSeries(params);
		// When the database returns null, the result stays null rather than becoming an empty
		// list.
		if( databaseResult != null ) {
			int size = databaseResult.size();
			result = new ArrayList<TimeSeries>(size);
			
			// consecutive points whose time offsets fall in the same span are merged into one
			for( int i=0; i<size; ) {
				LinkedList<TimeSeries> points = new LinkedList<TimeSeries>();
				int count = 0;
				
				long base = databaseResult.get(i).getTimeOffset() / span;
				
				// Only consecutive points join a group, so a later point that falls back into an
				// earlier bucket starts a group of its own.
				for( ; (i+count) < size && (databaseResult.get(i+count).getTimeOffset().longValue() / span) == base; count++ ) {
					points.add(databaseResult.get(i+count));
				}
				
				result.add(TimeSeries.mergePoints(points));
				i+=count;
 			}
		}
		
		return result;
	}

}

/*
 * Assembles paged lists of workouts, reading each page from the local workout database and asking
 * the server only when the database holds fewer rows than the page size. Server results are merged
 * without duplicate ids, saved to the database on a background task, sorted newest first and
 * trimmed to the page size. The static current flag and serverCount are shared by every instance.
 * The first retrieval, or any forced refresh, wipes server-saved rows and resets the count. Each
 * returned WorkoutsList carries the last count the server reported, or Integer.MAX_VALUE if none
 * has arrived since the reset.
 */
package com.velvadex.android.dal.workouts;

import android.content.Context;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;
import com.velvadex.android.storage.UserInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class WorkoutsListRetriever extends Retriever<Integer, WorkoutsList, WorkoutManager.WorkoutsListCallback> {

	public static final String GET_WORKOUTS_METHOD = "get_workouts";
	
	public static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Used as the total until a server reply reports one.
	 */
	private static final int SERVER_COUNT_UNKNOWN = Integer.MAX_VALUE;
	
	/**
	 * Shared by all instances: it stays false until the first retrieval has cleared the
	 * server-saved rows, so that clearing happens once unless a refresh is forced.
	 */
	private static boolean current = false;
	private static int serverCount = SERVER_COUNT_UNKNOWN;
	
	private int pageSize = DEFAULT_PAGE_SIZE;
	private Long userId = null;
	
	public WorkoutsListRetriever(Context context, Long userId, int pageSize) {
		this.pageSize = pageSize;
		this.userId = userId;
		WorkoutDatabase.init(context);
	}
	
	public WorkoutsListRetriever(Context context, Long userId) {
		this(context, userId, DEFAULT_PAGE_SIZE);
	}
	
	protected WorkoutsList retrieveData(Integer page) {
		WorkoutsList response = null;
		
		try {
			WorkoutDatabase database = WorkoutDatabase.getInstance();
			
			// If this data is being refreshed, delete all local server-saved data and reset the server count
			if(getForceRefresh() || !current) {
				database.deleteAllWorkoutInfoIsServerSaved();
				serverCount = SERVER_COUNT_UNKNOWN;
				current = true;
			}
			
			// Pages are zero-based: with pageSize 10, page 2 gives minIndex 20 and maxIndex 30,
			// and the database query returns up to 10 rows starting at offset 20.
			int minIndex = page * pageSize;
			int maxIndex = minIndex + pageSize;
			
			// retrieve data from local database first
			List<WorkoutInfo> workouts = getWorkoutListFromDatabase(userId, minIndex, maxIndex);
			
			// If there is a shortfall, retrieve data from the server
			if(workouts.size() < pageSize) {
				WorkoutsList serverWorkouts = getWorkoutListFromServer(page);
				if(serverWorkouts != null && serverWorkouts.getWorkouts() != null) {
					// Update our current server count
					serverCount = serverWorkouts.getWorkoutsCount();
					
					// Add the needed workouts to our data set if they are not already there, also remove duplicates from server list
					List<WorkoutInfo> workoutsFromServer = serverWorkouts.getWorkouts();
					// Example: 7 local workouts with pageSize 10 give serverDataNeeded 3, and a
					// server list of only 2 lowers it to 2. This value only decides whether the
					// merge runs; the loop adds every non-duplicate server workout, and the trim
					// below cuts any excess.
					int serverDataNeeded = pageSize - workouts.size();
					if(workoutsFromServer.size() < serverDataNeeded) {
						serverDataNeeded = workoutsFromServer.size();
					}
					
					if(serverDataNeeded > 0) {
						List<WorkoutInfo> duplicates = new ArrayList<>();
						
						for(WorkoutInfo workoutFromServer : workoutsFromServer) {
							boolean isDuplicate = false;
							for(WorkoutInfo workoutFromMemory : workouts) {
								if(workoutFromServer.getWorkoutId().equals(workoutFromMemory.getWorkoutId())) {
									isDuplicate = true;
									break;
								}
							}
							
							if(!isDuplicate) {
								workouts.add(workoutFromServer);
							}
							else {
								duplicates.add(workoutFromServer);
							}
						}

						// After this, the server list holds only workouts that were not already on
						// the page, and only those are saved.
						workoutsFromServer.removeAll(duplicates);
					}
					
					// Save any new workouts into the local database
					if(workoutsFromServer.size() > 0) {
						// The save runs on a background task with its own copy of the list, so
						// retrieveData returns without waiting for the write.
						SaveListToDatabase saveListToDatabase = new SaveListToDatabase(workoutsFromServer);
						saveListToDatabase.execute();
					}
				}
			}
			
			// Sort the data by date/time
			MyWorkoutInfoComparator comparator = new MyWorkoutInfoComparator();
			// Sorting newest first before the trim ensures the rows kept on the page are the
			// latest ones.
			Collections.sort(workouts, comparator);
			// A page holds pageSize workouts: server workouts past it are stored above and come
			// from the database with the next page.
			while(workouts.size() > pageSize) {
				workouts.remove(workouts.size() - 1);
			}
			
			// Build response object using data returned and current server count
			response = new WorkoutsList(serverCount, workouts);
		}
		catch(InvalidParameterException e) {
			// An invalid parameter is logged, and retrieveData returns null instead of a partial
			// list.
			MmfLogger.error("", e);
		}
		
		return response;
	}
	
	protected List<WorkoutInfo> getWorkoutListFromDatabase(Long userId, int minIndex, int maxIndex) {
		List<WorkoutInfo> workouts = null;
		
		try {
			WorkoutDatabase database = WorkoutDatabase.getInstance();
			int localCount = database.getWorkoutInfoCount();
			// If the database holds fewer rows than minIndex, no query runs and the page comes
			// back empty, which sends the whole page to the server. When localCount equals
			// minIndex, the query still runs.
			if(localCount >= minIndex) {
				int limit = maxIndex - minIndex;
				workouts = database.getWorkoutInfoList(userId, minIndex, limit);
			}
		}
		catch(InvalidParameterException e) {
			MmfLogger.error("", e);
		}
		catch(SQLException e) {
			MmfLogger.error("", e);
		}
		
		if(workouts == null) {
			// On no rows or an error, a fresh mutable list is returned, because retrieveData
			// appends server workouts to it.
			workouts = new ArrayList<>(pageSize + 1);
		}
		
		return workouts;
	}
	
	protected WorkoutsList getWorkoutListFromServer(Integer page) {
		WorkoutsList response = null;
		
		try {
			MMFAPIParameters apiParams = new MMFAPIParameters((MMFAPIParameters)null);
			// The server request uses the signed-in user from UserInfo, not the userId given to
			// the constructor, which only filters the database query.
			apiParams.put("user_id", UserInfo.getUserId());
			apiParams.put("user_key", UserInfo.getUserKey());
			apiParams.put("limit", pageSize);
			// Uses the same zero-based offset as minIndex, so page 2 with pageSize 10 asks for
			// records from 20.
			apiParams.put("start_record", page * pageSize);
			String url = MMFAPI.composeUrl("workouts/", GET_WORKOUTS_METHOD, apiParams.getParameters());
			
			WorkoutsListServerRequest serverRequest = new WorkoutsListServerRequest();
			serverRequest.doGetRequest(url);
			
			setStatus(serverRequest.getHttpStatus());
			// The data object is returned as parsed; retrieveData checks whether its workouts list
			// is null.
			if(serverRequest.getHttpResponse() != null) {
				response = serverRequest.getHttpResponse().getData();
			}
		}
		catch(InvalidParameterException | UnsupportedEncodingException e) {
			setStatus(400);
		}
		
		return response;
	}
	

	// Inner Classes
	
	protected static class WorkoutsListWrapper extends Response31<WorkoutsList> {
		public static WorkoutsListWrapper parseData(InputStream data) {
			return WorkoutsListWrapper.fromJson(data, WorkoutsListWrapper.class);
		}
	}

	protected static class WorkoutsListServerRequest extends ServerRequest<WorkoutsListWrapper> {
		@Override
		public WorkoutsListWrapper parseResponse(InputStream data) {
			return WorkoutsListWrapper.parseData(data);
		}	
	}
	
	/**
	 * Orders workouts newest first: the later date comes first, and on equal dates the later start
	 * time comes first. A null workout, date or start time sorts before a non-null one, and two
	 * nulls compare equal.
	 */
	private class MyWorkoutInfoComparator implements Comparator<WorkoutInfo> {

		public int compare(WorkoutInfo obj1, WorkoutInfo obj2)
		{
			int value = 0;

			if(obj1 != null || obj2 != null)
			{
				if(obj1 != null && obj2 == null) {
					value = 1;
				}
				else if(obj1 == null && obj2 != null) {
					value = -1;
				}
				else if(obj1.getDate() != null || obj2.getDate() != null)
				{
					if (obj1.getDate() != null && obj2.getDate() == null){
						value = 1;
					}
					else if (obj1.getDate() == null && obj2.getDate() != null){
						value = -1;
					}
					else if(obj1.getDate().getTimeInMillis() == obj2.getDate().getTimeInMillis()) {
						// date field equal, compare startTimes
						if(obj1.getStartTime() != null || obj2.getStartTime() != null)
						{
							if(obj1.getStartTime() != null && obj2.getStartTime() == null) {
								value = 1;
							}
							else if(obj1.getStartTime() == null && obj2.getStartTime() != null){
								value = -1;
							}
							else if(obj1.getStartTime().getTimeInMillis() != obj2.getStartTime().getTimeInMillis()) {
								// Returns 1 when obj1 starts earlier, which places the earlier
								// workout after the later one.
								value = obj1.getStartTime().getTimeInMillis() < obj2.getStartTime().getTimeInMillis() ? 1 : -1;
							}
						}
					} else {
						value = obj1.getDate().getTimeInMillis() < obj2.getDate().getTimeInMillis() ? 1 : -1;
					}
				}
			}

			return value;
		}

	}

	protected static class SaveListToDatabase extends ExecutorTask<Void, Void, Void> {

		private List<WorkoutInfo> workouts;

		public SaveListToDatabase(List<WorkoutInfo> workouts) {
			// Copies the list so that later removals from the caller's list do not change what the
			// background save writes.
			this.workouts = new ArrayList<>(workouts.size());
			this.workouts.addAll(workouts);
		}

		@Override
		protected Void onExecute(Void... arg0) {
			WorkoutDatabase database = WorkoutDatabase.getInstance();
			database.addWorkoutInfo(workouts);
			return null;
		}

	}
	
}

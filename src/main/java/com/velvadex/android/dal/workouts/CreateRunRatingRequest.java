/*
 * Sends a post-run rating for one workout to the server as a POST and parses the reply into a
 * CreateRunRatingResponse. The caller builds the request with credentials, the workout id and a
 * RunRating, then calls doRequest, which turns the rating into its numeric server code through the
 * static table and posts it; parseResponse hands the returned stream to Response31.fromJson.
 */
package com.velvadex.android.dal.workouts;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.EnumMap;

import org.apache.http.entity.StringEntity;

public class CreateRunRatingRequest extends ServerRequest<CreateRunRatingResponse>
{
	private String user;
	private String password;
	private Long workoutId;
	private RunRating runRating;
	
	/**
	 * Fixed lookup from each RunRating to the integer the server expects, filled once by the
	 * static block below; for example KICK goes out as rating 4.
	 */
	private static EnumMap<RunRating,Integer> serverRatings = new EnumMap<RunRating,Integer>(RunRating.class);
	
	static
	{
		serverRatings.put(RunRating.HAPPY, 1);
		serverRatings.put(RunRating.STRONG, 2);
		serverRatings.put(RunRating.EASY, 3);
		serverRatings.put(RunRating.KICK, 4);
		serverRatings.put(RunRating.GOAL, 5);
	}

	public CreateRunRatingRequest(String user, String password, Long workoutId, RunRating runRating)
	{
		this.user = user;
		this.password = password;
		this.workoutId = workoutId;
		this.runRating = runRating;
	}

	public int doRequest() throws UnsupportedEncodingException
	{
		MMFAPIParameters parameters = new MMFAPIParameters("json");
		parameters.put("u", user);
		parameters.put("p", password);
		parameters.put("workout", workoutId);
		parameters.put("rating", serverRatings.get(runRating));
		
		// The API host setting (MMFApplication.apiEndpoint), when given, points this at that host too.
		String url = MMFApplication.apiEndpoint == null ? "https://www.velvadex.com/workout/metadata/set/"
				: MMFAPI.composeUrlNoVersion("workout/metadata/", "set/", null);
		// MMFAPI.composeParams serializes the parameter map into the request body, so the
		// credentials travel in the POST body and not in the URL.
		StringEntity postEntity = new StringEntity(MMFAPI.composeParams(parameters.getParameters()));
		return doPostRequest(url, postEntity);
	}

	@Override
	public CreateRunRatingResponse parseResponse(InputStream is)
	{
		return Response31.fromJson(is, CreateRunRatingResponse.class);
	}


}

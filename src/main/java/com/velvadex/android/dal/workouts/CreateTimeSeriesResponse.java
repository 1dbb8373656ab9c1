/*
 * Parses the reply to a time-series upload into a Response31 whose data part reports whether the
 * server ignored points.
 */
package com.velvadex.android.dal.workouts;

import com.google.gson.annotations.SerializedName;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;

public class CreateTimeSeriesResponse extends Response31<CreateTimeSeriesResponse.CreateTimeSeriesData>
{

	public static CreateTimeSeriesResponse parseData(InputStream is)
	{
		return Response31.fromJson(is, CreateTimeSeriesResponse.class);
		
	}
	
	public static class CreateTimeSeriesData
	{
		@SerializedName("ignored")
		private Integer pointsIgnored;
		
		public boolean removedPoints()
		{
			// True only when the server's ignored field equals 1; any other count gives false.
			return pointsIgnored == 1;
		}
	}

}

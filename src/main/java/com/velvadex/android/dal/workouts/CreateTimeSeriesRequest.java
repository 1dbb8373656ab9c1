/*
 * Uploads a workout's recorded time-series points to the version 3.1 workouts API and parses the
 * server's reply. doRequest first scans the points for per-metric min and max values with
 * getTimeSeriesAggregates. It then builds one JSON payload holding the start time, the distance
 * total, those aggregates, the points as CSV rows from getCsv, and a unit table. Finally it posts
 * that payload together with the credentials and the workout id as form parameters. The helpers
 * take their inputs as arguments instead of reading fields, so each can be called on its own, and
 * doRequest is what ties them together.
 */
package com.velvadex.android.dal.workouts;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.api.data.TimeSeriesInfo;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.ServerRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTimeSeriesRequest extends ServerRequest<CreateTimeSeriesResponse>
{
	/**
	 * API method name passed to composeUrlByVersion when building the upload URL.
	 */
	public static final String ADD_TIME_SERIES_METHOD = "add_time_series";
	
	private String user;
	private String password;
	private Long workoutId;
	/**
	 * Milliseconds, since createAddTimeSeriesJSONObject divides it by 1000 to get start_ts in
	 * seconds.
	 */
	private Long startTime;
	/**
	 * Sent under totals; the constructor takes a primitive double, so this is never null when it
	 * comes from there.
	 */
	private Double distanceMiles;
	private List<TimeSeries> timeSeries;
	
	public CreateTimeSeriesRequest(String user, String password, long workoutId, long startTime, double distanceMiles, List<TimeSeries> timeSeries)
	{
		this.user = user;
		this.password = password;
		this.workoutId = workoutId;
		this.startTime = startTime;
		this.distanceMiles = distanceMiles;
		this.timeSeries = timeSeries;
	}
	
	public int doRequest()
			throws JSONException, InvalidParameterException, UnsupportedEncodingException
	{
		// Aggregates are computed before the payload because createAddTimeSeriesJSONObject embeds
		// them.
		Set<TimeSeriesInfo> aggregates = getTimeSeriesAggregates(timeSeries);
		JSONObject data = createAddTimeSeriesJSONObject(workoutId, startTime, distanceMiles, timeSeries, aggregates);
		
		MMFAPIParameters parameters = new MMFAPIParameters("json");
		parameters.put("u", user);
		parameters.put("p", password);
		parameters.put("workout_id", workoutId);
		// The whole payload travels as the single data parameter, and workout_id appears both here
		// and inside the payload.
		parameters.put("data", data);

		String url = MMFAPI.composeUrlByVersion("3.1", "workouts/", null, ADD_TIME_SERIES_METHOD);
		StringEntity postEntity = new StringEntity(MMFAPI.composeParams(parameters.getParameters()));
		return doPostRequest(url, postEntity);		
	}
	
	@Override
	public CreateTimeSeriesResponse parseResponse(InputStream is)
	{
		return CreateTimeSeriesResponse.parseData(is);
	}
	
	/**
	 * Gets aggregate values of HR, cadence and power from the time series points
	 * @param timeSeries
	 * @return A set of the aggregates
	 */
	protected Set<TimeSeriesInfo> getTimeSeriesAggregates(List<TimeSeries> timeSeries)
	{
		// The TreeMap is keyed by metric type, so it holds at most one running entry per metric.
		// TimeSeriesInfo's min and max are strings, so every comparison below parses them back to
		// numbers.
		TreeMap<TimeSeriesInfo.TYPE, TimeSeriesInfo> seriesInfo = new TreeMap<TimeSeriesInfo.TYPE, TimeSeriesInfo>();
		if(timeSeries != null)
		{
			for(Iterator<TimeSeries> tsp = timeSeries.iterator(); tsp.hasNext();)
			{
				TimeSeries point = tsp.next();
				
				Integer hr = point.getHeartRate();
				// A point without a heart rate is skipped for this metric only, and the first
				// reading seeds both min and max. Example: readings 150, 142, 160 end with min
				// "142" and max "160".
				if(hr != null)
				{
					TimeSeriesInfo tsi = seriesInfo.get(TimeSeriesInfo.TYPE.HEARTRATE);
					if (tsi == null)
					{
						tsi = new TimeSeriesInfo(TimeSeriesInfo.TYPE.HEARTRATE);
						tsi.setMax(hr.toString());
						tsi.setMin(hr.toString());
						seriesInfo.put(TimeSeriesInfo.TYPE.HEARTRATE, tsi);
					} 
					else 
					{
						if (Integer.parseInt(tsi.getMin()) > hr)
						{
							tsi.setMin(hr.toString());
						}
						if (Integer.parseInt(tsi.getMax()) < hr)
						{
							tsi.setMax(hr.toString());
						}
					}
				}
				
				// Power is compared as doubles, so the stored strings read like "250.0".
				Double pwr = point.getPower();
				if(pwr != null)
				{
					TimeSeriesInfo tsi = seriesInfo.get(TimeSeriesInfo.TYPE.POWER);
					if (tsi == null)
					{
						tsi = new TimeSeriesInfo(TimeSeriesInfo.TYPE.POWER);
						tsi.setMin(pwr.toString());
						tsi.setMax(pwr.toString());
						seriesInfo.put(TimeSeriesInfo.TYPE.POWER, tsi);
					} 
					else 
					{
						if (Double.parseDouble(tsi.getMin()) > pwr)
						{
							tsi.setMin(pwr.toString());
						}
						if (Double.parseDouble(tsi.getMax()) < pwr)
						{
							tsi.setMax(pwr.toString());
						}				
					}
				}

				Integer cad = point.getCadence();
				if(cad != null)
				{
					TimeSeriesInfo tsi = seriesInfo.get(TimeSeriesInfo.TYPE.CADENCE);
					if (tsi == null)
					{
						tsi = new TimeSeriesInfo(TimeSeriesInfo.TYPE.CADENCE);
						tsi.setMin(cad.toString());
						tsi.setMax(cad.toString());
						seriesInfo.put(TimeSeriesInfo.TYPE.CADENCE, tsi);
					} 
					else 
					{
						if (Integer.parseInt(tsi.getMin()) > cad)
						{
							tsi.setMin(cad.toString());
						}
						if (Integer.parseInt(tsi.getMax()) < cad)
						{
							tsi.setMax(cad.toString());
						}	
					}
				}
			}
		}
		
		// A metric that never had a reading gets no entry, so an empty or null list yields an
		// empty set.
		HashSet<TimeSeriesInfo> set = new HashSet<TimeSeriesInfo>();
		for (Iterator<TimeSeriesInfo.TYPE> iterator = seriesInfo.keySet().iterator(); iterator.hasNext();)
		{
			set.add(seriesInfo.get(iterator.next()));
		}
		return set;
	}
	
	/**
	 * Creates the JSON object used in add_time_series
	 * @param workoutId
	 * @param startTime
	 * @param distanceMiles
	 * @param timeSeries
	 * @param aggregates
	 * @return the JSON object
	 * @throws JSONException
	 */
	protected JSONObject createAddTimeSeriesJSONObject(Long workoutId, long startTime, Double distanceMiles, List<TimeSeries> timeSeries, Set<TimeSeriesInfo> aggregates) throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("workout_id", workoutId);
		data.put("v", 1);
		// Converts milliseconds to seconds and keeps the millisecond part as a fraction; startTime
		// / 1000 is long division. Example: 1500 ms gives 0.5 + 1 = 1.5.
		Double ts = ((double)(startTime % 1000) / 1000d) + (startTime / 1000);
		data.put("start_ts", ts);
		data.put("lap", 0);
		
		if(distanceMiles != null)
		{
			JSONObject totals = new JSONObject();
			totals.put("distance", distanceMiles);
			data.put("totals", totals);
		}
		
		JSONObject aggs = getAggregates(aggregates);
		// The aggregates key is added only when at least one metric produced values.
		if(aggs.length() > 0)
		{
			data.put("aggregates", aggs);
		}
		
		JSONObject csv = getCsv(timeSeries);
		data.put("csv", csv);

		// Units cover the CSV value columns; td and timestamp have none listed.
		JSONObject units = new JSONObject();
		units.put("hr", "beats/min");
		units.put("lat", "degrees latitude");
		units.put("lng", "degress longitude");
		units.put("speed", "mi/hr");
		units.put("cadence", "rev/min");
		units.put("power", "watt");	
		data.put("units", units);
		
		return data;
	}
	
	/**
	 * Creates the JSON object for the aggregate data
	 * @param aggregates
	 * @return the JSON object
	 * @throws JSONException
	 */
	protected JSONObject getAggregates(Set<TimeSeriesInfo> aggregates) throws JSONException
	{
		JSONObject aggs = new JSONObject();
		// A null or empty set yields an empty object, which createAddTimeSeriesJSONObject then
		// leaves out.
		if(aggregates != null && aggregates.size() > 0)
		{
			for(Iterator<TimeSeriesInfo> iter = aggregates.iterator(); iter.hasNext();)
			{
				TimeSeriesInfo aggregate = iter.next();
				JSONObject values = new JSONObject();
				if (aggregate.getMin() != null)
				{
					values.put("min", aggregate.getMin());
				}
				if (aggregate.getMax() != null)
				{
					values.put("max", aggregate.getMax());
				}		
				if (aggregate.getAvg() != null) 
				{
					values.put("avg", aggregate.getAvg());
				}
				
				// An entry with no min, max or avg is dropped. EMPTY and unmapped types are
				// dropped too, because type stays empty and the check below skips them.
				if (values.length() > 0)
				{
					String type = "";
					
					switch (aggregate.getType()) 
					{
						case HEARTRATE: type = "hr";
										break;					
						case CADENCE: type = "cadence";
										break;
						case POWER: type = "power";
										break;
						case EMPTY: MmfLogger.error("Bad use of addTimeSeries, should not send TimeSeriesInfo with EMPTY type!  Shame on you, sit in the corner.");
										break;
						default:
										break;
					}
					if(type.length() > 0)
					{
						aggs.put(type, values);
					}
				}
			}
		}
		return aggs;
	}
	
	/**
	 * Creates the JSON object for the time series points
	 * @param timeSeries
	 * @return the JSON object
	 * @throws JSONException
	 */
	protected static JSONObject getCsv(List<TimeSeries> timeSeries) throws JSONException
	{
		JSONObject csv = new JSONObject();
		// The header fixes the column order of every row built below, so changing one means
		// changing the other.
		csv.put("header", "td,lat,lng,hr,speed,cadence,power,timestamp");
		JSONArray csvData = new JSONArray();
		TimeSeries point;
		for(Iterator<TimeSeries> iter = timeSeries.iterator(); iter.hasNext();)
		{
			point = iter.next();
			// A null field leaves an empty slot between commas so the columns stay aligned. td is
			// the time offset in seconds with a fraction, so 2500 ms becomes 2.5. timestamp uses
			// long division and drops the milliseconds, so 1500 ms becomes 1.
			StringBuilder s =  
			new StringBuilder ()
				.append(point.getTimeOffset() == null ? "" : point.getTimeOffset() / 1000.0d)
				.append(",")
			    .append(point.getLatitude() == null ? "" : point.getLatitude())
			    .append(",")
			    .append(point.getLongitude() == null ? "" : point.getLongitude())
			    .append(",")
			    .append(point.getHeartRate() == null ? "" : point.getHeartRate())
			    .append(",")
			    .append(point.getSpeed() == null ? "" : point.getSpeed())
			    .append(",")
			    .append(point.getCadence() == null ? "" : point.getCadence())
			    .append(",")
			    .append(point.getPower() == null ? "" : point.getPower())
			    .append(",")
			    .append(point.getTimestamp() == null ? "" : point.getTimestamp() / 1000l);
			csvData.put(s.toString());
		}
		csv.put("data", csvData);
		return csv;
	}
}

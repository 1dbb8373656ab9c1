/*
 * Maps one workout sample row of the timeseries table through ORMLite: a local id, a timestamp and
 * a time offset, which are required, plus optional distance, speed, heart rate, cadence, power and
 * position. A sample can be built from raw values, from an android Location, copied from another
 * sample, or merged from a list, and mergePoints chooses among the last two by list size. A merge
 * adds the distances, averages every other optional value over the points that carry it, and keeps
 * the time of the latest point. getLocation turns a sample back into a Location, and
 * convertTimeSeriesToLocations does this for a whole list under the provider name "gps".
 */
package com.velvadex.android.dal.workouts;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "timeseries")
public class TimeSeries {
	protected static final String COLUMN_ID = "id";
	protected static final String COLUMN_LOCAL_ID = "localId";
	protected static final String COLUMN_TIMESTAMP = "timestamp";
	protected static final String COLUMN_TIME_OFFSET = "timeOffset";
	protected static final String COLUMN_DISTANCE = "distance";
	protected static final String COLUMN_SPEED = "speed";
	protected static final String COLUMN_HEARTRATE = "heartRate";
	protected static final String COLUMN_CADENCE = "cadence";
	protected static final String COLUMN_POWER = "power";
	protected static final String COLUMN_LONGITUDE = "longitude";
	protected static final String COLUMN_LATITUDE = "latitude";
	protected static final String COLUMN_ALTITUDE = "altitude";


	/**
	 * Filled in by the database on insert, so it stays null on samples built or merged in memory.
	 */
	@DatabaseField(columnName=COLUMN_ID, generatedId=true)
	private Integer id;
	/**
	 * Required column; a merged sample takes it from the first point of its list.
	 */
	@DatabaseField(columnName=COLUMN_LOCAL_ID, canBeNull=false)
	private Long localId; 
	
	@DatabaseField(columnName=COLUMN_TIMESTAMP, canBeNull=false)
	private Long timestamp;

	/**
	 * TimeSeriesRetriever divides this value by its span to decide which stored points get merged
	 * together.
	 */
	@DatabaseField(columnName=COLUMN_TIME_OFFSET, canBeNull=false)
	private Long timeOffset;

	@DatabaseField(columnName=COLUMN_DISTANCE)
	Double distance;

	@DatabaseField(columnName=COLUMN_SPEED)
	public Double speed;

	@DatabaseField(columnName=COLUMN_HEARTRATE)
	private Integer heartRate;
	
	@DatabaseField(columnName=COLUMN_CADENCE)
	private Integer cadence;
	
	@DatabaseField(columnName=COLUMN_POWER)
	private Double power;
	
	@DatabaseField(columnName=COLUMN_LONGITUDE)
	private Double longitude;
	
	@DatabaseField(columnName=COLUMN_LATITUDE)
	private Double latitude;
	
	@DatabaseField(columnName=COLUMN_ALTITUDE)
	private Double altitude;
	
	/**
	 * An empty list gives null, and a null list throws NullPointerException from size().
	 */
	public static TimeSeries mergePoints( List<TimeSeries> points ) {
		TimeSeries result;
		
		int size = points.size();
		if( size == 0 ) {
			result = null;
		} else if( size == 1 ) {
			// A single point is copied rather than merged, so its null distance stays null; the
			// merge constructor would turn it into 0.0.
			result = new TimeSeries( points.get( 0 ));
		} else {
			result = new TimeSeries( points );
		}
		
		return result;
	}
	
	/**
	 * A null list gives null. Otherwise each element becomes a Location in list order, so the
	 * result has the same size as the input.
	 */
	protected static List<Location> convertTimeSeriesToLocations( List<TimeSeries> timeSeries ) {
		List<Location> result = null;

		if( timeSeries != null ) {
			result = new ArrayList<Location>( timeSeries.size() );

			for( TimeSeries series: timeSeries ) {
				result.add( series.getLocation("gps") );
			}
		}

		return result;
	}
	
	protected TimeSeries() {
	}

	public TimeSeries( long localId, 
			long timeStamp, 
			long timeOffset, 
			Double distance,
			Double speed,
			Integer heartRate,
			Integer cadence,
			Double power,
			Location location ) {
		// A null Location leaves longitude, latitude and altitude all null.
		this(
				localId, 
				timeStamp, 
				timeOffset, 
				distance,
				speed,
				heartRate,
				cadence,
				power,
				location != null?location.getLongitude():null, 
				location != null?location.getLatitude():null,
				location != null?location.getAltitude():null
				);
	}

	public TimeSeries(long localId, 
			long timeStamp, 
			long timeOffset, 
			Double distance,
			Double speed,
			Integer heartRate,
			Integer cadence,
			Double power,
			Double longitude,
			Double latitude,
			Double altitude ) {

		this.localId = localId;
		this.timestamp = timeStamp;
		this.timeOffset = timeOffset;

		this.distance = distance;
		this.speed = speed;
		this.heartRate = heartRate;
		this.cadence = cadence;
		this.power = power;

		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
	}

	/**
	 * Copies every mapped value except id, so the copy is an unsaved row.
	 */
	public TimeSeries( TimeSeries point ) {
		this.localId = point.localId;
		this.timestamp = point.timestamp;
		this.timeOffset = point.timeOffset;

		this.distance = point.distance;
		this.speed = point.speed;
		this.heartRate = point.heartRate;
		this.cadence = point.cadence;
		this.power = point.power;
		
		this.longitude = point.longitude;
		this.latitude = point.latitude;
		this.altitude = point.altitude;
	}

	/**
	 * The list must not be empty: points.get(0) throws on an empty list after the loop has run.
	 */
	public TimeSeries( List<TimeSeries> points ) {
		Long timeStamp = 0L;
		Long timeOffset = 0L;

		Double distance = 0.0;

		Double speed = 0.0;
		int speedCount = 0;

		Integer heartRate = 0;
		int heartRateCount = 0;
		
		Integer cadence = 0;
		int cadenceCount = 0;
		
		Double power = 0.0;
		int powerCount = 0;

		Double longitude = 0.0;
		int longitudeCount = 0;
		
		Double latitude = 0.0;
		int latitudeCount = 0;
		
		Double altitude = 0.0;
		int altitudeCount = 0;
		
		for( TimeSeries point: points ) {
			// keep the time of the latest point
			if( point.timestamp > timeStamp ) {
				timeStamp = point.timestamp;
				timeOffset = point.timeOffset;
			}

			// Distance is summed, not averaged, and it ends as 0.0 rather than null when no point
			// has one.
			if( point.distance != null ) distance += point.distance;

			if( point.speed != null ) {
				speed += point.speed;
				speedCount++;
			}

			if( point.heartRate != null ) {
				heartRate += point.heartRate;
				heartRateCount++;
			}
			
			if( point.cadence != null ) {
				cadence += point.cadence;
				cadenceCount++;
			}
			
			if( point.power != null ) {
				power += point.power;
				powerCount++;
			}

			if( point.longitude != null ) {
				longitude += point.longitude;
				longitudeCount++;
			}
			if( point.latitude != null ) {
				latitude += point.latitude;
				latitudeCount++;
			}
			if( point.altitude != null ) {
				altitude += point.altitude;
				altitudeCount++;
			}
		}

		this.localId = points.get(0).getLocalId();
		this.timestamp = timeStamp;
		this.timeOffset = timeOffset;

		this.distance = distance;

		// Each average divides only by the points that had the value. For example, speeds 2.0,
		// null and 4.0 give 6.0 / 2 = 3.0, and with no speeds at all the result is null.
		this.speed = speedCount>0?(speed/speedCount):null;
		// Integer division truncates here: heart rates 150 and 151 give 301 / 2 = 150. Cadence is
		// treated the same way.
		this.heartRate = heartRateCount>0?(heartRate/heartRateCount):null;
		this.cadence = cadenceCount>0?(cadence/cadenceCount):null;
		this.power = powerCount>0?(power/powerCount):null;

		this.longitude = longitudeCount>0?(longitude/longitudeCount):null;
		this.latitude = latitudeCount>0?(latitude/latitudeCount):null;
		this.altitude = altitudeCount>0?(altitude/altitudeCount):null;
	}

	public Integer getId() {
		return this.id;
	}

	public Long getLocalId() {
		return this.localId;
	}

	public Long getTimestamp() {
		return this.timestamp;
	}

	public Long getTimeOffset() {
		return this.timeOffset;
	}

	public Double getDistance() {
		return this.distance;
	}

	public Double getSpeed() {
		return this.speed;
	}

	public Integer getHeartRate() {
		return this.heartRate;
	}
	
	public Integer getCadence() {
		return this.cadence;
	}
	
	public Double getPower() {
		return this.power;
	}

	public Double getLongitude() {
		return this.longitude;
	}
	
	public Double getLatitude() {
		return this.latitude;
	}
	
	public Double getAltitude() {
		return this.altitude;
	}
	
	/**
	 * Builds a new Location on each call. Any position value or timestamp that is null is not set,
	 * so that part keeps the Location default.
	 */
	public Location getLocation(String providerName) {
		Location location = new Location(providerName);
		if (longitude != null) {
			location.setLongitude(longitude);
		}
		if (latitude != null) {
			location.setLatitude(latitude);
		}
		if (altitude != null) {
			location.setAltitude(altitude);
		}
		if (timestamp != null) {
			location.setTime(timestamp);
		}
		return location;
	}
}

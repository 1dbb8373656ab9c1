/*
 * Maps one workout both to a local database row, through the ORMLite annotations, and to the
 * server's JSON, through the Gson names. The day and the start and end times are kept as separate
 * strings. The date getters join them and parse the result on every call, and setStartTime writes
 * both the day and the start time. The raw create date from the server is parsed into a Date, and
 * only that Date is stored. The recorded points are not held in the object; they are read from the
 * workout database by local id.
 */
package com.velvadex.android.dal.workouts;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.android.api.data.WorkoutPrivacy;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One workout: a row of the local workout database and the "workout" object of the server's
 * answers, which use the names the create_workout request sends. The day and times are kept as the
 * server takes them ("yyyy-MM-dd", "HH:mm:ss", in the handset's time zone); distances in miles.
 */
@DatabaseTable(tableName = WorkoutInfo.TABLE_NAME)
public class WorkoutInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Table and column names shared by the annotations below, so a query by column must use these
	 * constants.
	 */
	protected static final String TABLE_NAME = "workoutInfo";
	protected static final String COLUMN_ID = "_id";
	protected static final String COLUMN_LOCAL_ID = "localId";
	protected static final String COLUMN_WORKOUT_ID = "workoutId";
	protected static final String COLUMN_USER_ID = "userId";
	protected static final String COLUMN_DATE = "date";
	protected static final String COLUMN_START_TIME = "startTime";

	/**
	 * Assigned by ORMLite when the row is first inserted; null before that.
	 */
	@DatabaseField(columnName = COLUMN_ID, generatedId = true)
	private Long id;

	/**
	 * The key the time series rows are stored under; getTimeSeries passes it to the database.
	 */
	@DatabaseField(columnName = COLUMN_LOCAL_ID)
	private Long localId;

	/**
	 * The server's id for the workout, separate from both the row id and the local id.
	 */
	@DatabaseField(columnName = COLUMN_WORKOUT_ID)
	@SerializedName("workout_id")
	private Long workoutId;

	@DatabaseField(columnName = COLUMN_USER_ID)
	@SerializedName("user_id")
	private Long userId;

	@DatabaseField
	@SerializedName("workout_description")
	private String name;

	@DatabaseField
	@SerializedName("activity_type_id")
	private Integer activityTypeId;

	/**
	 * Has no SerializedName, so Gson matches it by its field name.
	 */
	@DatabaseField
	private Integer parentWorkoutTypeId;

	/**
	 * Holds the WorkoutPrivacy id, not the enum name or ordinal; getPrivacy and setPrivacy
	 * convert.
	 */
	@DatabaseField
	@SerializedName("privacy_setting")
	private Integer privacy;

	/**
	 * The one day for both times: getEndTime joins endTime to this same day, which setStartTime
	 * sets.
	 */
	@DatabaseField(columnName = COLUMN_DATE)
	@SerializedName("workout_date")
	private String date;

	@DatabaseField(columnName = COLUMN_START_TIME)
	@SerializedName("workout_start_time")
	private String startTime;

	@DatabaseField
	@SerializedName("workout_end_time")
	private String endTime;

	@DatabaseField
	@SerializedName("distance")
	private Double distance;

	@DatabaseField
	@SerializedName("time_taken")
	private Integer timeTaken;

	@DatabaseField
	@SerializedName("avg_pace")
	private Float avgPace;

	@DatabaseField
	@SerializedName("avg_speed")
	private Float avgSpeed;

	@DatabaseField
	@SerializedName("max_pace")
	private Float maxPace;

	@DatabaseField
	@SerializedName("max_speed")
	private Float maxSpeed;

	@DatabaseField
	@SerializedName("calories_burned")
	private Integer caloriesBurned;

	@DatabaseField
	@SerializedName("avg_hr")
	private Integer avgHr;

	@DatabaseField
	@SerializedName("min_hr")
	private Integer minHr;

	@DatabaseField
	@SerializedName("max_hr")
	private Integer maxHr;

	@DatabaseField
	@SerializedName("route_key")
	private String routeKey;

	@DatabaseField
	@SerializedName("route_id")
	private Integer routeId;

	@DatabaseField
	@SerializedName("route_name")
	private String routeName;

	@DatabaseField
	@SerializedName("number_of_repetitions")
	private Integer repetitions;

	@DatabaseField
	@SerializedName("notes")
	private String notes;

	/**
	 * Stored as epoch milliseconds; filled by setServerCreateDate(String), since the raw string
	 * has no column.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date serverCreateDate;

	/** The create date as the server sends it, with its time zone offset. */
	@SerializedName("created_date")
	private String serverCreateDateRaw;

	public Long getId() {
		return id;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	/** The recorded points, stored under the local id. */
	public List<TimeSeries> getTimeSeries() {
		// Queries the database on each call; nothing is cached here.
		return WorkoutDatabase.getInstance(MMFApplication.context).getTimeSeries(localId);
	}

	public Long getWorkoutId() {
		return workoutId;
	}

	public void setWorkoutId(Long workoutId) {
		this.workoutId = workoutId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getActivityTypeId() {
		return activityTypeId;
	}

	/**
	 * Takes a primitive, so this setter cannot clear the field to null.
	 */
	public void setActivityTypeId(int activityTypeId) {
		this.activityTypeId = activityTypeId;
	}

	public void setParentWorkoutTypeId(Integer parentWorkoutTypeId) {
		this.parentWorkoutTypeId = parentWorkoutTypeId;
	}

	/**
	 * The name of the activity type, from the bundled activity types; null when the type is unknown.
	 */
	public String getActivityTypeName() {
		// A null type id skips the lookup, and an id with no bundled type yields null.
		WorkoutActivity activity = activityTypeId == null ? null
				: WorkoutActivityDatabase.getInstance().getWorkoutActivity(activityTypeId);
		return activity == null ? null : activity.getActivityTypeName();
	}

	public WorkoutPrivacy getPrivacy() {
		// Linear scan for the constant whose id equals the stored one. The null check guards the
		// unboxing, and a null or unmatched id returns null.
		for (WorkoutPrivacy value : WorkoutPrivacy.values()) {
			if (privacy != null && value.getId() == privacy) {
				return value;
			}
		}
		return null;
	}

	public void setPrivacy(WorkoutPrivacy privacy) {
		// Null clears the column.
		this.privacy = privacy == null ? null : privacy.getId();
	}

	/** The workout's day, at midnight. */
	public DateTime getDate() {
		// Fixed midnight, so the result is the day's start in the handset's zone.
		return toDateTime(date, "00:00:00");
	}

	public DateTime getStartTime() {
		// Null when the day or the start time is missing or cannot be parsed.
		return toDateTime(date, startTime);
	}

	public DateTime getEndTime() {
		return toDateTime(date, endTime);
	}

	/** Sets the start time and, from it, the workout's day. */
	public void setStartTime(DateTime start) {
		// Overwrites the day as well, so an end time set earlier is then read against this new
		// day.
		date = start.getServerDate();
		startTime = start.getServerTime();
	}

	public void setEndTime(DateTime end) {
		// Only the time of day is kept; the day stays whatever setStartTime left.
		endTime = end.getServerTime();
	}

	public Double getDistance() {
		return distance;
	}

	public Double getDistanceMeters() {
		// Null stays null; otherwise the stored miles are converted.
		return distance == null ? null : Utils.milesToMeters(distance.doubleValue());
	}

	/** @param distance in miles */
	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public Integer getTimeTaken() {
		return timeTaken;
	}

	/** @param timeTaken in seconds */
	public void setTimeTaken(Integer timeTaken) {
		this.timeTaken = timeTaken;
	}

	public Float getAvgPace() {
		return avgPace;
	}

	/** @param avgPace in minutes per mile */
	public void setAvgPace(Float avgPace) {
		this.avgPace = avgPace;
	}

	public Float getAvgSpeed() {
		return avgSpeed;
	}

	/** @param avgSpeed in miles per hour */
	public void setAvgSpeed(Float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public Float getMaxPace() {
		return maxPace;
	}

	public Float getMaxSpeed() {
		return maxSpeed;
	}

	public Integer getCaloriesBurned() {
		return caloriesBurned;
	}

	public void setCaloriesBurned(Integer caloriesBurned) {
		this.caloriesBurned = caloriesBurned;
	}

	public Integer getAvgHr() {
		return avgHr;
	}

	public Integer getMinHr() {
		return minHr;
	}

	public Integer getMaxHr() {
		return maxHr;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public void setRouteId(Integer routeId) {
		this.routeId = routeId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public Integer getRepetitions() {
		return repetitions;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setServerCreateDate(Date serverCreateDate) {
		this.serverCreateDate = serverCreateDate;
	}

	public String getServerCreateDateRaw() {
		return serverCreateDateRaw;
	}

	/**
	 * Sets the create date from the server's value, such as "2012-05-23T14:36:00-05:00".
	 */
	public void setServerCreateDate(String serverCreateDateRaw) {
		// The offset in the string decides the instant; only the resulting Date is kept.
		DateTime created = new DateTime();
		created.setDateTimeTimeZone(serverCreateDateRaw);
		serverCreateDate = created.getDate();
	}

	/**
	 * Joins the two strings, e.g. "2012-05-23" and "14:36:00" into "2012-05-23 14:36:00", and
	 * parses them in the default time zone. A new SimpleDateFormat is built per call because
	 * instances are not thread-safe. Locale.US keeps the digits and separators fixed.
	 */
	private static DateTime toDateTime(String day, String time) {
		DateTime result = null;
		if (day != null && time != null) {
			try {
				result = new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(day + " " + time));
			} catch (ParseException e) {
				// A malformed stored string gives null instead of an exception.
				result = null;
			}
		}
		return result;
	}
}

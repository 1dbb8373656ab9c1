/*
 * One class serves both as the Gson target for the summary JSON and as an OrmLite row, so each
 * field has a JSON key and a column. The last workout is a separate row referenced through the
 * lastWorkoutId column. Numbers are boxed, so a key missing from the JSON stays null in the row
 * instead of becoming zero.
 */
package com.velvadex.android.dal.user;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.android.dal.AbstractEntity;

/**
 * The signed-in user's summary from the server (users/user_summary), cached in the settings
 * database by UserDao. Weight is in pounds, height in inches, distances in miles.
 */
@DatabaseTable(tableName = "userSummary")
public class UserSummary extends AbstractEntity
{
	private static final long serialVersionUID = 1L;

	@SerializedName("user_key")
	@DatabaseField
	private String userKey;

	@SerializedName("user_id")
	@DatabaseField
	private Long userId;

	@SerializedName("first_name")
	@DatabaseField
	private String firstName;

	@SerializedName("last_name")
	@DatabaseField
	private String lastName;

	@SerializedName("age")
	@DatabaseField
	private Integer age;

	@SerializedName("height")
	@DatabaseField
	private Double height;

	@SerializedName("weight")
	@DatabaseField
	private Double weight;

	/** "M" or "F". */
	@SerializedName("sex")
	@DatabaseField
	private String sex;

	/** "yyyy-MM-dd"; the column name is spelled as the table was first created. */
	@SerializedName("birthdate")
	@DatabaseField(columnName = "dirthdate")
	private String birthdate;

	@SerializedName("email")
	@DatabaseField
	private String email;

	@SerializedName("workouts_total_number")
	@DatabaseField
	private Integer workoutsTotalNumber;

	@SerializedName("workouts_total_distance")
	@DatabaseField
	private Double workoutsTotalDistance;

	/** Milliseconds, as text. */
	@SerializedName("workouts_total_duration")
	@DatabaseField
	private String workoutsTotalDuration;

	/**
	 * Only the last workout's id is stored in this row. foreignAutoRefresh reads the full
	 * UserSummaryLastWorkout row whenever a summary is loaded, so getLastWorkout returns it with
	 * its fields filled.
	 */
	@SerializedName("last_workout")
	@DatabaseField(columnName = "lastWorkoutId", foreign = true, foreignAutoRefresh = true)
	private UserSummaryLastWorkout lastWorkout;

	public Long getUserId()
	{
		return userId;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public Double getHeight()
	{
		return height;
	}

	public Double getWeight()
	{
		return weight;
	}

	public String getSex()
	{
		return sex;
	}

	public String getEmail()
	{
		return email;
	}

	public Double getWorkoutsTotalDistance()
	{
		return workoutsTotalDistance;
	}

	/** The time of all workouts in milliseconds, as text. */
	public String getWorkoutsTotalTime()
	{
		return workoutsTotalDuration;
	}

	public UserSummaryLastWorkout getLastWorkout()
	{
		return lastWorkout;
	}

	@Override
	public String toString()
	{
		// Lists only body values and the id; names, email and keys are left out.
		return "UserSummary[userId=" + userId + ", weight=" + weight + ", height=" + height + ", age=" + age
				+ ", sex=" + sex + "]";
	}
}

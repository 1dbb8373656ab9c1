/*
 * Its rows live in their own table and are referenced from UserSummary's lastWorkoutId column,
 * which reads them back with the summary. The date is kept as received, as text. Only description,
 * distance and duration have getters.
 */
package com.velvadex.android.dal.user;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.android.dal.AbstractEntity;

/**
 * The user's latest workout as the user summary gives it: distance in miles, duration in seconds.
 */
@DatabaseTable(tableName = "userSummaryLastWorkout")
public class UserSummaryLastWorkout extends AbstractEntity
{
	private static final long serialVersionUID = 1L;

	@SerializedName("date")
	@DatabaseField
	private String date;

	@SerializedName("description")
	@DatabaseField
	private String description;

	@SerializedName("distance")
	@DatabaseField
	private Double distance;

	@SerializedName("duration")
	@DatabaseField
	private Integer duration;

	public String getDescription()
	{
		return description;
	}

	public Double getDistance()
	{
		return distance;
	}

	public Integer getDuration()
	{
		return duration;
	}
}

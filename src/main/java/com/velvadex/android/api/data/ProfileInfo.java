/*
 * Gson maps the server's profile fields onto the private fields by their annotations, and the
 * accessors convert between those stored values and app types. The birth date moves between
 * "yyyy-MM-dd" text and DateTime, the sex between a one-letter string and a char, and height
 * becomes text for display.
 */
package com.velvadex.android.api.data;

import com.google.gson.annotations.SerializedName;
import com.velvadex.android.common.DateTime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's profile as the server keeps it (users/get_profile, users/set_profile): weight in
 * pounds, height in inches, sex "M" or "F", birth date "yyyy-MM-dd".
 */
public class ProfileInfo
{
	@SerializedName("user_id")
	private long userId;

	@SerializedName("username")
	private String userName;

	@SerializedName("email")
	private String email;

	@SerializedName("birthdate")
	private String birthdate;

	@SerializedName("sex")
	private String sex;

	@SerializedName("height")
	private int height;

	@SerializedName("weight")
	private float weight;

	public long getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getEmail()
	{
		return email;
	}

	/** The birth date, or null when the profile has none. */
	public DateTime getBirthdate()
	{
		// Parsing with a ParsePosition returns null instead of throwing on bad text, so a
		// malformed birthdate reads as none; the default lenient parse rolls "1977-02-30" over to
		// March 2, and any text after the date is ignored.
		Date date = birthdate == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthdate, new ParsePosition(0));
		return date == null ? null : new DateTime(date);
	}

	public void setBirthdate(DateTime birthdate)
	{
		// Writes the day in the handset's time zone, so a DateTime at 23:30 local time stays on
		// its local day.
		this.birthdate = birthdate == null ? null : birthdate.getServerDate();
	}

	/** The birth date as the user's locale writes it; "" when there is none. */
	public String getBirthdateString()
	{
		DateTime date = getBirthdate();
		return date == null ? "" : date.getDisplayDate();
	}

	/** 'M' or 'F' (as set: 'm', 'f'); 0 when unknown. */
	public char getSex()
	{
		return sex == null || sex.length() == 0 ? 0 : sex.charAt(0);
	}

	public void setSex(char sex)
	{
		// Upper-cases the letter, so 'm' is stored as "M"; char 0 clears the value to null, which
		// getSex reads back as 0.
		this.sex = sex == 0 ? null : String.valueOf(Character.toUpperCase(sex));
	}

	public String getSexString()
	{
		return sex;
	}

	/** Inches; 0 when unknown. */
	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	/** The height in inches as text; "" when unknown. */
	public String getHeightString()
	{
		// A height of zero or below shows as an empty field rather than "0".
		return height > 0 ? String.valueOf(height) : "";
	}

	/** Pounds; 0 when unknown. */
	public float getWeight()
	{
		return weight;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}
}

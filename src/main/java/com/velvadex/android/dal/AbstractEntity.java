/*
 * Common columns inherited by every stored entity. Ormlite maps the annotated fields, and being
 * package-private lets AbstractDao set the dates directly.
 */
package com.velvadex.android.dal;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of one of the app's ormlite tables: its local id and when it was first and last written
 * (set by AbstractDao).
 */
public abstract class AbstractEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Generated by the database on insert, never set by the app.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	Long id;

	/**
	 * Stored as milliseconds in a long column rather than as text.
	 */
	@DatabaseField(columnName = "createDate", dataType = DataType.DATE_LONG)
	Date createDate;

	@DatabaseField(columnName = "updateDate", dataType = DataType.DATE_LONG)
	Date updateDate;

	/** The local row id; null until the row is first written. */
	public Long getId()
	{
		return id;
	}

	public Date getUpdateDate()
	{
		return updateDate;
	}
}

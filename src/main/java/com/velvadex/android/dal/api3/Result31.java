/*
 * Holds the three fields of a reply's "result". They are package private so that Response31 can
 * set the status and errors of a failed parse.
 */
package com.velvadex.android.dal.api3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "result" of an API 3.1 reply: its status (1 is success), its output and its error texts.
 */
public class Result31<T>
{
	@SerializedName("status")
	Integer status;

	@SerializedName("output")
	T output;

	@SerializedName("errors")
	List<String> errors;
}

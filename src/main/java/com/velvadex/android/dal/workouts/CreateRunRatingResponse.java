package com.velvadex.android.dal.workouts;

import com.velvadex.android.dal.api3.Response31;

/**
 * The server's answer to a run rating; only its status is of interest.
 */
public class CreateRunRatingResponse extends Response31<Object> {
}

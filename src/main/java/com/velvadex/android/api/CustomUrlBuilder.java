/*
 * Has no fields or methods, only an @Inject constructor, so dagger can create it for any retriever
 * that asks.
 */
package com.velvadex.android.api;

import javax.inject.Inject;

/**
 * Injected into the retrievers dagger builds (dal.workouts.timeseries.TimeSeriesRetriever) in place
 * of the static URL builders of MMFAPI. No member of it is called yet.
 */
public class CustomUrlBuilder
{
	@Inject
	public CustomUrlBuilder()
	{
	}
}

/*
 * Adds nothing to StatsView. The two-argument constructor is the one layout inflation calls, so
 * the finish screen can declare this view in XML.
 */
package com.velvadex.android.stats.record;

import android.content.Context;
import android.util.AttributeSet;

import com.velvadex.android.stats.StatsView;

/**
 * The stat tiles of the finish screen.
 */
public class RecordFinishStatsView extends StatsView {

	public RecordFinishStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

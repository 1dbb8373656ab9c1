/*
 * Rebuilds a LinearLayout's children from a list of StatItem, making one TextView per item.
 */
package com.velvadex.android.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of stat tiles, each the item's icon above its value and label.
 */
public class StatsView extends LinearLayout {

	public StatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStatItems(List<StatItem> statItems) {
		// The old tiles are removed first, so each call replaces the row instead of adding to it;
		// an empty list leaves the row empty.
		removeAllViews();
		for (StatItem item : statItems) {
			TextView tile = new TextView(getContext());
			tile.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
			tile.setText(item.getValue() + "\n" + item.getLabel());
			// Width 0 with weight 1 splits the row evenly; with four items, each tile gets a
			// quarter.
			addView(tile, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}

/*
 * Adds no behaviour to the platform text view; only the inflation constructor is provided.
 */
package com.velvadex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text view.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

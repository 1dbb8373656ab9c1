/*
 * Changes only the layout id. Binding, taps and data stay those of MmfItemButton, and rows are
 * built with no data value.
 */
package com.velvadex.android.activity.components;

import android.content.Context;

import com.velvadex.android.R;

/**
 * A tappable row with its extra text under the text.
 */
public class MmfItemButtonVertical<T> extends MmfItemButton<T> {

	public MmfItemButtonVertical(Context context, String text, String extraText, OnClickListener<T> listener) {
		super(context, text, extraText, false, listener);
	}

	@Override
	public int getLayoutId() {
		return R.layout.mmfitembuttonvertical;
	}
}

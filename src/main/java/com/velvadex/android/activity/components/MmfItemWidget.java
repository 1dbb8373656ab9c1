/*
 * Places a single item in a layout without a list. The item is drawn through getView with no
 * recycled view and no adapter, so later setter calls rebind that view through the item's
 * remembered view. Disabled items get no click listener.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A place in a layout for one row item; wrap shows the item there and passes taps to it.
 */
public class MmfItemWidget extends FrameLayout {

	public MmfItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the item in place of the one shown before.
	 */
	public void wrap(final AbstractItemBase item) {
		// The previous view is removed first, so the frame holds at most one item.
		removeAllViews();
		View v = item.getView(null, this);
		addView(v);
		if (item.isEnabled()) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					item.onClick(view);
				}
			});
		}
	}
}

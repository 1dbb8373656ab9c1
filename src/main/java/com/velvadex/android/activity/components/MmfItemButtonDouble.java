/*
 * Extends the button row with an icon on the right, bound in customizeView. The icon's own click
 * listener calls secondaryListener with the row's data; taps on the rest of the row still go to
 * the primary listener. The icon and visibility setters go through notifyItemDataChanged.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.velvadex.android.R;

/**
 * A tappable row with a second icon on the right; tapping the icon calls the second listener.
 */
public class MmfItemButtonDouble<T> extends MmfItemButton<T> {

	private final OnClickListener<T> secondaryListener;
	private Drawable secondaryIcon = null;
	/**
	 * The icon shows only when this is true and an icon has been set, so a new row with no icon
	 * shows none.
	 */
	private boolean secondaryIconVisible = true;

	public MmfItemButtonDouble(Context context, String text, String extraText, OnClickListener<T> listener, OnClickListener<T> secondaryListener) {
		super(context, text, extraText, false, listener);
		this.secondaryListener = secondaryListener;
	}

	@Override
	public int getLayoutId() {
		return R.layout.mmfitembuttondouble;
	}

	@Override
	public void customizeView(View v) {
		super.customizeView(v);
		ImageView icon = (ImageView) v.findViewById(R.id.ivMmfItemSecondary);
		if (icon != null) {
			icon.setImageDrawable(secondaryIcon);
			icon.setVisibility(secondaryIconVisible && secondaryIcon != null ? View.VISIBLE : View.GONE);
			// Set again on every bind, since a recycled view may still hold another row's
			// listener.
			icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (secondaryListener != null) {
						secondaryListener.onClick(view, data);
					}
				}
			});
		}
	}

	public void setSecondaryIcon(Drawable icon) {
		secondaryIcon = icon;
		notifyItemDataChanged();
	}

	public void setSecondaryIconVisible() {
		secondaryIconVisible = true;
		notifyItemDataChanged();
	}

	public void setSecondaryIconHidden() {
		secondaryIconVisible = false;
		notifyItemDataChanged();
	}
}

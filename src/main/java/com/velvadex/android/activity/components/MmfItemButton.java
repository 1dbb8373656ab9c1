/*
 * Holds a text, an extra text, an arrow flag, a data value and a listener, and customizeView
 * writes them into the row's layout. setText and setExtraText store the new text and call
 * notifyItemDataChanged, so the shown row follows. isEnabled returns true, so list adapters and
 * MmfItemWidget pass taps to onClick, which hands data to the listener.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvadex.android.R;

/**
 * A tappable row with a text, an optional extra text on the right and an arrow. A tap hands the
 * row's data to its listener.
 */
public class MmfItemButton<T> extends AbstractItemBase {

	public interface OnClickListener<T> {
		/**
		 * Returns true when the tap was handled.
		 */
		public boolean onClick(View view, T data);
	}

	private String text;
	private String extraText;
	private boolean hideArrow;
	/**
	 * Protected, so subclasses such as MmfItemButtonDouble pass the same value to their own
	 * listeners.
	 */
	protected T data;
	private OnClickListener<T> listener;

	/**
	 * @param hideArrow true for rows that open nothing further, such as people in a list
	 */
	public MmfItemButton(Context context, String text, String extraText, boolean hideArrow, T data, OnClickListener<T> listener) {
		super(context);
		this.text = text;
		this.extraText = extraText;
		this.hideArrow = hideArrow;
		this.data = data;
		this.listener = listener;
	}

	/**
	 * data stays null with this constructor.
	 */
	public MmfItemButton(Context context, String text, String extraText, boolean hideArrow, OnClickListener<T> listener) {
		this(context, text, extraText, hideArrow, null, listener);
	}

	@Override
	public int getLayoutId() {
		return R.layout.mmfitembutton;
	}

	@Override
	public void customizeView(View v) {
		TextView label = (TextView) v.findViewById(R.id.tvMmfItem);
		if (label != null) {
			label.setText(text);
		}
		TextView extra = (TextView) v.findViewById(R.id.tvMmfItemExtra);
		if (extra != null) {
			extra.setText(extraText);
			// A null extra text hides its view entirely, while an empty string keeps it visible.
			extra.setVisibility(extraText == null ? View.GONE : View.VISIBLE);
		}
		View arrow = v.findViewById(R.id.ivMmfItemButton);
		if (arrow != null) {
			arrow.setVisibility(hideArrow ? View.GONE : View.VISIBLE);
		}
	}

	public void setText(String text) {
		this.text = text;
		notifyItemDataChanged();
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
		notifyItemDataChanged();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean onClick(View v) {
		// Without a listener the tap counts as not handled.
		return listener != null && listener.onClick(v, data);
	}
}

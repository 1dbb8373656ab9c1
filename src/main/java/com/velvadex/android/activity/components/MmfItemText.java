/*
 * Built as a button row with the arrow hidden and no listener, and disabled, so list taps never
 * reach it. The one-argument form leaves the extra text null, which hides it.
 */
package com.velvadex.android.activity.components;

import android.content.Context;

/**
 * A row that only shows text: a message, or a title with its value.
 */
public class MmfItemText extends MmfItemButton<Void> {

	public MmfItemText(Context context, String text) {
		this(context, text, null);
	}

	public MmfItemText(Context context, String title, String text) {
		super(context, title, text, true, null);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}

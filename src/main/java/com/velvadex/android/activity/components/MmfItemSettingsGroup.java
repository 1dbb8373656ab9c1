/*
 * Only supplies constructors. A title given as a string resource is resolved once, through the
 * context.
 */
package com.velvadex.android.activity.components;

import android.content.Context;

/**
 * The header of a section of a settings table.
 */
public class MmfItemSettingsGroup extends MmfItemGroup {

	public MmfItemSettingsGroup(Context context, String title) {
		super(context, title);
	}

	public MmfItemSettingsGroup(Context context, int titleResId) {
		this(context, context.getString(titleResId));
	}
}

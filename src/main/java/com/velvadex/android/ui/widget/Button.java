/*
 * Adds no behaviour to the platform button; the two-argument constructor is the one layout
 * inflation calls with the XML attributes.
 */
package com.velvadex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's button, declared by the layouts that look it up under this type.
 */
public class Button extends android.widget.Button {

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Hands out one lazily created instance whose map caches each Typeface by asset path, so every
 * view set to a font shares a single Typeface object.
 */
package com.velvadex.android.common;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the app's own fonts on text views. Each font is loaded once from the assets' fonts/
 * folder and kept for every later view.
 */
public class FontManager {

	private static final String ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";

	private static FontManager instance = null;

	private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private FontManager() {
	}

	public static synchronized FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	public void setAsRobotoMedium(TextView textView) {
		textView.setTypeface(getTypeface(textView.getContext().getAssets(), ROBOTO_MEDIUM));
	}

	/**
	 * Synchronized so two threads asking for the same path do not both load it; the first caller's
	 * AssetManager loads the font, and later calls reuse it.
	 */
	private synchronized Typeface getTypeface(AssetManager assets, String path) {
		Typeface typeface = typefaces.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(assets, path);
			typefaces.put(path, typeface);
		}
		return typeface;
	}
}

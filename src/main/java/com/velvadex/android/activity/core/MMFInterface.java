/*
 * Declares the two setup hooks; setupViews gets the saved state so a screen can tell a first start
 * from a restore.
 */
package com.velvadex.android.activity.core;

import android.os.Bundle;

/**
 * The hooks MMFBaseActivity calls once the content view is set: each screen builds its views in
 * setupViews, and a map screen adds its overlays in setupOverlays.
 */
public interface MMFInterface {

	public void setupViews(Bundle savedInstanceState);

	public void setupOverlays(Bundle savedInstanceState);
}

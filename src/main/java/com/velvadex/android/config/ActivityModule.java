/*
 * Supplies the bindings that belong to one activity. A graph built from this module on top of the
 * application graph can inject the listed screens and dialogs, giving them the activity itself as
 * a Context and a camera manager built on it. Application-wide singletons come from the graph this
 * module adds to, so screens of different activities share them while activity bindings stay
 * separate.
 */
package com.velvadex.android.config;

import android.content.Context;

import com.velvadex.android.activity.ProfileFragment;
import com.velvadex.android.activity.WebViewFragment;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.activity.dashboard.LearnMoreCard;
import com.velvadex.android.activity.device.atlas.AtlasConnectIntroFragment;
import com.velvadex.android.activity.device.atlas.AtlasConnectFragment;
import com.velvadex.android.activity.device.atlas.AtlasConnectingFragment;
import com.velvadex.android.activity.device.atlas.AtlasConnectingMultipleShoesFragment;
import com.velvadex.android.activity.device.atlas.AtlasConnectionFailedFragment;
import com.velvadex.android.activity.device.atlas.AtlasConnectedFragment;
import com.velvadex.android.activity.device.atlas.AtlasSelectModelFragment;
import com.velvadex.android.activity.device.atlas.AtlasFirmwareUpdateFailedFragment;
import com.velvadex.android.activity.device.atlas.AtlasFirmwareUpdateRequiredFragment;
import com.velvadex.android.activity.device.atlas.gettingstarted.AtlasGettingStartedTourFragment;
import com.velvadex.android.activity.record.RecordFragment;
import com.velvadex.android.activity.dialog.ReportContentDialogFragment;
import com.velvadex.android.activity.feed.AttachmentDialog;
import com.velvadex.android.activity.feed.StoryOptionsDialog;
import com.velvadex.android.activity.friend.FriendTwitterInvite;
import com.velvadex.android.activity.record.RecordFinishFragment;
import com.velvadex.android.config.qualifier.ForActivity;
import com.velvadex.android.record.CameraManager;

import dagger.Module;
import dagger.Provides;

/**
 * The bindings of one HostActivity, added to the application graph. injects lists every screen
 * the activity shows. Its adapter is ActivityModule$$ModuleAdapter.
 */
@Module(injects = {AttachmentDialog.class, StoryOptionsDialog.class, FriendTwitterInvite.class, ProfileFragment.class,
		WebViewFragment.class, ReportContentDialogFragment.class, LearnMoreCard.class, AtlasConnectIntroFragment.class, AtlasConnectFragment.class, AtlasConnectingFragment.class, AtlasConnectingMultipleShoesFragment.class, AtlasConnectionFailedFragment.class, AtlasConnectedFragment.class, AtlasSelectModelFragment.class, AtlasFirmwareUpdateFailedFragment.class, AtlasFirmwareUpdateRequiredFragment.class, AtlasGettingStartedTourFragment.class, RecordFragment.class, RecordFinishFragment.class}, addsTo = ApplicationModule.class)
public class ActivityModule {

	// Held for the life of the module, so a graph built from it keeps the activity reachable for
	// as long as the graph is.
	private final HostActivity activity;

	// A screen absent from injects cannot be injected from this graph; Dagger rejects it when
	// inject is called.
	public ActivityModule(HostActivity activity) {
		this.activity = activity;
	}

	// Returns the activity, not its application context. Only injection sites that ask for
	// @ForActivity get this Context; a plain Context is not bound here.
	@Provides
	@ForActivity
	Context provideActivityContext() {
		return activity;
	}

	// Not scoped, so every injection builds a new CameraManager: two screens injected in the same
	// activity get separate instances, both built on this activity.
	@Provides
	CameraManager provideCameraManager() {
		return new CameraManager(activity);
	}
}

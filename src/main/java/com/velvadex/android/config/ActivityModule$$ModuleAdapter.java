/*
 * Registers ActivityModule with Dagger's object graph. INJECTS lists the screens whose fields may
 * be injected from the graph this module joins, and getBindings adds two provided bindings keyed
 * by type, one with a qualifier for the activity context. Each binding is an adapter that holds
 * the module instance and calls its provides method on every get(), so whether a value is shared
 * is up to ActivityModule. A key spelled differently from the one Dagger builds at an injection
 * site names a different binding, so the qualifier text must match exactly.
 */
package com.velvadex.android.config;

import android.content.Context;

import com.velvadex.android.record.CameraManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A class for Dependency Injection
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  private static final String[] INJECTS = { "members/com.velvadex.android.activity.feed.AttachmentDialog", "members/com.velvadex.android.activity.feed.StoryOptionsDialog", "members/com.velvadex.android.activity.friend.FriendTwitterInvite", "members/com.velvadex.android.activity.ProfileFragment", "members/com.velvadex.android.activity.WebViewFragment", "members/com.velvadex.android.activity.dialog.ReportContentDialogFragment", "members/com.velvadex.android.activity.dashboard.LearnMoreCard", "members/com.velvadex.android.activity.device.atlas.AtlasConnectIntroFragment", "members/com.velvadex.android.activity.device.atlas.AtlasConnectFragment", "members/com.velvadex.android.activity.device.atlas.AtlasConnectingFragment", "members/com.velvadex.android.activity.device.atlas.AtlasConnectingMultipleShoesFragment", "members/com.velvadex.android.activity.device.atlas.AtlasConnectionFailedFragment", "members/com.velvadex.android.activity.device.atlas.AtlasConnectedFragment", "members/com.velvadex.android.activity.device.atlas.AtlasSelectModelFragment", "members/com.velvadex.android.activity.device.atlas.AtlasFirmwareUpdateFailedFragment", "members/com.velvadex.android.activity.device.atlas.AtlasFirmwareUpdateRequiredFragment", "members/com.velvadex.android.activity.device.atlas.gettingstarted.AtlasGettingStartedTourFragment", "members/com.velvadex.android.activity.record.RecordFragment", "members/com.velvadex.android.activity.record.RecordFinishFragment", };
  /**
   * Empty, so no static fields are injected and, with INCLUDES, no other modules are pulled in.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ActivityModule$$ModuleAdapter() {
    // Not overriding, not complete: it adds to the application graph, which binds the rest.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override
  public void getBindings(BindingsGroup bindings, ActivityModule module) {
    // The ForActivity qualifier in the key keeps this Context apart from the @ForApplication one
    // that PermissionsManager and the other helpers receive.
    bindings.contributeProvidesBinding("@com.velvadex.android.config.qualifier.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    // Unqualified, so every CameraManager injection site in the graph resolves to this binding.
    bindings.contributeProvidesBinding("com.velvadex.android.record.CameraManager", new ProvideCameraManagerProvidesAdapter(module));
  }

  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      // The arguments are the key, not a singleton, and the module class and method name that
      // Dagger uses to name the binding in its messages.
      super("@com.velvadex.android.config.qualifier.ForActivity()/android.content.Context", false, "com.velvadex.android.config.ActivityModule", "provideActivityContext");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Context get() {
      // Asks the module on every call; the adapter keeps nothing.
      return module.provideActivityContext();
    }
  }

  /**
   * Built the same way as the context adapter, for CameraManager, and its get() also asks the
   * module anew each time.
   */
  public static final class ProvideCameraManagerProvidesAdapter extends ProvidesBinding<CameraManager> implements Provider<CameraManager> {
    private final ActivityModule module;

    public ProvideCameraManagerProvidesAdapter(ActivityModule module) {
      super("com.velvadex.android.record.CameraManager", false, "com.velvadex.android.config.ActivityModule", "provideCameraManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public CameraManager get() {
      return module.provideCameraManager();
    }
  }
}

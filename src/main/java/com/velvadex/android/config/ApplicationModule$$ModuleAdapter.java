/*
 * Registers ApplicationModule's provider methods with the object graph without reflection. The
 * graph creates the adapter, then calls getBindings with the module instance. Each binding is
 * keyed by a string: the plain type name for unqualified types and "@Qualifier()/type" for
 * qualified ones. Its get simply calls the matching module method. INJECTS holds "members/" keys
 * for the classes the graph may inject directly, matching the module's injects list.
 */
package com.velvadex.android.config;

import android.content.Context;
import android.content.res.Resources;

import com.velvadex.android.common.ImageCache;
import com.velvadex.android.common.StatsDataManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A class for Dependency Injection
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Keys must name the classes exactly as the module's injects list does; a class absent here
   * cannot be injected through this graph.
   */
  private static final String[] INJECTS = { "members/com.velvadex.android.event.EventBus", "members/com.velvadex.android.analytics.AnalyticsManager", "members/com.velvadex.android.common.AnalyticsLogCache", "members/com.velvadex.android.config.AppConfig", "members/com.velvadex.android.device.DeviceManagerWrapper", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    // Not overriding, complete, and a library: not every binding needs a user in this graph.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup bindings, final ApplicationModule module) {
    // The qualifier is part of the key. An injection point asking for a plain Context does not
    // match this binding; only one marked @ForApplication does.
    bindings.contributeProvidesBinding("@com.velvadex.android.config.qualifier.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    // The false argument marks the binding as not a singleton, so each get calls
    // provideStatsDataManager again; any sharing comes from the module method itself.
    bindings.contributeProvidesBinding("com.velvadex.android.common.StatsDataManager", new ProvidesBinding<StatsDataManager>("com.velvadex.android.common.StatsDataManager", false, "com.velvadex.android.config.ApplicationModule", "provideStatsDataManager") {
      @Override
      public StatsDataManager get() {
        return module.provideStatsDataManager();
      }
    });
    bindings.contributeProvidesBinding("com.velvadex.android.common.ImageCache", new ProvidesBinding<ImageCache>("com.velvadex.android.common.ImageCache", false, "com.velvadex.android.config.ApplicationModule", "provideImageCache") {
      @Override
      public ImageCache get() {
        return module.provideImageCache();
      }
    });
  }

  /**
   * The named adapters do the same job as the anonymous bindings above. They also mark themselves
   * as library bindings, so the graph does not require anything to use them.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideApplicationContextProvidesAdapter(ApplicationModule module) {
      super("@com.velvadex.android.config.qualifier.ForApplication()/android.content.Context", false, "com.velvadex.android.config.ApplicationModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // Called on every request; no value is cached in the adapter.
      return module.provideApplicationContext();
    }
  }

  public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
    private final ApplicationModule module;

    public ProvideResourcesProvidesAdapter(ApplicationModule module) {
      super("android.content.res.Resources", false, "com.velvadex.android.config.ApplicationModule", "provideResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Resources get() {
      return module.provideResources();
    }
  }
}

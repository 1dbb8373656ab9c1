/*
 * Supplies StartSessionManager to the Dagger 1 object graph. Attach asks the linker for the
 * application Context, AnalyticsManager and RecordTimer bindings. Get builds the manager with its
 * no-argument constructor, and injectMembers copies each resolved value into its package-visible
 * field, which the adapter can set only because it sits in the same package.
 */
package com.velvadex.android.analytics;

import android.content.Context;

import com.velvadex.android.common.RecordTimer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * ****************
 * THIS CLASS WAS PRE-COMPILED BY DAGGER
 * AVOID EDITING IT DIRECTLY
 * ***************
 */
public final class StartSessionManager$$InjectAdapter extends Binding<StartSessionManager> {
  private Binding<AnalyticsManager> analyticsManager;
  private Binding<Context> context;
  private Binding<RecordTimer> recordTimer;

  public StartSessionManager$$InjectAdapter() {
    // Passing true makes the linker treat this as a singleton binding, so the graph reuses one
    // manager.
    super("com.velvadex.android.analytics.StartSessionManager", "members/com.velvadex.android.analytics.StartSessionManager", true, StartSessionManager.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.velvadex.android.config.qualifier.ForApplication()/android.content.Context", StartSessionManager.class, getClass().getClassLoader());
    analyticsManager = (Binding<AnalyticsManager>) linker.requestBinding("com.velvadex.android.analytics.AnalyticsManager", StartSessionManager.class, getClass().getClassLoader());
    recordTimer = (Binding<RecordTimer>) linker.requestBinding("com.velvadex.android.common.RecordTimer", StartSessionManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members bindings, and getBindings stays empty because the constructor takes no
    // arguments; registering them lets the linker check and link them before injection.
    injectMembersBindings.add(context);
    injectMembersBindings.add(analyticsManager);
    injectMembersBindings.add(recordTimer);
  }

  @Override
  public StartSessionManager get() {
    StartSessionManager result = new StartSessionManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StartSessionManager object) {
    object.context = context.get();
    object.analyticsManager = analyticsManager.get();
    object.recordTimer = recordTimer.get();
  }
}

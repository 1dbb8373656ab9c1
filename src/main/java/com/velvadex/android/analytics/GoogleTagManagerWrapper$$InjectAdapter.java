/*
 * Builds GoogleTagManagerWrapper instances for the Dagger 1 object graph. Attach resolves the
 * application Context and AnalyticsCache bindings through the linker. Get then creates the wrapper
 * with its no-argument constructor and fills both fields through injectMembers, so attach must run
 * before get or injectMembers.
 */
package com.velvadex.android.analytics;

import android.content.Context;

import com.velvadex.android.common.AnalyticsCache;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * ****************
 * THIS CLASS WAS PRE-COMPILED BY DAGGER
 * AVOID EDITING IT DIRECTLY
 * ***************
 */
public final class GoogleTagManagerWrapper$$InjectAdapter extends Binding<GoogleTagManagerWrapper> {
  private Binding<Context> context;
  private Binding<AnalyticsCache> analyticsCache;

  public GoogleTagManagerWrapper$$InjectAdapter() {
    // The third argument, true, marks the binding as a singleton, matching the wrapper's
    // @Singleton, so the graph keeps one instance.
    super("com.velvadex.android.analytics.GoogleTagManagerWrapper", "members/com.velvadex.android.analytics.GoogleTagManagerWrapper", true, GoogleTagManagerWrapper.class);
  }

  @Override
  public void attach(Linker linker) {
    // The ForApplication qualifier prefix in the key selects the application-scoped Context rather
    // than an unqualified one.
    context = (Binding<Context>) linker.requestBinding("@com.velvadex.android.config.qualifier.ForApplication()/android.content.Context", GoogleTagManagerWrapper.class, getClass().getClassLoader());
    analyticsCache = (Binding<AnalyticsCache>) linker.requestBinding("com.velvadex.android.common.AnalyticsCache", GoogleTagManagerWrapper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(context);
    injectMembersBindings.add(analyticsCache);
  }

  @Override
  public GoogleTagManagerWrapper get() {
    GoogleTagManagerWrapper result = new GoogleTagManagerWrapper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GoogleTagManagerWrapper object) {
    object.context = context.get();
    object.analyticsCache = analyticsCache.get();
  }
}

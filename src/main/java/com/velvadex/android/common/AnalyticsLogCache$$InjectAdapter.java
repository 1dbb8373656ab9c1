/*
 * Dagger binding that supplies AnalyticsLogCache; get() builds each instance with the no-argument
 * constructor and injects no members.
 */
package com.velvadex.android.common;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AnalyticsLogCache$$InjectAdapter extends Binding<AnalyticsLogCache> implements Provider<AnalyticsLogCache> {
  public AnalyticsLogCache$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the class's @Singleton annotation.
    super("com.velvadex.android.common.AnalyticsLogCache", "members/com.velvadex.android.common.AnalyticsLogCache", true, AnalyticsLogCache.class);
  }

  @Override
  public AnalyticsLogCache get() {
    AnalyticsLogCache result = new AnalyticsLogCache();
    return result;
  }
}

/*
 * Dagger binding that builds FeedAnalyticsHelper objects and fills their userManager field. attach
 * must run first, because it looks up the UserManager binding that injectMembers later reads. get
 * creates and injects a new helper on each call.
 */
package com.velvadex.android.analytics;

import com.ua.sdk.premium.user.UserManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FeedAnalyticsHelper$$InjectAdapter extends Binding<FeedAnalyticsHelper> {
  private Binding<UserManager> userManager;

  public FeedAnalyticsHelper$$InjectAdapter() {
    // false marks the binding as not a singleton, so its result is not cached as a single shared
    // instance.
    super("com.velvadex.android.analytics.FeedAnalyticsHelper", "members/com.velvadex.android.analytics.FeedAnalyticsHelper", false, FeedAnalyticsHelper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    userManager = (Binding<UserManager>) linker.requestBinding("com.ua.sdk.premium.user.UserManager", FeedAnalyticsHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(userManager);
  }

  @Override
  public FeedAnalyticsHelper get() {
    FeedAnalyticsHelper result = new FeedAnalyticsHelper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FeedAnalyticsHelper object) {
    object.userManager = userManager.get();
  }
}

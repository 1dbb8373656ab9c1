/*
 * Dagger 1 binding that creates LearnMoreCard instances and fills their injected fields. The
 * linker resolves the AnalyticsManager binding and the BaseDialogFragment members binding in
 * attach. Then get builds the card, and injectMembers sets the analytics field before handing the
 * object to the supertype binding for inherited fields. attach must therefore run before get or
 * injectMembers.
 */
package com.velvadex.android.activity.dashboard;

import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.config.BaseDialogFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class for Dependency Injection
 */
public final class LearnMoreCard$$InjectAdapter extends Binding<LearnMoreCard> implements Provider<LearnMoreCard>, MembersInjector<LearnMoreCard> {
  private Binding<AnalyticsManager> analyticsManager;
  private Binding<BaseDialogFragment> supertype;

  /**
   * The binding is registered under both the provide key and the members key, and the false
   * argument marks it as not a singleton.
   */
  public LearnMoreCard$$InjectAdapter() {
    super("com.velvadex.android.activity.dashboard.LearnMoreCard", "members/com.velvadex.android.activity.dashboard.LearnMoreCard", false, LearnMoreCard.class);
  }

  @Override
  public void attach(Linker linker) {
    analyticsManager = (Binding<AnalyticsManager>) linker.requestBinding("com.velvadex.android.analytics.AnalyticsManager", LearnMoreCard.class, getClass().getClassLoader());
    // The false, true arguments request the superclass members binding without requiring
    // BaseDialogFragment to declare injectable fields of its own.
    supertype = (Binding<BaseDialogFragment>) linker.requestBinding("members/com.velvadex.android.config.BaseDialogFragment", LearnMoreCard.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings count only as members-injection dependencies because the constructor takes no
    // arguments, so getBindings is left empty.
    injectMembersBindings.add(analyticsManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LearnMoreCard get() {
    LearnMoreCard result = new LearnMoreCard();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LearnMoreCard object) {
    object.analyticsManager = analyticsManager.get();
    supertype.injectMembers(object);
  }

}

/*
 * Lets Dagger build SplitsGraphHelper instances. attach resolves four bindings: the application
 * Context, the user manager, the activity type helper and a provider of SplitsGraphData.
 * getDependencies reports all four as members-injection dependencies. get calls the no-argument
 * constructor and then injectMembers to assign the fields, so attach has to run first.
 */
package com.velvadex.android.graphs.splits;

import android.content.Context;

import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.ua.sdk.premium.user.UserManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SplitsGraphHelper$$InjectAdapter extends Binding<SplitsGraphHelper> {
  private Binding<Context> context;
  private Binding<UserManager> userManager;
  private Binding<ActivityTypeManagerHelper> activityTypeManagerHelper;
  private Binding<Provider<SplitsGraphData>> splitsGraphDataProvider;

  public SplitsGraphHelper$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get builds a separate helper
    // with its own result cache and task list.
    super("com.velvadex.android.graphs.splits.SplitsGraphHelper", "members/com.velvadex.android.graphs.splits.SplitsGraphHelper", false, com.velvadex.android.graphs.splits.SplitsGraphHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so the application-wide Context is injected
    // rather than an unqualified one.
    context = (Binding<Context>) linker.requestBinding("@com.velvadex.android.config.qualifier.ForApplication()/android.content.Context", com.velvadex.android.graphs.splits.SplitsGraphHelper.class, getClass().getClassLoader());
    userManager = (Binding<UserManager>) linker.requestBinding("com.ua.sdk.premium.user.UserManager", com.velvadex.android.graphs.splits.SplitsGraphHelper.class, getClass().getClassLoader());
    activityTypeManagerHelper = (Binding<ActivityTypeManagerHelper>) linker.requestBinding("com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper", com.velvadex.android.graphs.splits.SplitsGraphHelper.class, getClass().getClassLoader());
    // A Provider is requested rather than a SplitsGraphData, so the helper can obtain a fresh data
    // object for each parse task.
    splitsGraphDataProvider = (Binding<Provider<SplitsGraphData>>) linker.requestBinding("javax.inject.Provider<com.velvadex.android.graphs.splits.SplitsGraphData>", com.velvadex.android.graphs.splits.SplitsGraphHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(context);
    injectMembersBindings.add(userManager);
    injectMembersBindings.add(activityTypeManagerHelper);
    injectMembersBindings.add(splitsGraphDataProvider);
  }

  @Override
  public SplitsGraphHelper get() {
    // The constructor runs before injection, so it must not use injected fields;
    // SplitsGraphHelper's constructor only creates its handler and collections.
    SplitsGraphHelper result = new SplitsGraphHelper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SplitsGraphHelper object) {
    object.context = context.get();
    object.userManager = userManager.get();
    object.activityTypeManagerHelper = activityTypeManagerHelper.get();
    object.splitsGraphDataProvider = splitsGraphDataProvider.get();
  }

}

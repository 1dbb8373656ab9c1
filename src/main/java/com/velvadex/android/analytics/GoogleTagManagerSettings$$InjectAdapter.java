/*
 * Dagger binding that creates GoogleTagManagerSettings and injects its application-qualified
 * Context and its AppConfig. attach resolves both bindings and must run before get or
 * injectMembers, which read them. getDependencies lists both as members-injection dependencies,
 * and get returns a newly injected instance on each call.
 */
package com.velvadex.android.analytics;

import android.content.Context;

import com.velvadex.android.config.AppConfig;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class GoogleTagManagerSettings$$InjectAdapter extends Binding<GoogleTagManagerSettings> {
  private Binding<Context> context;
  private Binding<AppConfig> appConfig;

  public GoogleTagManagerSettings$$InjectAdapter() {
    super("com.velvadex.android.analytics.GoogleTagManagerSettings", "members/com.velvadex.android.analytics.GoogleTagManagerSettings", false, GoogleTagManagerSettings.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key prefix selects the Context bound with the ForApplication qualifier rather than an
    // unqualified Context.
    context = (Binding<Context>) linker.requestBinding("@com.velvadex.android.config.qualifier.ForApplication()/android.content.Context", GoogleTagManagerSettings.class, getClass().getClassLoader());
    appConfig = (Binding<AppConfig>) linker.requestBinding("com.velvadex.android.config.AppConfig", GoogleTagManagerSettings.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(context);
    injectMembersBindings.add(appConfig);
  }

  @Override
  public GoogleTagManagerSettings get() {
    GoogleTagManagerSettings result = new GoogleTagManagerSettings();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GoogleTagManagerSettings object) {
    object.context = context.get();
    object.appConfig = appConfig.get();
  }
}

/*
 * Builds RouteLeaderboard instances for Dagger's linker. attach resolves bindings for the OkHttp
 * client and the authentication manager, getDependencies reports both, and get constructs a new
 * RouteLeaderboard from their current values. attach has to run before get, because the binding
 * fields stay null until the linker fills them.
 */
package com.velvadex.android.api;

import com.velvadex.android.auth.AuthenticationManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import okhttp3.OkHttpClient;

public final class MMFAPIRoutes$RouteLeaderboard$$InjectAdapter extends Binding<MMFAPIRoutes.RouteLeaderboard> {
  private Binding<OkHttpClient> okHttpClient;
  private Binding<AuthenticationManager> authenticationManager;

  public MMFAPIRoutes$RouteLeaderboard$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, and get builds a fresh instance on
    // every call.
    super("com.velvadex.android.api.MMFAPIRoutes$RouteLeaderboard", "members/com.velvadex.android.api.MMFAPIRoutes$RouteLeaderboard", false, MMFAPIRoutes.RouteLeaderboard.class);
  }

  @Override
  public void attach(Linker linker) {
    okHttpClient = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", MMFAPIRoutes.RouteLeaderboard.class, getClass().getClassLoader());
    authenticationManager = (Binding<AuthenticationManager>) linker.requestBinding("com.velvadex.android.auth.AuthenticationManager", MMFAPIRoutes.RouteLeaderboard.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(okHttpClient);
    getBindings.add(authenticationManager);
  }

  @Override
  public MMFAPIRoutes.RouteLeaderboard get() {
    MMFAPIRoutes.RouteLeaderboard result = new MMFAPIRoutes.RouteLeaderboard(okHttpClient.get(), authenticationManager.get());
    return result;
  }
}

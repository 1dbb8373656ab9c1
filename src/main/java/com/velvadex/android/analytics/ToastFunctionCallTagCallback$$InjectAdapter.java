/*
 * Supplies ToastFunctionCallTagCallback to the Dagger 1 graph. Attach resolves the application
 * Context binding, get creates the callback with its no-argument constructor, and injectMembers
 * sets appContext, so attach must come before get.
 */
package com.velvadex.android.analytics;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * ****************
 * THIS CLASS WAS PRE-COMPILED BY DAGGER
 * AVOID EDITING IT DIRECTLY
 * ***************
 */
public final class ToastFunctionCallTagCallback$$InjectAdapter extends Binding<ToastFunctionCallTagCallback> {
  private Binding<Context> appContext;

  public ToastFunctionCallTagCallback$$InjectAdapter() {
    // The false flag makes this an unscoped binding, so each get call returns a fresh callback
    // holding the same application Context.
    super("com.velvadex.android.analytics.ToastFunctionCallTagCallback", "members/com.velvadex.android.analytics.ToastFunctionCallTagCallback", false, ToastFunctionCallTagCallback.class);
  }

  @Override
  public void attach(Linker linker) {
    appContext = (Binding<Context>) linker.requestBinding("@com.velvadex.android.config.qualifier.ForApplication()/android.content.Context", ToastFunctionCallTagCallback.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings is left empty since construction needs no arguments.
    injectMembersBindings.add(appContext);
  }

  @Override
  public ToastFunctionCallTagCallback get() {
    ToastFunctionCallTagCallback result = new ToastFunctionCallTagCallback();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ToastFunctionCallTagCallback object) {
    object.appContext = appContext.get();
  }
}

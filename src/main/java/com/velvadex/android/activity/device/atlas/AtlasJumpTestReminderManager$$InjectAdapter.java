/*
 * Supplies AtlasJumpTestReminderManager instances through Dagger 1's binding mechanism. It builds
 * each instance with the no-argument constructor and then fills its four injected fields. attach
 * must run first to resolve the field bindings; only then can get or injectMembers read them.
 */
package com.velvadex.android.activity.device.atlas;

import android.content.Context;

import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.device.atlas.AtlasFirmwareUpdateManager;
import com.ua.atlas.control.jumptest.communication.AtlasJumpTestManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of dependencies and a {@code MembersInjector} of
 * injectable fields for the {@link com.velvadex.android.activity.device.atlas.AtlasJumpTestReminderManager} class.
 */
public final class AtlasJumpTestReminderManager$$InjectAdapter extends Binding<AtlasJumpTestReminderManager> {

  /**
   * Constructs a new {@code InjectAdapter} that injects on
   * com.velvadex.android.activity.device.atlas.AtlasJumpTestReminderManager.
   */
  public AtlasJumpTestReminderManager$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key; the true flag
    // marks the binding as a singleton, matching the @Singleton on the target class.
    super("com.velvadex.android.activity.device.atlas.AtlasJumpTestReminderManager", "members/com.velvadex.android.activity.device.atlas.AtlasJumpTestReminderManager", true,
        AtlasJumpTestReminderManager.class);
  }

  /**
   * Requests the bindings for the injectable fields.
   */
  @Override public void attach(Linker linker) {
    // The key carries the ForApplication qualifier prefix, so the application Context binding is
    // resolved rather than an unqualified Context.
    context = (Binding<Context>) linker.requestBinding("@com.velvadex.android.config.qualifier.ForApplication()/android.content.Context", AtlasJumpTestReminderManager.class, getClass().getClassLoader());
    deviceManagerWrapper = (Binding<DeviceManagerWrapper>) linker.requestBinding("com.velvadex.android.device.DeviceManagerWrapper", AtlasJumpTestReminderManager.class, getClass().getClassLoader());
    atlasJumpTestManager = (Binding<AtlasJumpTestManager>) linker.requestBinding("com.ua.atlas.control.jumptest.communication.AtlasJumpTestManager", AtlasJumpTestReminderManager.class, getClass().getClassLoader());
    atlasFirmwareUpdateManager = (Binding<AtlasFirmwareUpdateManager>) linker.requestBinding("com.velvadex.android.device.atlas.AtlasFirmwareUpdateManager", AtlasJumpTestReminderManager.class, getClass().getClassLoader());
  }

  /**
   * Hook method for bulk dependency registration. Adds all field bindings to {@code injectMembersBindings}.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The four bindings are registered only as members-injection dependencies, because the target
    // is built with a no-argument constructor and has no constructor parameters to satisfy.
    injectMembersBindings.add(context);
    injectMembersBindings.add(deviceManagerWrapper);
    injectMembersBindings.add(atlasJumpTestManager);
    injectMembersBindings.add(atlasFirmwareUpdateManager);
  }

  @Override
  public AtlasJumpTestReminderManager get() {
    // The instance is created with no dependencies and is only usable once injectMembers has set
    // its fields.
    AtlasJumpTestReminderManager result = new AtlasJumpTestReminderManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AtlasJumpTestReminderManager object) {
    object.context = context.get();
    object.deviceManagerWrapper = deviceManagerWrapper.get();
    object.atlasJumpTestManager = atlasJumpTestManager.get();
    object.atlasFirmwareUpdateManager = atlasFirmwareUpdateManager.get();
  }

  /**
   * These stay null until attach runs, so calling get or injectMembers before linking would throw
   * a NullPointerException.
   */
  private Binding<Context> context;
  private Binding<DeviceManagerWrapper> deviceManagerWrapper;
  private Binding<AtlasJumpTestManager> atlasJumpTestManager;
  private Binding<AtlasFirmwareUpdateManager> atlasFirmwareUpdateManager;
}

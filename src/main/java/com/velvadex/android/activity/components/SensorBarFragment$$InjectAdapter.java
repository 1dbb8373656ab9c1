/*
 * Supplies SensorBarFragment instances and fills their injected fields for the
 * dependency-injection graph. The linker calls attach first, which looks up one binding per
 * injected field plus one for the BaseFragment members. get and injectMembers can only run after
 * that, because both read those bindings. get builds a fresh fragment with the no-argument
 * constructor and hands it to injectMembers, which assigns the seven fields and then lets the
 * parent-class binding inject the inherited ones.
 */
package com.velvadex.android.activity.components;

import com.velvadex.android.common.SystemFeatures;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.remote.RemoteManager;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.gps.GpsStatusManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SensorBarFragment>} implementation which satisfies
 * JIT bindings for {@link SensorBarFragment}.
 */
public final class SensorBarFragment$$InjectAdapter extends Binding<SensorBarFragment> implements Provider<SensorBarFragment>, MembersInjector<SensorBarFragment> {
  /**
   * Each binding field stays null until attach resolves it.
   */
  private Binding<RemoteManager> remoteManager;
  private Binding<EventBus> eventBus;
  private Binding<HwSensorController> hwSensorController;
  private Binding<DeviceManagerWrapper> deviceManagerWrapper;
  private Binding<GpsStatusManager> gpsStatusManager;
  private Binding<ActivityTypeManagerHelper> activityTypeManagerHelper;
  private Binding<SystemFeatures> systemFeatures;
  /**
   * Binding for the members of BaseFragment, so fields that the fragment inherits are injected
   * too.
   */
  private Binding<BaseFragment> supertype;

  /**
   * The fragment is registered under both its plain key and its members/ key, and the false flag
   * marks it as not a singleton, so each get call returns a new fragment.
   */
  public SensorBarFragment$$InjectAdapter() {
    super("com.velvadex.android.activity.components.SensorBarFragment", "members/com.velvadex.android.activity.components.SensorBarFragment", false, SensorBarFragment.class);

  }

  @Override public void attach(Linker linker) {
    remoteManager = (Binding<RemoteManager>) linker.requestBinding(
        "com.velvadex.android.remote.RemoteManager", SensorBarFragment.class,
        getClass().getClassLoader());
	eventBus = (Binding<EventBus>) linker.requestBinding(
	        "com.velvadex.android.event.EventBus", SensorBarFragment.class,
	        getClass().getClassLoader());
	hwSensorController = (Binding<HwSensorController>) linker.requestBinding(
	        "com.velvadex.android.sensor.HwSensorController", SensorBarFragment.class,
	        getClass().getClassLoader());
	deviceManagerWrapper = (Binding<DeviceManagerWrapper>) linker.requestBinding(
	        "com.velvadex.android.device.DeviceManagerWrapper", SensorBarFragment.class,
	        getClass().getClassLoader());
	gpsStatusManager = (Binding<GpsStatusManager>) linker.requestBinding(
	            "com.velvadex.android.sensor.gps.GpsStatusManager", SensorBarFragment.class,
	            getClass().getClassLoader());
	activityTypeManagerHelper = (Binding<ActivityTypeManagerHelper>) linker.requestBinding(
	        "com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper", SensorBarFragment.class,
	        getClass().getClassLoader());
	systemFeatures = (Binding<SystemFeatures>) linker.requestBinding(
		    "com.velvadex.android.common.SystemFeatures", SensorBarFragment.class,
		    getClass().getClassLoader());
    // The parent members binding is requested with two extra flags, so BaseFragment is not
    // required to declare injections of its own.
    supertype = (Binding<BaseFragment>) linker.requestBinding(
        "members/com.velvadex.android.config.BaseFragment", SensorBarFragment.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Nothing is added to getBindings because the constructor takes no arguments. Every dependency
   * is a field, so all eight go into the members set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(remoteManager);
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(hwSensorController);
    injectMembersBindings.add(deviceManagerWrapper);
    injectMembersBindings.add(gpsStatusManager);
    injectMembersBindings.add(activityTypeManagerHelper);
    injectMembersBindings.add(systemFeatures);
    injectMembersBindings .add(supertype);
  }

  @Override public SensorBarFragment get() {
	  SensorBarFragment result = new SensorBarFragment();
    injectMembers(result);
    return result;
  }

  /**
   * attach must have run first, or the binding fields are null and the first get call throws
   * NullPointerException.
   */
  @Override public void injectMembers(SensorBarFragment object) {
	  object.remoteManager = remoteManager.get();
	  object.eventBus = eventBus.get();
	  object.hwSensorController = hwSensorController.get();
	  object.deviceManagerWrapper = deviceManagerWrapper.get();
	  object.gpsStatusManager = this.gpsStatusManager.get();
	  object.activityTypeManagerHelper = activityTypeManagerHelper.get();
	  object.systemFeatures = systemFeatures.get();
	  supertype.injectMembers(object);
  }
}

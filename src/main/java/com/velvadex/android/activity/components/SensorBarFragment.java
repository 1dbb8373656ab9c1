/*
 * Keeps a strip of status icons in step with the live-tracking flag, the hardware sensors, the
 * stride device, the GPS signal and the watch connection. While resumed, the fragment is
 * registered on the event bus. Each @Subscribe handler then redraws only the icon its event
 * concerns, while updateView redraws all of them on resume. The GPS meter depends on the selected
 * record activity type, so updateGpsIcon fetches that in a task and draws the meter in its
 * onPostExecute. Sensor and stride icons are looked up in the host activity's view tree, and
 * tapping the strip opens ConnectionFragment.
 */
package com.velvadex.android.activity.components;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvadex.android.R;
import com.velvadex.android.activity.device.ConnectionFragment;
import com.velvadex.android.common.SystemFeatures;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.event.type.DeviceStateConnectionChangedEvent;
import com.velvadex.android.event.type.GpsStatusEvent;
import com.velvadex.android.remote.RemoteManager;
import com.velvadex.android.remote.events.UpdateWatchIconEvent;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;
import com.velvadex.android.sensor.events.LiveTrackingEvent;
import com.velvadex.android.sensor.events.SensorConnectEvent;
import com.velvadex.android.sensor.gps.GpsStatusManager;
import com.velvadex.android.sensor.gps.LocationAccuracyGrade;
import com.velvadex.android.social.SocialManager;
import com.velvadex.android.storage.UserInfo;
import com.squareup.otto.Subscribe;
import com.ua.sdk.activitytype.ActivityType;

import java.util.EnumSet;

import javax.inject.Inject;

/**
 * handles the sensor bar at the top of the displayview - shows sensor status including bluetooth
 * heart rate and cycling speed and cadence and GPS signal.
 * 
 */
public class SensorBarFragment extends BaseFragment {
	/**
	 * The inject adapter fills these before the lifecycle callbacks below use them.
	 */
	@Inject RemoteManager remoteManager;
	@Inject EventBus eventBus;
	@Inject HwSensorController hwSensorController;
	@Inject DeviceManagerWrapper deviceManagerWrapper;
	@Inject GpsStatusManager gpsStatusManager;
	@Inject ActivityTypeManagerHelper activityTypeManagerHelper;
	@Inject SystemFeatures systemFeatures;

	protected SocialManager.SocialActivityRegistration socialActivityRegistration;

	/**
	 * updateSensorIcons checks every HwSensorEnum constant, in the declaration order that EnumSet
	 * iterates.
	 */
	private EnumSet<HwSensorEnum> supportedItems = EnumSet.allOf(HwSensorEnum.class);
	private RelativeLayout sensorBarLayout;
	private ImageView watchIconView;
	private ImageView liveIconView;
	private ImageView gpsMeter = null;
	private ProgressBar gpsSpinner = null;
	private Binder binder;
	private boolean isGpsUsable;

	@Override
	public void onAttachSafe(Activity activity) {
		// If the parent fragment does not implement BinderProvider, the cast throws
		// ClassCastException. If there is no parent fragment, the call throws
		// NullPointerException.
		binder = ((BinderProvider) getParentFragment()).createBinder(this);
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the returned view itself.
		View view = inflater.inflate(R.layout.fragment_sensor_bar, container, false);

		this.sensorBarLayout = (RelativeLayout) view.findViewById(R.id.lSensorsWrapper);
		this.sensorBarLayout.setOnClickListener(new MySensorClickListener());
		this.gpsMeter = (ImageView) view.findViewById(R.id.ivGpsMeter);
		this.gpsSpinner = (ProgressBar) view.findViewById(R.id.pbGpsSpin);
		this.liveIconView = (ImageView) view.findViewById(R.id.ivMmfLiveIcon);
		this.watchIconView = (ImageView) view.findViewById(R.id.ivMmfWatchIcon);

		return view;
	}

	@Override
	public String getAnalyticsKey() {
		return null;
	}

	@Override
	public void onResumeSafe() {
		// Registering comes before the full refresh. Events posted while paused were missed, and
		// updateView catches up on them.
		eventBus.register(this);
		updateView();
	}

	@Override
	public void onPauseSafe() {
		eventBus.unregister(this);
	}

	public void updateView() {
		updateLiveIcon();
		updateSensorIcons();
		updateAtlasIcon();
		updateGpsIcon();
		updateWatchIcon();
	}

	/**
	 * The parent fragment must implement this interface; onAttachSafe relies on it.
	 */
	public interface BinderProvider {
		Binder createBinder(SensorBarFragment fragment);
	}

	public interface Binder {
		void onInit();
	}

	/**
	 * Updates the gps icon to match what the gpsStatusManager has.
	 */
	public void updateGpsIcon() {
		updateGpsIcon(null);
	}

	/**
	 * Updates the live icon to match what the UserInfo has.
	 */
	public void updateLiveIcon() {
		// Handlers and callbacks can fire while the fragment is detached, and the isAdded check
		// keeps them from touching views then.
		if (isAdded()) {
			boolean liveTrackingEnabled = UserInfo.getLiveTracking();
			if (liveTrackingEnabled) {
				liveIconView.setImageResource(R.drawable.social_icon_live);
			} else {
				liveIconView.setImageResource(R.drawable.social_icon_live_inactive);
			}
		}
	}

	private void updateSensorIcons() {
		if (isAdded()) {
			boolean isHeartRateConnected = false;
			// loop through the supported sensors and show the current status of each.
			for (HwSensorEnum item : supportedItems) { 
				if (hwSensorController.isSensorActive(item.getId())) {
					// The bike speed-and-cadence sensor is matched by its name string id. It
					// drives two icons at once, so it skips the single getResId lookup.
					if(item.getId() == R.string.sensorNameBikeSpeedCadence) {
						ImageView imageCandence = (ImageView) getActivity().findViewById(R.id.ivMmfBikeCandenceIcon);
						ImageView imageSpeed = (ImageView) getActivity().findViewById(R.id.ivMmfBikeSpeedIcon);
						imageCandence.setImageResource(R.drawable.sensor_icon_cadence);
						imageSpeed.setImageResource(R.drawable.sensor_icon_speed);
					} else if (item.getResId() != 0) {
						ImageView imageView = (ImageView) getActivity().findViewById(item.getResId());
						imageView.setImageResource(item.getResActiveIcon());
					}
					
					// Any of these three constants counts as a connected heart-rate source.
					if (item == HwSensorEnum.HEART_RATE || item == HwSensorEnum.ARMOUR39 || item == HwSensorEnum.UA_HEARTRATE) {
						isHeartRateConnected = true;
					}
				} else {
					if(item.getId() == R.string.sensorNameBikeSpeedCadence) {
						ImageView imageCandence = (ImageView) getActivity().findViewById(R.id.ivMmfBikeCandenceIcon);
						ImageView imageSpeed = (ImageView) getActivity().findViewById(R.id.ivMmfBikeSpeedIcon);
						imageCandence.setImageResource(R.drawable.sensor_icon_cadence_inactive);
						imageSpeed.setImageResource(R.drawable.sensor_icon_speed_inactive);
					} else if (item.getResId() != 0) {
						ImageView imageView = (ImageView) getActivity().findViewById(item.getResId());
						imageView.setImageResource(item.getResInactiveIcon());
					
						// Suppose an active heart-rate constant came earlier in the loop. A later
						// inactive heart-rate constant is then drawn with its active icon instead
						// of being dimmed.
						if (isHeartRateConnected && (item == HwSensorEnum.HEART_RATE || item == HwSensorEnum.ARMOUR39 || item == HwSensorEnum.UA_HEARTRATE)) {
							imageView.setImageResource(item.getResActiveIcon());
						}
					}
				}
			}
		}
	}
	private void updateAtlasIcon() {
		// The stride icon is only updated on devices with BLE support; on other devices it keeps
		// the image the layout gives it.
		if (systemFeatures.hasBleSupport()) {
			if (isAdded()) {
				if (deviceManagerWrapper.isConnected(HwSensorEnum.ATLAS)) {
					((ImageView) getActivity().findViewById(R.id.ivMmfStrideIcon)).setImageResource(R.drawable.sensor_icon_stride);
				} else {
					((ImageView) getActivity().findViewById(R.id.ivMmfStrideIcon)).setImageResource(R.drawable.sensor_icon_stride_inactive);
				}
			}
		}
	}

	/**
	 * updates GPS progress indicator.
	 */
	private void updateGpsIcon(GpsStatusEvent event) {
		// gpsMeter stays null until onCreateViewSafe has run.
		if (isAdded() && (gpsMeter != null)) {
			// A null event tells the task to read the current status from gpsStatusManager.
			new MyGetActivityTypeTask(event).execute();
		}
	}

	/**
	 * updates gps meter indicator. 
	 * 
	 * @param progress true if should show progress indicator instead of gps meter icon
	 */
	private void setGpsProgress(boolean progress) {
		// Shows either the spinner or the meter, never both.
		if (isAdded() && (gpsMeter != null) && (gpsSpinner != null)) {
			if (progress) {
				gpsMeter.setVisibility(View.GONE);
				gpsSpinner.setVisibility(View.VISIBLE);
				return;
			}

			gpsMeter.setVisibility(View.VISIBLE);
			gpsSpinner.setVisibility(View.GONE);
		}
	}

	private void updateWatchIcon() {
		if (isAdded()) {
			boolean watchEnabled = remoteManager.isWatchConnected();
			if (watchEnabled) {
				watchIconView.setImageResource(R.drawable.remote_icon_watch);
			} else {
				watchIconView.setImageResource(R.drawable.remote_icon_watch_inactive);
			}
		}
	}

	/**
	 * Fetches the selected record activity type in onExecute, then draws the GPS meter from it in
	 * onPostExecute.
	 */
	private class MyGetActivityTypeTask extends ExecutorTask<Void, Void, ActivityType> {
		private GpsStatusEvent event;
		
		private MyGetActivityTypeTask(GpsStatusEvent event){
			this.event = event;
		}
		
		@Override
		protected ActivityType onExecute(Void... params) {
			return activityTypeManagerHelper.getSelectedRecordActivityType();
		}

		@Override
		protected void onPostExecute(ActivityType activityType) {
			// Bars appear only when GPS is enabled and the selected activity uses location.
			// Otherwise the zero-bar image is shown with no spinner.
			if (gpsStatusManager.isGpsEnabled() && activityType.isLocationAware()) {
				// The event is null when the call came from updateGpsIcon(), so the manager's
				// current status is used.
				if (event == null){
					event = gpsStatusManager.getGpsStatus();
				}
				if (event != null) {
					if (event.isGpsFix()) {
						LocationAccuracyGrade grade = event.getGrade();
						// Grades are tested from best downwards: GOOD or better gets four bars,
						// FAIR three, and POOR two. A fix whose grade is null or worse than POOR
						// gets one bar.
						if ((grade != null) && grade.isAtLeastAsAccurateAs(LocationAccuracyGrade.GOOD)) {
							gpsMeter.setImageResource(R.drawable.gps_bar04);
						} else if ((grade != null) && grade.isAtLeastAsAccurateAs(LocationAccuracyGrade.FAIR)) {
							gpsMeter.setImageResource(R.drawable.gps_bar03);
						} else if ((grade != null) && grade.isAtLeastAsAccurateAs(LocationAccuracyGrade.POOR)) {
							gpsMeter.setImageResource(R.drawable.gps_bar02);
						} else {
							gpsMeter.setImageResource(R.drawable.gps_bar01);
						}
						setGpsProgress(false);
					} else {
						// GPS is enabled but has no fix yet, so the spinner replaces the meter.
						// The meter is reset to zero bars for when it shows again.
						setGpsProgress(true);
						gpsMeter.setImageResource(R.drawable.gps_bar00);
					}
				} else {
					// When no status is known at all, it is treated the same as having no fix.
					setGpsProgress(true);
					gpsMeter.setImageResource(R.drawable.gps_bar00);
				}
			} else {
				setGpsProgress(false);
				gpsMeter.setImageResource(R.drawable.gps_bar00);
			}
		}
	}

	/**
	 * Any tap on the strip opens the connection screen, whichever icon was hit.
	 */
	private class MySensorClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Show sensor/watch list screen here
			getHostActivity().show(ConnectionFragment.class, ConnectionFragment.createArgs());
		}
	}

	/**
	 * These handlers fire only between onResumeSafe and onPauseSafe, while the fragment is
	 * registered.
	 */
	@Subscribe
	public void onLiveTrackingEvent(LiveTrackingEvent event) {
		updateLiveIcon();
	}

	@Subscribe
	public void onUpdateWatchIconEvent(UpdateWatchIconEvent event) {
		updateWatchIcon();
	}

	@Subscribe
	public void onSensorConnectEvent(SensorConnectEvent event) {
		updateSensorIcons();
	}

	@Subscribe
	public void onDeviceStateConnectionChangedEvent(DeviceStateConnectionChangedEvent event) {
		updateAtlasIcon();
	}

	@Subscribe
	public void onGpsStatusEvent(GpsStatusEvent event) {
		// The event is passed on, so the task uses it instead of querying gpsStatusManager.
		updateGpsIcon(event);
	}

}

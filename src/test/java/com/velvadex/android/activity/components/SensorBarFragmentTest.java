package com.velvadex.android.activity.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.SensorSettings;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.storage.UserInfo;
import com.wahoofitness.api.WFHardwareConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorBarFragmentTest {

	/** A screen holding the sensor bar, as the bar needs a parent that binds it. */
	public static class Holder extends Fragment implements SensorBarFragment.BinderProvider {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FrameLayout layout = new FrameLayout(getActivity());
			layout.setId(R.id.lSocialIcons);
			getChildFragmentManager().beginTransaction().add(R.id.lSocialIcons, new SensorBarFragment()).commit();
			return layout;
		}

		@Override
		public SensorBarFragment.Binder createBinder(SensorBarFragment fragment) {
			return null;
		}
	}

	@Test
	public void showsTheSensorsLiveTrackingAndGpsStateAndOpensTheSensorList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature("com.dsi.ant.antradio_library", true);
		WFHardwareConnector.addSensorInRange("BIKE_SPEED_CADENCE");
		HwSensorController.connectSensor(app, R.string.sensorNameBikeSpeedCadence);
		UserInfo.setLiveTracking(true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		HostActivity host = Robolectric.buildActivity(HostActivity.class, HostActivity.createIntent(app, Holder.class, null)).setup().get();
		assertEquals(R.drawable.sensor_icon_heartrate_inactive, icon(host, R.id.ivMmfHeartRateIcon));
		assertEquals(R.drawable.sensor_icon_cadence, icon(host, R.id.ivMmfBikeCandenceIcon));
		assertEquals(R.drawable.sensor_icon_speed, icon(host, R.id.ivMmfBikeSpeedIcon));
		assertEquals(R.drawable.social_icon_live, icon(host, R.id.ivMmfLiveIcon));
		assertEquals(R.drawable.remote_icon_watch_inactive, icon(host, R.id.ivMmfWatchIcon));
		// GPS on for a run, and no fix yet: the spinner stands in for the meter.
		StandIn.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return host.findViewById(R.id.pbGpsSpin).getVisibility() == View.VISIBLE;
		});
		assertEquals(R.drawable.gps_bar00, icon(host, R.id.ivGpsMeter));

		host.findViewById(R.id.lSensorsWrapper).performClick();
		HostActivity list = Robolectric.buildActivity(HostActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals(SensorSettings.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@After
	public void disconnect() {
		HwSensorController.diconnectAllSensors();
		UserInfo.setLiveTracking(false);
	}

	private static int icon(HostActivity host, int id) {
		return shadowOf(((ImageView) host.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}

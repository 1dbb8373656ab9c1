/*
 * Shows whether the sensor whose id comes in the intent is connected, and toggles it with a single
 * button. A connected Atlas is disconnected through the DeviceManagerWrapper from the
 * application's object graph; other sensors go through HwSensorController. A disconnected Atlas
 * opens AtlasConnectIntroFragment in a HostActivity, while other sensors are connected directly,
 * with a not-found text when that fails. updateView reads the state again after each change.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.activity.device.atlas.AtlasConnectIntroFragment;
import com.velvadex.android.config.BaseApplication;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;

/**
 * One hardware sensor (HwSensorEnum id): whether it is connected, and a button that connects it,
 * when the search finds it, or disconnects it.
 */
public class SensorConnect extends MMFBaseActivity {

	private static final String SENSOR_ID = "sensorId";

	private int sensorId;
	private TextView statusText;
	private Button connectButton;

	public SensorConnect() {
		super(R.layout.sensorconnect, R.string.sensorsettings);
	}

	public static void show(int sensorId, int requestCode, Activity caller) {
		Intent intent = new Intent(caller, SensorConnect.class);
		intent.putExtra(SENSOR_ID, sensorId);
		caller.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		// A missing extra gives a sensor id of 0.
		sensorId = getIntent().getIntExtra(SENSOR_ID, 0);

		((TextView) findViewById(R.id.tvSensorConnectName)).setText(sensorId);
		statusText = (TextView) findViewById(R.id.tvSensorConnectStatus);
		connectButton = (Button) findViewById(R.id.btnSensorConnect);
		connectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (HwSensorController.isSensorActive(sensorId)) {
					if (sensorId == HwSensorEnum.ATLAS.getId()) {
						((BaseApplication) getApplication()).getObjectGraph().get(DeviceManagerWrapper.class).disconnect(HwSensorEnum.ATLAS);
					} else {
						HwSensorController.disconnectSensor(sensorId);
					}
					updateView();
				} else if (sensorId == HwSensorEnum.ATLAS.getId()) {
					// The Atlas connect flow runs on its own screen, so the labels here are not
					// changed at this point.
					startActivity(HostActivity.createIntent(SensorConnect.this, AtlasConnectIntroFragment.class, AtlasConnectIntroFragment.createArgs()));
				} else if (HwSensorController.connectSensor(getApplicationContext(), sensorId)) {
					updateView();
				} else {
					// On failure only the status text changes; the button keeps its Connect label.
					statusText.setText(R.string.sensorNotFound);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// also after the Atlas connect flow, which connects the shoe behind this screen
		updateView();
	}

	/**
	 * The status and the button text both follow a single isSensorActive reading, so they agree
	 * after every call.
	 */
	private void updateView() {
		boolean active = HwSensorController.isSensorActive(sensorId);
		statusText.setText(active ? R.string.connected : R.string.notconnected);
		connectButton.setText(active ? R.string.sensorDisconnect : R.string.sensorConnect);
	}
}

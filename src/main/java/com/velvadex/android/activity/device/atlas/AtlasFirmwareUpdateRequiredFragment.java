/*
 * Arguments are built through createArgs. When the view is created, the screen sets the host's
 * title to Update and fills a single TextView with either the required message or the available
 * one, chosen by the isRequired flag.
 */
package com.velvadex.android.activity.device.atlas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.config.BaseFragment;

/**
 * Tells the user that the shoe at the given address needs a firmware update.
 */
public class AtlasFirmwareUpdateRequiredFragment extends BaseFragment {

	private static final String DEVICE_ADDRESS = "deviceAddress";
	private static final String IS_REQUIRED = "isRequired";

	/**
	 * Both keys here must match the ones read later; the device address is stored in the bundle
	 * next to the flag.
	 */
	public static Bundle createArgs(String deviceAddress, boolean isRequired) {
		Bundle args = new Bundle();
		args.putString(DEVICE_ADDRESS, deviceAddress);
		args.putBoolean(IS_REQUIRED, isRequired);
		return args;
	}

	@Override
	public String getAnalyticsKey() {
		return "atlas_firmware_update_required";
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getHostActivity().setContentTitle(R.string.update);
		// The layout's root must be a TextView, or this cast fails.
		TextView view = (TextView) inflater.inflate(R.layout.fragment_atlas_firmware_update_required, container, false);
		// Example: isRequired false picks firmware_update_available. A bundle without the flag
		// also reads as false.
		view.setText(getArguments().getBoolean(IS_REQUIRED) ? R.string.firmware_update_required : R.string.firmware_update_available);
		return view;
	}
}

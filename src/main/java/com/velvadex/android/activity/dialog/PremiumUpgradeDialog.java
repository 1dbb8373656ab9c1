package com.velvadex.android.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velvadex.android.R;
import com.velvadex.android.config.BaseDialogFragment;

import javax.inject.Inject;

/**
 * Tells the user that a feature is for premium members.
 */
public class PremiumUpgradeDialog extends BaseDialogFragment {

	public enum DialogType {
		SPLITS
	}

	@Inject
	public PremiumUpgradeDialog() {
	}

	public void setArguments(DialogType type, String entryPoint) {
		Bundle args = new Bundle();
		args.putString("entryPoint", entryPoint);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialogSafe(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage(R.string.premiumSplits).setPositiveButton(R.string.ok, null).create();
	}

	@Override
	public String getAnalyticsKey() {
		return null;
	}
}

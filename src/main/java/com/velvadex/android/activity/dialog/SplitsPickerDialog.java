package com.velvadex.android.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velvadex.android.R;
import com.velvadex.android.config.BaseDialogFragment;

import javax.inject.Inject;

/**
 * Picks the splits' interval (a SplitInterval's number).
 */
public class SplitsPickerDialog extends BaseDialogFragment {

	public interface SplitsPickerDialogListener {
		void onPickerSelectedValue(int value);
	}

	private int value;
	private SplitsPickerDialogListener listener;

	@Inject
	public SplitsPickerDialog() {
	}

	public void setData(int value, SplitsPickerDialogListener listener) {
		this.value = value;
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialogSafe(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.splits).setSingleChoiceItems(R.array.splitIntervals, value, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onPickerSelectedValue(which);
				dismiss();
			}
		}).create();
	}

	@Override
	public String getAnalyticsKey() {
		return null;
	}
}

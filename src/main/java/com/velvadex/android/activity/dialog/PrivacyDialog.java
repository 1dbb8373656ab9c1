/*
 * Lists every WorkoutPrivacy constant by its toString text and reports the tapped one twice: once
 * as WorkoutPrivacy, then as the SDK Privacy.Level of the same name. The listener is a plain field
 * set by setListener, so a dialog recreated by the system has none and its taps do nothing.
 */
package com.velvadex.android.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velvadex.android.R;
import com.velvadex.android.api.data.WorkoutPrivacy;
import com.ua.sdk.privacy.Privacy;

/**
 * Asks who may see a workout; the choice goes to the listener.
 */
public class PrivacyDialog extends DialogFragment {

	/** The old screens take the program's WorkoutPrivacy, the later ones the SDK's level. */
	public interface PrivacyDialogListener {
		/**
		 * The empty defaults let a listener override only the overload it needs.
		 */
		default void onResult(WorkoutPrivacy privacy) {
		}

		default void onResult(Privacy.Level privacy) {
		}
	}

	public static PrivacyDialog newInstance() {
		return new PrivacyDialog();
	}

	/**
	 * Not saved with the fragment; while it is null, taps are dropped.
	 */
	private PrivacyDialogListener listener = null;

	public void setListener(PrivacyDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// which in onClick indexes this array, since names is built in the same order.
		final WorkoutPrivacy[] choices = WorkoutPrivacy.values();
		String[] names = new String[choices.length];
		for (int i = 0; i < choices.length; i++) {
			names[i] = choices[i].toString();
		}
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.privacyDialogTitle)
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onResult(choices[which]);
						// Each WorkoutPrivacy name must also be a Privacy.Level constant, or
						// valueOf throws IllegalArgumentException.
						listener.onResult(Privacy.Level.valueOf(choices[which].name()));
					}
				}
			})
			.create();
	}
}

/*
 * A button row whose extra text is the chosen option. onClick builds a single-choice AlertDialog.
 * A pick closes the dialog, updates selected and the extra text, then calls the listener with the
 * index. The inherited listener is null and onClick is overridden, so only this class's listener
 * receives picks.
 */
package com.velvadex.android.activity.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A row showing the chosen one of several options; a tap offers them all in a single-choice
 * dialog, and a choice updates the row and goes to the listener.
 */
public class MmfItemRadioList extends MmfItemButton<Void> {

	public interface OnClickListener {
		public void onClick(int which);
	}

	private final String title;
	private final String[] options;
	/**
	 * Index of the checked option. An index outside the range leaves nothing checked and no extra
	 * text.
	 */
	private int selected;
	private final OnClickListener listener;

	public MmfItemRadioList(Context context, String title, String[] options, int selected, OnClickListener listener) {
		super(context, title, optionAt(options, selected), false, null);
		this.title = title;
		this.options = options;
		this.selected = selected;
		this.listener = listener;
	}

	private static String optionAt(String[] options, int which) {
		// An out-of-range index such as -1 gives null, which hides the extra text.
		return which >= 0 && which < options.length ? options[which] : null;
	}

	@Override
	public boolean onClick(View v) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setSingleChoiceItems(options, selected, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					selected = which;
					setExtraText(optionAt(options, which));
					if (listener != null) {
						listener.onClick(which);
					}
				}
			})
			.show();
		// The tap always counts as handled, even before a choice is made.
		return true;
	}
}

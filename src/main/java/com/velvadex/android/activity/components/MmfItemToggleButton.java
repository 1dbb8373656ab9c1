/*
 * Keeps checked as the item's own state, and customizeView copies it into the CompoundButton. A
 * tap on the switch reads the switch's new state; a tap on the row flips checked and the switch
 * together. Both paths end in toggled, which stores the state and calls the listener. setChecked
 * stores the state and rebinds without calling the listener.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvadex.android.R;

/**
 * A row with an on/off switch. Tapping the switch or the row flips it and tells the listener;
 * setChecked only shows a state.
 */
public class MmfItemToggleButton extends AbstractItemBase {

	public interface OnToggleListener {
		public void onToggle(View v, boolean state);
	}

	private final String text;
	private boolean checked;
	private final OnToggleListener listener;

	public MmfItemToggleButton(Context context, String text, boolean checked, OnToggleListener listener) {
		super(context);
		this.text = text;
		this.checked = checked;
		this.listener = listener;
	}

	@Override
	public int getLayoutId() {
		return R.layout.mmfitemtogglebutton;
	}

	@Override
	public void customizeView(View v) {
		TextView label = (TextView) v.findViewById(R.id.tvMmfItem);
		if (label != null) {
			label.setText(text);
		}
		CompoundButton toggle = (CompoundButton) v.findViewById(R.id.tbMmfItem);
		if (toggle != null) {
			// The state is set before the click listener is attached; a click listener, unlike a
			// change listener, is not called by setChecked.
			toggle.setChecked(checked);
			toggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					toggled(button, ((CompoundButton) button).isChecked());
				}
			});
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean onClick(View v) {
		CompoundButton toggle = (CompoundButton) v.findViewById(R.id.tbMmfItem);
		if (toggle != null) {
			// Flips from the stored checked, not from the switch, so a row tap starting from true
			// sets both to false.
			toggle.setChecked(!checked);
		}
		// When the layout has no switch, the row view itself goes to the listener.
		toggled(toggle != null ? toggle : v, !checked);
		return true;
	}

	private void toggled(View v, boolean state) {
		checked = state;
		if (listener != null) {
			listener.onToggle(v, state);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		notifyItemDataChanged();
	}
}

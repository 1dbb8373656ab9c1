/*
 * Maps the value range onto SeekBar progress steps: progress 0 is min, and each step adds step.
 * customizeView rebinds the title, the value text and the bar each time. The bar's change listener
 * writes the new value back to this item, updates the value text in place and calls the listener.
 * setUnits changes only what is displayed.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvadex.android.R;

import java.util.Map;

/**
 * A row with a slider from min to max in steps, showing the value with its units, or the label
 * given for that value. Each value the user moves to goes to the listener.
 */
public class MmfItemSeekBar extends AbstractItemBase {

	public interface OnValueSelectedListener {
		public void onValueSelected(int value);
	}

	private final String title;
	private final int min;
	private final int max;
	private final int step;
	private int value;
	private String units;
	private final Map<Integer, String> labels;
	private final OnValueSelectedListener listener;

	public MmfItemSeekBar(Context context, String title, int min, int max, int step, int value, String units, OnValueSelectedListener listener) {
		this(context, title, min, max, step, value, units, null, listener);
	}

	public MmfItemSeekBar(Context context, String title, int min, int max, int step, int value, String units,
			Map<Integer, String> labels, OnValueSelectedListener listener) {
		super(context);
		this.title = title;
		this.min = min;
		this.max = max;
		this.step = step;
		// Clamped to the range from min to max; a value of 150 with max 120 becomes 120.
		this.value = Math.max(min, Math.min(max, value));
		this.units = units;
		this.labels = labels;
		this.listener = listener;
	}

	@Override
	public int getLayoutId() {
		return R.layout.mmfitemseekbar;
	}

	@Override
	public void customizeView(View v) {
		TextView label = (TextView) v.findViewById(R.id.tvMmfItem);
		if (label != null) {
			label.setText(title);
		}
		final TextView valueText = (TextView) v.findViewById(R.id.tvMmfItemExtra);
		if (valueText != null) {
			valueText.setText(getValueText());
		}
		SeekBar seekBar = (SeekBar) v.findViewById(R.id.sbMmfItem);
		if (seekBar != null) {
			// The old listener is removed first, so setMax and setProgress below cannot fire
			// another item's listener on a recycled view. The fromUser check also drops changes
			// made by code.
			seekBar.setOnSeekBarChangeListener(null);
			// Example: min 10, max 60 and step 5 give 10 progress steps. A value of 27 shows at
			// progress 3, which is 25, because integer division rounds down. step must not be 0.
			seekBar.setMax((max - min) / step);
			seekBar.setProgress((value - min) / step);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					if (fromUser) {
						// Progress 3 with min 10 and step 5 gives a value of 25.
						value = min + progress * step;
						if (valueText != null) {
							valueText.setText(getValueText());
						}
						if (listener != null) {
							listener.onValueSelected(value);
						}
					}
				}

				public void onStartTrackingTouch(SeekBar bar) {
				}

				public void onStopTrackingTouch(SeekBar bar) {
				}
			});
		}
	}

	private String getValueText() {
		// A label for the exact value takes the place of number and units; a map of 0 to "Off"
		// shows Off instead of "0 min".
		if (labels != null && labels.containsKey(value)) {
			return labels.get(value);
		}
		// Without units, only the number is shown.
		return units == null ? String.valueOf(value) : value + " " + units;
	}

	public void setUnits(String units) {
		this.units = units;
		notifyItemDataChanged();
	}
}

/*
 * Builds each list item widget by hand inside a bare Robolectric activity and checks it both ways:
 * what its row shows, and what a tap or change reports back. Every listener appends to the shared
 * seen list, so each test asserts on the values that reached it and their order. JUnit makes a new
 * instance for each test, so the activity and seen start fresh every time.
 */
package com.velvadex.android.activity.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvadex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemComponentsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> seen = new ArrayList<Object>();

	/**
	 * Returns a click listener that adds the item's data to seen and returns true, so a test can
	 * read which item a tap reached.
	 */
	private <T> MmfItemButton.OnClickListener<T> recorder() {
		return new MmfItemButton.OnClickListener<T>() {
			public boolean onClick(View view, T data) {
				seen.add(data);
				return true;
			}
		};
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listAdapterShowsGroupsAndPassesARowTapToItsItem() {
		ListView list = new ListView(activity);
		MmfItemGroup group = new MmfItemGroup(activity, "Core Stats");
		group.addItem(new MmfItemButton<Integer>(activity, "Speed", null, false, 3, this.<Integer>recorder()));
		// The adapter installs itself on the list, as the next assert checks. The count of 2 is
		// the group header row plus its one item.
		MmfListAdapter adapter = new MmfListAdapter(activity, list, 2, Collections.singletonList(group));

		assertSame(adapter, list.getAdapter());
		assertEquals(2, adapter.getCount());
		// The group header at position 0 is disabled, so only item rows react to taps.
		assertFalse(adapter.isEnabled(0));
		assertEquals("Core Stats", text(adapter.getView(0, null, list), R.id.tvMmfItemGroup));
		assertEquals("Speed", text(adapter.getView(1, null, list), R.id.tvMmfItem));

		// Position 1 is the Speed row, so its data value 3 is the one recorded.
		list.performItemClick(null, 1, 1);
		assertEquals(Collections.<Object>singletonList(3), seen);
	}

	@Test
	public void aWrappedRowShowsChangesAndPassesTaps() {
		MmfItemWidget widget = new MmfItemWidget(activity, null);
		MmfItemButton<Void> voice = new MmfItemButton<Void>(activity, "Voice Feedback", null, false, this.<Void>recorder());
		widget.wrap(voice);
		// Changing the item after wrap still updates the widget's extra text, so the widget
		// follows the item rather than copying it once.
		voice.setExtraText("On");
		assertEquals("On", text(widget, R.id.tvMmfItemExtra));
		widget.getChildAt(0).performClick();
		assertEquals(1, seen.size());

		MmfItemToggleButton autoPause = new MmfItemToggleButton(activity, "Auto Pause", false, new MmfItemToggleButton.OnToggleListener() {
			public void onToggle(View v, boolean state) {
				seen.add(state);
			}
		});
		widget.wrap(autoPause);
		// Setting the state from code moves the button but does not call the listener, so seen
		// still holds one entry. Only the tap below reports, with the new state false.
		autoPause.setChecked(true);
		assertTrue(((CompoundButton) widget.findViewById(R.id.tbMmfItem)).isChecked());
		assertEquals(1, seen.size());
		widget.getChildAt(0).performClick();
		assertFalse(autoPause.isChecked());
		assertEquals(false, seen.get(1));
	}

	@Test
	public void aRadioListOffersItsOptionsAndShowsTheChoice() {
		MmfItemWidget widget = new MmfItemWidget(activity, null);
		widget.wrap(new MmfItemRadioList(activity, "Units", new String[] { "English", "Metric" }, 0, new MmfItemRadioList.OnClickListener() {
			public void onClick(int which) {
				seen.add(which);
			}
		}));
		assertEquals("English", text(widget, R.id.tvMmfItemExtra));

		// The tap opens a choice dialog. Picking item 1 both reports index 1 and changes the shown
		// text from English to Metric.
		widget.getChildAt(0).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(1);
		assertEquals(Collections.<Object>singletonList(1), seen);
		assertEquals("Metric", text(widget, R.id.tvMmfItemExtra));
	}

	@Test
	public void aSeekBarSelectsValuesInStepsAndShowsTheirLabels() {
		MmfItemWidget widget = new MmfItemWidget(activity, null);
		// With values 10 to 120 in steps of 5, the bar has (120 - 10) / 5 = 22 steps. The start
		// value 10 has a label in the map, so Disabled is shown instead of a number.
		widget.wrap(new MmfItemSeekBar(activity, "Backlight", 10, 120, 5, 10, "seconds",
				Collections.singletonMap(10, "Disabled"), new MmfItemSeekBar.OnValueSelectedListener() {
					public void onValueSelected(int value) {
						seen.add(value);
					}
				}));
		assertEquals("Disabled", text(widget, R.id.tvMmfItemExtra));
		SeekBar bar = (SeekBar) widget.findViewById(R.id.sbMmfItem);
		assertEquals(22, bar.getMax());

		// Progress 4 gives 10 + 4 * 5 = 30. There is no label for 30, so the text is the value
		// followed by the unit.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4, true);
		assertEquals(Collections.<Object>singletonList(30), seen);
		assertEquals("30 seconds", text(widget, R.id.tvMmfItemExtra));
	}
}

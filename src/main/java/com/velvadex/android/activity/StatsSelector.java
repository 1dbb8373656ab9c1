/*
 * Offers a list of stats that a data cell can display and returns the chosen stat to the caller.
 * The caller's cell key is taken from the launch intent and sent back with the chosen cell id, so
 * the caller knows which cell to update. Core stats are returned on click. Sensor stats are
 * returned only when their sensor is ready; otherwise the user is sent to SensorConnect, either
 * directly or through a chooser dialog.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfItemSettingsGroup;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.activity.datacell.DataCell;
import com.velvadex.android.activity.datacell.DataCellFactory;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;
import com.velvadex.android.sensor.HwSensorType;
import com.wahoofitness.api.WFHardwareConnector;

import java.util.LinkedList;
import java.util.List;

public class StatsSelector extends MMFActivityWithAds {
	/* Intent keys */
	public static final String CELL_KEY = "cellKey";
	public static final String CELL_ID = "cellId";
	
	private MmfListAdapter adapter;
	private String cellKey = null;
	
	public StatsSelector() {
		super(R.layout.statsselector, R.string.statsSelector);
	}
	
	/**
	 * Static launch function for this activity
	 * @param cellKey Cell key
	 * @param requestCode Request code to return
	 * @param caller Activity calling this activity
	 */
	public static void show(final  String cellKey, final int requestCode, final Activity caller){
		Intent intent = new Intent(caller, StatsSelector.class);
		intent.putExtra(CELL_KEY, cellKey);
		caller.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setupViews(final Bundle savedInstanceState) {
		// Extract extras
		final Intent intent = getIntent();
		// The key is only carried through and returned in the result by saveCellAndExit.
		cellKey = intent.getStringExtra(CELL_KEY);
		
		// Background
		RelativeLayout lBody = (RelativeLayout) findViewById(R.id.lStatsSelectorBody);
		lBody.setBackgroundResource(Branding.bkrdRes);
		setBannerAd(Branding.getAdSiteId(MMFActivityWithAds.AD_KEY.SETTINGS));
		
		// Get list
		ListView listView = (ListView) findViewById(R.id.lvSettingsList);
		if (listView != null) {
			// Groups of selectable stats
			final List<MmfItemGroup> groups = new LinkedList<MmfItemGroup>();

			// Stat groups
			MmfItemSettingsGroup coreStats =  new MmfItemSettingsGroup(StatsSelector.this, getString(R.string.coreStats));
			MmfItemSettingsGroup sensorStats =  new MmfItemSettingsGroup(StatsSelector.this, getString(R.string.sensorStats));
			// Sensor cells are listed only for radio types the device supports; support is checked
			// once, before the loop.
			boolean antSupported = WFHardwareConnector.hasAntSupport(getApplicationContext());
			boolean btleSupported = HwSensorController.hasBTLESupport(getApplicationContext());

			// Loop over data cell enums
			for (DataCellFactory.DataCellEnum cell : DataCellFactory.DataCellEnum.values()) {
				// Cells with id -1 are never listed, and the calories cell is listed only when
				// branding uses calories.
				if(cell.getId() != -1 && (cell != DataCellFactory.DataCellEnum.CORE_CALORIES || Branding.useCalories()) ) {
					switch (cell.getType()) {
						case CORE:
							// Each button carries the cell id as its data, which the click
							// listeners receive back.
							coreStats.addItem(new MmfItemButton<Integer>(this, cell.getName(), null, false, cell.getId(), coreListener));
							break;
							
						case ANT_STATS:
						case BTLE_STATS:
							// Only add option if support exists
							if(
									(antSupported && cell.getType() == DataCellFactory.SensorList.ANT_STATS) ||
									(btleSupported && cell.getType() == DataCellFactory.SensorList.BTLE_STATS)
							){
								String extraText = MMFApplication.res.getString(R.string.notconnected);
								// Bike speed counts as connected when some sensor is assigned to
								// distance updates, meaning the lookup is non-zero. Other sensor
								// cells ask DataCellFactory whether they are ready. This only sets
								// the label; the click listener repeats the check.
								if(cell == DataCellFactory.DataCellEnum.ANT_BIKESPEED) {
									if(HwSensorController.getSensorForDataUpdateType(HwSensorType.DISTANCE)  != 0) {
										extraText = MMFApplication.res.getString(R.string.connected);
									}
								} else {
									if(DataCellFactory.isCellReady(StatsSelector.this, cell)) {
										extraText = MMFApplication.res.getString(R.string.connected);
									}
								}
								sensorStats.addItem(new MmfItemButton<Integer>(StatsSelector.this, cell.getName(), extraText, false, cell.getId(), statsListener));
							}
							break;
					}
				}
			}
			
			// Add core cells
			if(coreStats.size() > 0) {
				groups.add(coreStats);
			}
			
			// Add sensor cells
			if(sensorStats.size() > 0) {
				groups.add(sensorStats);
			}

			adapter = new MmfListAdapter(StatsSelector.this, listView, 2, groups);
		}
	}

	// Core click listener
	protected MmfItemButton.OnClickListener<Integer> coreListener = new MmfItemButton.OnClickListener<Integer>() {
		@Override
		public boolean onClick(final View v, final Integer data) { 
			// Core stats need no sensor, so the id is returned at once.
			saveCellAndExit(data);
			return true;
		}
	};
	
	// Sensor click listener
	protected MmfItemButton.OnClickListener<Integer> statsListener = new MmfItemButton.OnClickListener<Integer>() {
		@Override
		public boolean onClick(final View v, final Integer data) { 
			// The boolean becomes the click result; it is false only when
			// launchSensorConntectOptions shows a chooser dialog.
			boolean continueAction = true;
			
			final DataCellFactory.DataCellEnum cellType = DataCellFactory.getDataCellEnum(data);
			
			// Speed has a special case...
			if(cellType == DataCellFactory.DataCellEnum.ANT_BIKESPEED) {
				// When a sensor is assigned to distance updates, bike speed is returned as the
				// core speed cell rather than as ANT_BIKESPEED.
				if(HwSensorController.getSensorForDataUpdateType(HwSensorType.DISTANCE)  != 0) {
					saveCellAndExit(DataCellFactory.DataCellEnum.CORE_SPEED);
				} else {
					continueAction = launchSensorConntectOptions(cellType);
				}
			} else {
				// Check if the cell is ready
				if(DataCellFactory.isCellReady(StatsSelector.this, cellType)) {
					saveCellAndExit(cellType);
				} else {
					continueAction = launchSensorConntectOptions(cellType);
				}
			}
				
			return continueAction;
		}
	};
	
	/**
	 * Saves the passed data cell and exits the activity
	 * @param cell Data cell to save
	 */
	private void saveCellAndExit(final DataCellFactory.DataCellEnum cell) {
		saveCellAndExit(cell.getId());
	}
	
	/**
	 * Saves the passed data cell and exits the activity
	 * @param id Id of the data cell to save
	 */
	private void saveCellAndExit(final int id) {
		// The result carries both the caller's cell key and the chosen id. The enum overload above
		// converts its cell to an id before calling this one.
		Intent intent = new Intent();
		intent.putExtra(CELL_KEY, cellKey);
		intent.putExtra(CELL_ID, id);
		
		setResult(Activity.RESULT_OK, intent);
		
		finish();
	}
	
	/**
	 * Collects every sensor kind that can supply the cell's relation and required updates, then
	 * acts on how many match. With none, it logs an error and shows an alert if the screen is
	 * visible. With one, it opens SensorConnect for it directly; with several, it shows a chooser
	 * when visible. Returns false only in the several case.
	 */
	private boolean launchSensorConntectOptions(DataCellFactory.DataCellEnum cell) {
		boolean continueAction = true;

		// Extract sensor relation and update type
		DataCell.SensorRelation relation = DataCellFactory.getSensorRelation(cell);
		HwSensorType[] required = DataCellFactory.getRequiredUpdate(cell);

		// Append all that are capable
		LinkedList<String> items = new LinkedList<String>();
		// Kept in step with items, so a chooser index maps to the same sensor id; for example,
		// picking the second of two entries opens the second id.
		LinkedList<Integer> sensorIds = new LinkedList<Integer>();
		for(HwSensorEnum desc : HwSensorEnum.values()) {
			if(desc.canSupportUpdates(relation, required)) {
				items.add(desc.getName());
				sensorIds.add(desc.getId());
			}
		}

		if(items.size() == 0) {
			// Update states
			continueAction = true;
			
			// Log error
			MmfLogger.error("Can not support cell " + cell.toString());
			
			// Display error
			if(isVisible() ) {
				Utils.getAlertWindow(getString(R.string.error), getString(R.string.noSensorError), StatsSelector.this).show();
			}
			
		} else if(items.size() == 1) {
			// Auto-launch
			continueAction = true;
			SensorConnect.show(sensorIds.getFirst(), 0, this);

		} else {
			// Update states
			continueAction = false;

			if(this.isVisible() ) {
				// Add click listener
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SensorConnect.show(sensorIds.get(which), 0, StatsSelector.this);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		
		return continueAction;
	}
}

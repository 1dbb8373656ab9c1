/*
 * Catalogues the stat cells, giving each a stable numeric id, a source list, a name resource and
 * the hardware update types it needs. getDataCellEnum maps a stored id back to its cell.
 * isCellReady checks each required update type against HwSensorController, so cells that list no
 * update types are ready at once.
 */
package com.velvadex.android.activity.datacell;

import android.content.Context;

import com.velvadex.android.R;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorType;
import com.velvadex.android.storage.UserInfo;

/**
 * The stat cells the recording screen can show: those the phone measures itself, and those that
 * need an ANT or Bluetooth LE sensor sending a kind of update.
 */
public class DataCellFactory {

	public enum SensorList {
		CORE, ANT_STATS, BTLE_STATS
	}

	/**
	 * Ids are grouped by source: 1 to 5 phone, 10 to 12 ANT, 20 Bluetooth LE. They must stay
	 * unique, because getDataCellEnum returns the first match.
	 */
	public enum DataCellEnum {
		CORE_DURATION(1, SensorList.CORE, R.string.cellDuration),
		CORE_DISTANCE(2, SensorList.CORE, R.string.cellDistance),
		CORE_SPEED(3, SensorList.CORE, R.string.cellSpeed),
		CORE_PACE(4, SensorList.CORE, R.string.cellPace),
		CORE_CALORIES(5, SensorList.CORE, R.string.cellCalories),
		ANT_HEARTRATE(10, SensorList.ANT_STATS, R.string.cellHeartRate, HwSensorType.HEART_RATE),
		ANT_CADENCE(11, SensorList.ANT_STATS, R.string.cellCadence, HwSensorType.CADENCE),
		ANT_BIKESPEED(12, SensorList.ANT_STATS, R.string.cellBikeSpeed, HwSensorType.SPEED),
		BTLE_HEARTRATE(20, SensorList.BTLE_STATS, R.string.cellHeartRate, HwSensorType.HEART_RATE);

		private final int id;
		private final SensorList type;
		private final int nameResId;
		/**
		 * Empty for the CORE cells, which pass no varargs, so the loop in isCellReady never runs
		 * for them.
		 */
		private final HwSensorType[] requiredUpdates;

		private DataCellEnum(int id, SensorList type, int nameResId, HwSensorType... requiredUpdates) {
			this.id = id;
			this.type = type;
			this.nameResId = nameResId;
			this.requiredUpdates = requiredUpdates;
		}

		public int getId() {
			return id;
		}

		public SensorList getType() {
			return type;
		}

		public String getName() {
			// Resolves the string from UserInfo's context on every call.
			return UserInfo.getContext().getString(nameResId);
		}
	}

	/**
	 * Linear search over all constants; an unknown id returns null, so callers must check the
	 * result.
	 */
	public static DataCellEnum getDataCellEnum(int id) {
		for (DataCellEnum cell : DataCellEnum.values()) {
			if (cell.getId() == id) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Always ALL, whatever the cell.
	 */
	public static DataCell.SensorRelation getSensorRelation(DataCellEnum cell) {
		return DataCell.SensorRelation.ALL;
	}

	public static HwSensorType[] getRequiredUpdate(DataCellEnum cell) {
		return cell.requiredUpdates;
	}

	/**
	 * A phone cell is always ready; a sensor cell once connected sensors send the updates it needs.
	 */
	public static boolean isCellReady(Context context, DataCellEnum cell) {
		for (HwSensorType update : getRequiredUpdate(cell)) {
			// One required update type that returns 0 is enough to make the cell not ready.
			if (HwSensorController.getSensorForDataUpdateType(update) == 0) {
				return false;
			}
		}
		return true;
	}
}

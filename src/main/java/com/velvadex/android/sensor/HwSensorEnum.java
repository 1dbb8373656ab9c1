/*
 * Describes each sensor by a string resource id that doubles as its identity, a bit mask of
 * hardware flags, two icons and the data kinds it supplies. isSensorSupported tests the mask,
 * supplies and canSupportUpdates test the data kinds, and HwSensorController relies on these to
 * pick and connect sensors.
 */
package com.velvadex.android.sensor;

import com.velvadex.android.R;
import com.velvadex.android.storage.UserInfo;

/**
 * The hardware sensors the app can use. A sensor's id is the string resource of its name. The
 * hardware it connects through is a set of flags: 1 built in, 2 ANT+, 4 Bluetooth LE.
 */
public enum HwSensorEnum {
	HEART_RATE(R.string.sensorNameHeartRate, HwSensorEnum.ANT | HwSensorEnum.BTLE,
			R.drawable.sensor_icon_heartrate, R.drawable.sensor_icon_heartrate_inactive, HwSensorType.HEART_RATE),
	BIKE_SPEED_CADENCE(R.string.sensorNameBikeSpeedCadence, HwSensorEnum.ANT | HwSensorEnum.BTLE,
			R.drawable.sensor_icon_cadence, R.drawable.sensor_icon_cadence_inactive,
			HwSensorType.SPEED, HwSensorType.DISTANCE, HwSensorType.CADENCE),
	ARMOUR39(R.string.sensorNameArmour39, HwSensorEnum.BTLE,
			R.drawable.sensor_icon_heartrate, R.drawable.sensor_icon_heartrate_inactive, HwSensorType.HEART_RATE),
	UA_HEARTRATE(R.string.sensorNameUaHeartRate, HwSensorEnum.BTLE,
			R.drawable.sensor_icon_heartrate, R.drawable.sensor_icon_heartrate_inactive, HwSensorType.HEART_RATE),
	ATLAS(R.string.sensorNameAtlas, HwSensorEnum.BTLE,
			R.drawable.sensor_icon_stride, R.drawable.sensor_icon_stride_inactive,
			HwSensorType.SPEED, HwSensorType.DISTANCE, HwSensorType.CADENCE);

	/**
	 * Flags combine with bitwise OR; HEART_RATE's mask is 2 | 4 = 6.
	 */
	static final int ANT = 2;
	static final int BTLE = 4;

	private final int id;
	private final int hardware;
	private final int activeIcon;
	private final int inactiveIcon;
	private final HwSensorType[] updates;

	HwSensorEnum(int id, int hardware, int activeIcon, int inactiveIcon, HwSensorType... updates) {
		this.id = id;
		this.hardware = hardware;
		this.activeIcon = activeIcon;
		this.inactiveIcon = inactiveIcon;
		this.updates = updates;
	}

	public int getId() {
		return id;
	}

	public int getResName() {
		return id;
	}

	public String getName() {
		// Needs UserInfo.getContext() to be available, since the name is read from resources at
		// call time.
		return UserInfo.getContext().getString(id);
	}

	public int getResActiveIcon() {
		return activeIcon;
	}

	public int getResInactiveIcon() {
		return inactiveIcon;
	}

	/**
	 * @param hwType one hardware flag: 1 built in, 2 ANT+, 4 Bluetooth LE
	 */
	public boolean isSensorSupported(int hwType) {
		// Any overlapping bit counts. Example: HEART_RATE's mask 6 with ANT 2 gives 6 & 2 = 2, so
		// true; ATLAS's mask 4 with ANT gives 0, so false.
		return (hardware & hwType) != 0;
	}

	boolean supplies(HwSensorType type) {
		for (HwSensorType update : updates) {
			if (update == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether this sensor supplies the updates a data cell needs: with the relation ANY one of
	 * them is enough, with any other relation it must supply all of them.
	 *
	 * @param relation a DataCell.SensorRelation
	 */
	public boolean canSupportUpdates(Enum<?> relation, HwSensorType[] required) {
		// Compared by constant name, so any enum with a constant named ANY works here; relation
		// must not be null, since its name is read.
		boolean any = "ANY".equals(relation.name());
		for (HwSensorType type : required) {
			boolean supplied = supplies(type);
			if (any && supplied) {
				return true;
			}
			if (!any && !supplied) {
				return false;
			}
		}
		// Reached after every type has been checked, or at once for an empty array, where ANY
		// gives false and any other relation gives true. Example: BIKE_SPEED_CADENCE with
		// {HEART_RATE, SPEED} gives true under ANY and false otherwise.
		return !any;
	}
}

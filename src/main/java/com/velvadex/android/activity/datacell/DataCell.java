/*
 * Holds the SensorRelation enum that DataCellFactory returns for every cell.
 */
package com.velvadex.android.activity.datacell;

/**
 * A stat cell of the recording screen.
 */
public class DataCell {

	/**
	 * How a sensor must cover the update types a cell needs: all of them.
	 */
	public enum SensorRelation {
		ALL
	}
}

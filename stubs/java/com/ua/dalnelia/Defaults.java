// Stand-in for the device library's defaults: the scan power used when none is given.
package com.ua.dalnelia;

public class Defaults {

	public static final ScanPower SCAN_POWER = ScanPower.BALANCED;
}

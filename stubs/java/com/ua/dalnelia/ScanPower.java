// Stand-in for the device library's scan power levels.
package com.ua.dalnelia;

public enum ScanPower {
	LOW, BALANCED, HIGH
}

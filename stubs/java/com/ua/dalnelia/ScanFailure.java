// Stand-in for the device library's reasons a scan fails.
package com.ua.dalnelia;

public enum ScanFailure {
	UNKNOWN, NOT_SUPPORTED, NOT_ENABLED, ALREADY_SCANNING
}

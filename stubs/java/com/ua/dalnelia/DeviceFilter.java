// Stand-in for the device library's scan filter: which found devices a scan reports.
package com.ua.dalnelia;

public interface DeviceFilter {

	boolean isMatch(Device device);
}

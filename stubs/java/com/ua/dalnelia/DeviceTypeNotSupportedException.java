// Stand-in for the device library's error for a radio device of a type it cannot use.
package com.ua.dalnelia;

public class DeviceTypeNotSupportedException extends Exception {

	public DeviceTypeNotSupportedException(String message) {
		super(message);
	}
}

// Stand-in for the device library's device: a sensor found over a radio, known by its name and
// address.
package com.ua.dalnelia;

public interface Device {

	String getName();

	String getAddress();
}

package com.velvadex.android.remote;

import javax.inject.Inject;

/**
 * The remote-control watch. A watch is a device the program does not connect: none is connected.
 */
public class RemoteManager {

	@Inject
	public RemoteManager() {
	}

	public boolean isWatchConnected() {
		return false;
	}
}

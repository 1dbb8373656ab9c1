/*
 * Holds no state and no methods, so the injector can create it with its empty constructor.
 */
package com.velvadex.android.common;

import javax.inject.Inject;

/**
 * Handles the SDK's failures for the screens that inject it.
 */
public class UaExceptionHandler {

	@Inject
	public UaExceptionHandler() {
	}
}

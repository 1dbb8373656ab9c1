/*
 * An AbstractEvent whose one flag, startedByRemote, is fixed at construction and read through
 * isStartedByRemote.
 */
package com.velvadex.android.event.type;

/**
 * Posted once the finish screen has handed the recorded workout to the save pipeline.
 */
public class RecordSavedEvent extends AbstractEvent {

	private final boolean startedByRemote;

	public RecordSavedEvent(boolean startedByRemote) {
		this.startedByRemote = startedByRemote;
	}

	public boolean isStartedByRemote() {
		return startedByRemote;
	}
}

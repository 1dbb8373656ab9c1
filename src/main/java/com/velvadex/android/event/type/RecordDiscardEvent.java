package com.velvadex.android.event.type;

/**
 * Posted once the finish screen has discarded the recorded workout.
 */
public class RecordDiscardEvent extends AbstractEvent {
}

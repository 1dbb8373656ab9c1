/*
 * Declares import sync modes, each pairing a mode name with the server resource names it imports;
 * these match the resource names MmfSyncV2OpDelegate reports and handles.
 */
package com.velvadex.android.sync;

import com.uacf.sync.provider.sdk.model.SyncModeImport;
import com.uacf.sync.provider.sdk.model.SyncV2Mode;

import java.util.Arrays;
import java.util.List;

public final class MmfSyncModes {

    public static final SyncModeImport ImportNotification = new SyncModeImport(
            "notifications",
            Arrays.asList("notification")
    );

    /**
     * Used by MmfSyncV2OpDelegate as its last import mode.
     */
    public final static SyncModeImport ImportDataSeries = new SyncModeImport(
            "data-series",
            Arrays.asList("synced_write")
    );



    /////////////////
    //
    // Lists of sync modes to pass to the engine/worker
    //
    /////////////////

    public static List<SyncV2Mode> All = Arrays.asList(
            ImportNotification
    );

}

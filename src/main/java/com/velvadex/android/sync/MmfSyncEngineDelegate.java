/*
 * Answers the sync engine's callbacks for each MmfSyncGroup and supplies the operations a sync of
 * that group runs. Enqueue, start, progress and failure callbacks only write debug logs, while a
 * finished sync is also handed to the event bus. getSyncOpsForType builds a fresh list on every
 * call, mixing an op from the injected provider with ops created on the spot and ops wrapping the
 * shared MmfSyncV2OpDelegate.
 */
package com.velvadex.android.sync;

import com.velvadex.android.event.EventBus;
import com.uacf.core.util.Ln;
import com.uacf.sync.engine.SyncEngineDelegate;
import com.uacf.sync.engine.SyncEnqueuedInfo;
import com.uacf.sync.engine.SyncFailedInfo;
import com.uacf.sync.engine.SyncFinishedInfo;
import com.uacf.sync.engine.SyncOp;
import com.uacf.sync.engine.SyncProgressInfo;
import com.uacf.sync.engine.SyncStartedInfo;
import com.uacf.sync.provider.internal.model.SyncV2OpBase;

import io.uacf.clientevents.sdk.ClientEventsSyncOp;
import io.uacf.rollouts.sdk.RolloutsOp;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

/**
 * The Engine will emit callbacks as sync work progresses.
 * Your implementation of SyncEngineDelegate allows you to respond
 * to these callbacks.
 */
public class MmfSyncEngineDelegate implements SyncEngineDelegate<MmfSyncGroup> {

    private final EventBus eventBus;
    /**
     * Public and read on each getSyncOpsForType call, so reassigning it changes the ops built by
     * later calls only.
     */
    public MmfSyncV2OpDelegate mmfSyncV2OpDelegate;
    private final Provider<SyncV2OpBase> syncOpProvider;


    public MmfSyncEngineDelegate(Provider<SyncV2OpBase> syncV2OpProvider,
                                 EventBus customBus,
                                 MmfSyncV2OpDelegate mmfSyncV2OpDelegate) {

        this.mmfSyncV2OpDelegate = mmfSyncV2OpDelegate;

        syncOpProvider = syncV2OpProvider;
        this.eventBus = customBus;
    }

    @Override
    public void onSyncFinished(SyncFinishedInfo<MmfSyncGroup> info) {
        // The finished info object itself is the event, so bus subscribers get the sync type, id,
        // status and last error; it is posted before the log line is written.
        eventBus.postAsync(info);
        Ln.d("Sync is done: type = %s, id = %s, status code = %s, status message = %s, error = %s",
                info.getSyncType(), info.getSyncId(), info.getStatusCode(), info.getStatusMessage(),
                info.getLastError());
    }

    @Override
    public void onSyncProgress(SyncProgressInfo<MmfSyncGroup> info) {
        Ln.d("SYNC: sync progress: %s of %s", info.getProgress(), info.getTotal());
    }

    @Override
    public void onSyncEnqueued(SyncEnqueuedInfo<MmfSyncGroup> info) {
        String id = info.getSyncId();
        MmfSyncGroup type = info.getSyncType();
        Ln.d("SYNC: Queued sync of type %s with id %s", type, id);
    }

    @Override
    public void onSyncStarted(SyncStartedInfo<MmfSyncGroup> info) {
        String id = info.getSyncId();
        MmfSyncGroup type = info.getSyncType();
        Ln.d("SYNC: Started sync of type %s with id %s", type, id);
    }

    @Override
    public void onSyncFailed(SyncFailedInfo<MmfSyncGroup> info) {
        String id = info.getSyncId();
        Exception e = info.getException();
        Ln.d("SYNC: Sync failed for id = %s, %s", id, e);
    }

    @Override
    public List<SyncOp> getSyncOpsForType(MmfSyncGroup syncType) {
        List<SyncOp> ops = new ArrayList<>();

        // Switching on a null syncType throws a NullPointerException, as Java does for a switch on
        // a null enum.
        switch (syncType) {
            case Default:
                // Default yields four ops in this order: the provider's op, client events,
                // rollouts, then a SyncV2OpBase wrapping the delegate.
                SyncV2OpBase syncV2Op = syncOpProvider.get();
                ops.add(syncV2Op);
                ops.add(new ClientEventsSyncOp());
                ops.add(new RolloutsOp());
                ops.add( new SyncV2OpBase(mmfSyncV2OpDelegate));
                break;
            // Startup yields only rollouts and the delegate-backed op, skipping the provider op
            // and client events.
            case Startup:
                ops.add(new RolloutsOp());
                ops.add( new SyncV2OpBase(mmfSyncV2OpDelegate));
                break;
            // Any other group gets an empty list.
            default:
                break;
        }

        return ops;
    }
}

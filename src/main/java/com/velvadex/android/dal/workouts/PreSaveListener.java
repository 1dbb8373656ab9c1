/*
 * Wraps a SaveProcessFeedback and the PendingSave about to be uploaded in a Runnable that calls
 * saveStarted, on whichever thread runs it.
 */
package com.velvadex.android.dal.workouts;

class PreSaveListener implements Runnable {

    private SaveManager.SaveProcessFeedback feedback;
    private PendingSave pendingSave;
    
    public PreSaveListener( SaveManager.SaveProcessFeedback feedback_, PendingSave pendingSave_ ) {
        feedback = feedback_;
        pendingSave = pendingSave_;
    }

    @Override
    public void run() {
        feedback.saveStarted(pendingSave);
    }

}

/*
 * Wraps a SaveProcessFeedback and a SaveResponse in a Runnable whose run reports the response
 * through saveFinished, on whichever thread runs it.
 */
package com.velvadex.android.dal.workouts;

class PostSaveListener implements Runnable {

    private SaveManager.SaveProcessFeedback feedback;
    private SaveManager.SaveResponse response;
    
    public PostSaveListener( SaveManager.SaveProcessFeedback feedback_, SaveManager.SaveResponse response_ ) {
        feedback = feedback_;
        response = response_;
    }

    @Override
    public void run() {
        feedback.saveFinished(response);
    }

}

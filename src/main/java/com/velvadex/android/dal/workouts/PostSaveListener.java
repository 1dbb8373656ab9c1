package com.velvadex.android.dal.workouts;

class PostSaveListener implements Runnable {

    private SaveManager.SaveProcecessFeedback feedback;
    private SaveManager.SaveResponse response;
    
    public PostSaveListener( SaveManager.SaveProcecessFeedback feedback_, SaveManager.SaveResponse response_ ) {
        feedback = feedback_;
        response = response_;
    }

    @Override
    public void run() {
        feedback.saveFinished(response);
    }

}

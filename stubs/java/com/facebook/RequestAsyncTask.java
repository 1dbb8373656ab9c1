// Stand-in for the Facebook SDK 3 RequestAsyncTask (sign-in service): answers its Requests from local data, with no
// network, and calls their callbacks on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Request request : requests) {
                    request.complete();
                }
            }
        });
    }
}

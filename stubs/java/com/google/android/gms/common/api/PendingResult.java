// Stand-in for Play services' PendingResult: a result that is handed to a callback once it is ready.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R> {

	void setResultCallback(ResultCallback<R> callback, long maxWaitTime, TimeUnit unit);
}

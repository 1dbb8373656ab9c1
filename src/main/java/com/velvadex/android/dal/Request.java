package com.velvadex.android.dal;

/**
 * The older name of ExecutorTask, kept by the callers that use it.
 */
public abstract class Request<Params, Progress, Result> extends ExecutorTask<Params, Progress, Result> {
}

/*
 * Abstracts running an AsyncTask with its parameters, so implementations can be chosen through
 * PlatformSupportManager.
 */
package com.dornelio.fasttao.executor;

import android.os.AsyncTask;

/**
 * An interface that abstracts the async task executing.
 *
 * @see PlatformSupportManager
 */
public interface AsyncTaskExecInterface {

    public <T> void execute(AsyncTask<T, ?, ?> task, T... value);

}

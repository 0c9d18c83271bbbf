/*
 * Passes the values straight to AsyncTask.execute, so the platform's default executor decides
 * whether tasks run serially or in parallel.
 */
package com.dornelio.fasttao.executor;

import android.os.AsyncTask;

/**
 * Runs the task with {@link AsyncTask#execute(Object[])}.
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... value) {
		task.execute(value);
	}
}

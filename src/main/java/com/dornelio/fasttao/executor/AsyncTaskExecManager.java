/*
 * Passes the interface class and a DefaultAsyncTaskExecInterface instance to
 * PlatformSupportManager's constructor, which supplies AsyncTaskExecInterface implementations.
 */
package com.dornelio.fasttao.executor;

/**
 * Abstracts async task executing.
 *
 */
public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }

}

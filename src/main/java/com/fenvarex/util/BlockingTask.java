/*
 * Runs compute() either on the calling thread or on a new thread through TaskRunner, blocks the
 * caller until it is done, and then returns the result or rethrows the failure. The fields below
 * are shared with TaskRunner. TaskRunner writes result or error, then sets the flags and notifies
 * under this object's monitor.
 */
package com.fenvarex.util;

import com.fenvarex.AppException;

/**
 * 表示一个耗时操作，在单独的线程中执行，调用线程阻塞等待结果。同一个实例不能在多个线程中并发执行。
 */
public abstract class BlockingTask<R> {

	R result = null;

	Throwable error = null;

	/**
	 * True from thread start until TaskRunner finishes. It is guarded by this object's monitor.
	 */
	boolean running = false;

	boolean finished = false;

	public boolean runInThread = true;

	/**
	 * 具体执行代码写在这个函数里， 这个方法不要被外部调用，应该只在runBlocking()函数内被调用
	 * 
	 * @return 返回任务结果
	 */
	protected abstract R compute() throws Exception;

	/**
	 * 阻塞当前的线程，等待耗时操作的结果
	 */
	public final R runBlocking() throws AppException {
		// With runInThread false, compute() runs on the caller's thread, and any failure other
		// than AppException, checked or not, is wrapped in AppException.
		if (!runInThread) {
			try {
				return compute();
			}
			catch (Throwable e) {
				if (e instanceof AppException) {
					throw (AppException) e;
				}
				else {
					throw new AppException(e);
				}
			}
		}
		else {

			synchronized (this) {
				// wait() releases this monitor, so a second caller can enter while the first is
				// waiting; this flag is what rejects that caller.
				if (running) {
					throw new AppException("Cannot execute the same instance of task class in concurrent threads");
				}

				running = true;
				finished = false;

				Thread thread = new Thread(new TaskRunner(this));
				thread.start();

				// Interrupts are ignored and the loop keeps waiting until TaskRunner sets
				// finished, so no result is returned early.
				while (!finished) {
					try {
						wait();
					}
					catch (InterruptedException e) {
					}
				}

				// AppException, Error and RuntimeException are rethrown unchanged; any other
				// checked Throwable is wrapped in AppException.
				if (error != null) {
					if (error instanceof AppException) {
						throw ((AppException) error);
					}
					else if (error instanceof Error) {
						throw ((Error) error);
					}
					else if (error instanceof RuntimeException) {
						throw ((RuntimeException) error);
					}
					else {
						throw new AppException(error);
					}
				}
				else {
					return result;
				}
			}
		}
	}
}

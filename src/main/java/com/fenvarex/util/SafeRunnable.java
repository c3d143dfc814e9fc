/*
 * Base Runnable whose final run() calls execute() and discards anything it throws, including
 * Errors.
 */
package com.fenvarex.util;

public abstract class SafeRunnable implements Runnable {

	private String className = getClass().getName();

	/**
	 * 执行线程安全运行方法
	 * 
	 * @throws Exception
	 */
	protected abstract void execute() throws Exception;

	@Override
	public final void run() {
		try {
			execute();
		}
		catch (Throwable e) {
			// 吞掉所有异常
		}
	}

}

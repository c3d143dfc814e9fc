/*
 * Checks whether an exception, or anything in its cause chain, is an instance of one of the given
 * classes.
 */
package com.fenvarex.util;

public final class ExceptionUtils {

	/**
	 * 递归 Throwable.getCause() 的最大深度
	 */
	private static final int RECURSION_LEVEL = 16;

	private static final String TAG = ExceptionUtils.class.getName();

	private ExceptionUtils() {

	}

	/**
	 * 判断 <code>throwable</code> 的异常链中是否含有指定的异常类
	 * 
	 * @param throwable 异常对象
	 * @param exceptionClasses 指定的具体异常类
	 */
	public static boolean isCausedBy(Throwable throwable, Class<? extends Throwable>... exceptionClasses) {
		// Each class is tried in turn, and the first match returns true. A null throwable or an
		// empty class list gives false.
		for (Class<?> exceptionClass : exceptionClasses) {
			boolean isCausedBy = false;
			if (throwable != null) {
				Throwable cause = throwable;
				// At most RECURSION_LEVEL (16) links are checked, and a cause that points to
				// itself ends the walk, so long or looping chains always stop. Subclasses also
				// match because of isAssignableFrom.
				for (int i = 0; cause != null && i < RECURSION_LEVEL; i++) {
					if (exceptionClass.isAssignableFrom(cause.getClass())) {
						isCausedBy = true;
						break;
					}
					else if (cause.getCause() == cause) {
						break;
					}
					cause = cause.getCause();
				}
			}
			if (isCausedBy) {
				return true;
			}
		}
		return false;
	}

}

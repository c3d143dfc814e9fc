/*
 * Implements InvocationHandler by returning null for every call, whatever the method or arguments.
 * It keeps a WifiUIHelper reference but never reads it.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class NullInvocationHandler implements InvocationHandler {
    final WifiUIHelper helper;

    NullInvocationHandler(WifiUIHelper helper) {
        this.helper = helper;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }
}

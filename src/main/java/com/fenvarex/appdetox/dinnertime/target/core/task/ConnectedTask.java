/*
 * Abstract ContextTask subclass that adds no behaviour and only passes the device context up to
 * ContextTask.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task;

import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;

public abstract class ConnectedTask<R> extends ContextTask<R> {
    private static final String TAG = ConnectedTask.class.getName();

    public ConnectedTask(DeviceContext coreContext) {
        super(coreContext);
    }
}

/*
 * Abstract CoreTask subclass that adds no behaviour and passes the device context to CoreTask,
 * which builds its error resolver from it.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task;

import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;

public abstract class ContextTask<R> extends CoreTask<R> {
    private static final String TAG = ContextTask.class.getName();

    public ContextTask(DeviceContext coreContext) {
        super(coreContext);
    }
}

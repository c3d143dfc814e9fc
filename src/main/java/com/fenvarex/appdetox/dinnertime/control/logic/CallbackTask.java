/*
 * Runs compute() on the executor thread and reports to an Operation. The callback is invoked once
 * with no argument before computing, then once more with a Result holding either the value or what
 * was thrown.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

import com.fenvarex.task.Operation;
import com.fenvarex.task.Operations;
import com.fenvarex.task.Result;

public abstract class CallbackTask<T> implements Runnable {
    final SessionBase owner;
    private Operation<T> callback;

    protected CallbackTask(SessionBase owner, Operation<T> callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    protected abstract T compute() throws Exception;

    @Override
    public void run() {
        Operations.executeQuietly(callback);
        // Throwable, not just Exception, is caught, so errors also reach the callback instead of
        // escaping run().
        try {
            T result = compute();
            // deliver the result to the callback
            Operations.executeQuietly(callback, new Result<T>(result));
        } catch (Throwable ex) {
            // deliver the failure to the callback
            Operations.executeQuietly(callback, new Result<T>(ex));
        }
    }
}

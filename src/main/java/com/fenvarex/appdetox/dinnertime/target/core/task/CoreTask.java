/*
 * Base for tasks run through BlockingTask's compute, where subclasses report a task type and
 * supply an online body and an offline body. compute picks one of them from the type and from
 * whether the device context is interactive. Online bodies send requests through execute, which
 * attaches the shared ErrorMessageResolver, marks that this run issued a request and forwards any
 * modification flags the request returns to the context. compute records the outcome in state, and
 * getState exposes it only after a run has started.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.ErrorProvider;
import com.fenvarex.shared.web.error.ApiException;
import com.fenvarex.shared.web.error.NetworkException;
import com.fenvarex.util.BlockingTask;

public abstract class CoreTask<R> extends BlockingTask<R> {
    public transient volatile DeviceContext coreContext;
    // 0 until the task has been executed
    protected transient volatile int state = 0;
    protected transient volatile boolean requestIssued = false;
    protected ErrorProvider errorResolver = null;

    public CoreTask(DeviceContext coreContext) {
        this.coreContext = coreContext;
        this.errorResolver = new ErrorMessageResolver(coreContext.getContext());
    }

    protected abstract int getTaskType();

    protected abstract R runOnline() throws AppException;

    protected abstract R runOffline() throws AppException;

    @Override
    protected final R compute() throws AppException {
        final int taskType = getTaskType();
        state = ExecutionState.RUNNING;
        // Reset on every run, so SUCCEEDED is set only when this run called execute.
        requestIssued = false;
        if (taskType == TaskType.OFFLINE) {
            return runOffline();
        } else {
            if (coreContext.isInteractive()) {
                try {
                    final R result = runOnline();
                    if (requestIssued) {
                        state = ExecutionState.SUCCEEDED;
                    }
                    return result;
                } catch (AppException e) {
                    if (e instanceof NetworkException) {
                        state = ExecutionState.FAILED;
                    }
                    // Example: an ONLINE_OR_OFFLINE task that hits a NetworkException gets state
                    // FAILED, skips the rethrow and falls through to runOffline. Any other
                    // AppException, or any error in an ONLINE task, is rethrown.
                    if (taskType == TaskType.ONLINE || state != ExecutionState.FAILED) {
                        throw e;
                    }
                }
            } else if (taskType == TaskType.ONLINE) {
                throw new ConnectionRequiredException();
            }
            return runOffline();
        }
    }

    public final int getState() {
        if (state == 0) {
            throw new IllegalStateException("Task should be executed before calling this method");
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    public final <T> T execute(ApiRequest request) throws ApiException {
        request.setErrorProvider(errorResolver);
        // This is set before the request runs, so compute's SUCCEEDED check depends on execute
        // being called, not on it succeeding. If the request throws, compute takes the catch path
        // instead.
        requestIssued = true;
        final T t = (T) request.execute();
        if (request.modificationFlags != null && request.modificationFlags.flags != null) {
            coreContext.notifyRestrictionChanged(request.modificationFlags.flags);
        }
        return t;
    }
}

/*
 * Offline task that checks the foreground application on each run and returns a one-event list
 * whenever that application differs from the one seen before. The field last is the only state
 * kept between runs. The first run with an app in front always reports it, and later runs stay
 * silent until a different app comes up.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.task.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.killing.LocalApplication;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceState;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.appdetox.platform.AndroidPlatform;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.parcel.ClientEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * While enabled, turns a change of the application in front into a client event; returns null when
 * disabled or when nothing changed.
 */
public final class AppTrackingTask extends CoreTask<List<ClientEvent>> {

    /**
     * Public and mutable. While false, runs return null but last is left alone, so after
     * re-enabling, the same app is not reported again.
     */
    public boolean enabled = true;

    private LocalApplication last;

    public AppTrackingTask(DeviceState state, AndroidPlatform platform) {
        super(state);
    }

    @Override
    protected final int getTaskType() {
        return TaskType.OFFLINE;
    }

    @Override
    protected final List<ClientEvent> runOnline() throws AppException {
        // All the work is in runOffline; this path throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected final List<ClientEvent> runOffline() throws AppException {
        if (!enabled) {
            return null;
        }
        LHApplication app = coreContext.getForegroundApp();
        // With no app in front, last is kept, so coming back to the same app after such a gap
        // reports nothing.
        if (app == null) {
            return null;
        }
        LocalApplication current = new LocalApplication(app, app.packageName, app.applicationId, app.name);
        // Uses LocalApplication.equals; on the first run last is null, equals(null) is false, and
        // the app is reported.
        if (current.equals(last)) {
            return null;
        }
        // last is updated before the event is returned, so the same app is reported only once.
        last = current;
        List<ClientEvent> events = new ArrayList<ClientEvent>();
        events.add(current.toClientEvent());
        return events;
    }
}
